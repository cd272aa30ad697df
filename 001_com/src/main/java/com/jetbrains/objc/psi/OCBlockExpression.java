package com.jetbrains.objc.psi;

/** A block literal: ^ with its parameters and body. */
public interface OCBlockExpression extends OCExpression {
}
