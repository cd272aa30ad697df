/*
 * Expression node whose type is fixed as int and never depends on the wrapped AST node; the
 * resolved type mirrors it, and no object type context is ever supplied.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;

public class OCDefinedDirectiveImpl extends OCElementBase implements OCExpression {

    public OCDefinedDirectiveImpl(@NotNull ASTNode element) {
        super(element);
    }

    @Override
    public OCObjectTypeContext getTypeContext() {
        // All three type-context overloads return null and ignore their arguments, so callers must
        // handle a missing context.
        return null;
    }

    @Override
    public OCObjectTypeContext getTypeContext(boolean treatIDAsNSObject, boolean ignoreImports) {
        return null;
    }

    @Override
    public OCObjectTypeContext getTypeContext(OCType resolvedType, boolean treatIDAsNSObject, boolean ignoreImports) {
        return null;
    }

    @NotNull
    @Override
    public OCType getType() {
        // The int type is constant, whatever the node contains.
        return OCIntType.INT;
    }

    @NotNull
    @Override
    public OCType getResolvedType() {
        // Delegating keeps the resolved type identical to getType, so changing getType changes
        // both.
        return getType();
    }
}
