package com.jetbrains.objc.psi;

/** A sizeof or alignof expression, of a type or an expression. */
public interface OCSizeofExpression extends OCExpression {
}
