package com.jetbrains.objc.psi;

/** An @protocol declaration. */
public interface OCProtocol extends OCClassDeclaration {
}
