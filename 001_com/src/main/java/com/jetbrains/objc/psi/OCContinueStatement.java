package com.jetbrains.objc.psi;

/** A continue statement. */
public interface OCContinueStatement extends OCStatement {
}
