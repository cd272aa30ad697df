/*
 * A shared visitor that rebuilds a type with every array turned into a pointer to its element
 * type, keeping the array's ARC attribute.
 */
package com.jetbrains.objc.psi.types.visitors;

import com.jetbrains.objc.psi.types.OCArrayType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCType;

public class OCArrayToPointerChanger extends OCTypeCloneVisitor {

    public static OCArrayToPointerChanger INSTANCE = new OCArrayToPointerChanger();

    protected OCArrayToPointerChanger() {
        super(false);
    }

    @Override
    public OCType visitArrayType(OCArrayType type) {
        // The element type is visited too, so a nested array becomes a pointer to a pointer.
        return OCPointerType.to(type.getRefType().accept(this), type.getARCAttribute());
    }
}
