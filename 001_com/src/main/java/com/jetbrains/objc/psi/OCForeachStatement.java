package com.jetbrains.objc.psi;

/**
 * "for (id item in collection) body".
 */
public interface OCForeachStatement extends OCLoopStatement {
}
