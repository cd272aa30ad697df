/*
 * Models a fixed-length array as a pointer type whose referenced type is the element type, and
 * marks every instance const. isEmpty decides recursively whether the array holds no data by
 * checking the resolved element type, which may be a nested array or a struct.
 * convertArrayToPointer turns the array into a plain pointer.
 */
package com.jetbrains.objc.psi.types;

import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;
import com.jetbrains.objc.symbols.OCStructSymbol;

import java.util.HashSet;

import org.jetbrains.annotations.Nullable;

public class OCArrayType extends OCPointerType {

  private static final long serialVersionUID = -201100052472981185L;
  /**
   * Element count; zero makes isEmpty return true before the element type is resolved.
   */
  public int myLength;
  
  public OCArrayType() {
    myConst = true;
  }

  public OCArrayType(OCType ref, int length) {
    super(ref);
    myLength = length;
    myConst = true;
  }

  public OCArrayType(OCType ref, int length, @Nullable ARCAttribute attribute) {
    super(ref, attribute);
    myLength = length;
    myConst = true;
  }

  public int getLength() {
    return myLength;
  }

  /**
   * An array is empty when its length is zero, or when its resolved element type is itself an
   * empty array or an empty struct; any other element type makes it non-empty, so int[3] is not
   * empty. The processed set is passed unchanged into the nested checks.
   */
  public boolean isEmpty(PsiFile resolveContext, HashSet<OCStructSymbol> processed) {
    if (myLength == 0) {
      return true;
    }
    final OCType elementType = myRefType.resolve(resolveContext);
    if (elementType instanceof OCArrayType) {
      if (!((OCArrayType) elementType).isEmpty(resolveContext, processed)) {
        return false;
      } 
    } else if (elementType instanceof OCStructType) {
      if (!((OCStructType) elementType).isEmpty(resolveContext, processed)) {
        return false;
      } 
     } else {
      return false;
    }
    return true;
  }
  
  public static OCType to(OCType type, int length, ARCAttribute arcAttribute) {
    return new OCArrayType(type, length, arcAttribute);
  }
  
  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitArrayType(this);
  }

  @Override
  public OCType convertArrayToPointer(final PsiFile context) {
    // The element type goes through the same conversion before it is wrapped in a new pointer, so
    // nested arrays are converted too, and the length is not kept.
    return OCPointerType.to(myRefType.convertArrayToPointer(context));
  }
}
