package com.jetbrains.objc.psi;

/** A break statement. */
public interface OCBreakStatement extends OCStatement {
}
