/*
 * A type with no members of its own, shared by expressions and designated initializers.
 */
package com.jetbrains.objc.psi;

public interface OCCompoundInitializerMember extends OCElement { }
