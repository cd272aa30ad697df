package com.jetbrains.objc.psi;

/**
 * A @protocol declaration.
 */
public interface OCProtocol extends OCClassDeclaration {
}
