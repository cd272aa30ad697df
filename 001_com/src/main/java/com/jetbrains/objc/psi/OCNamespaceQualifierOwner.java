/*
 * An element that may carry a C++ namespace qualifier, or null.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

public interface OCNamespaceQualifierOwner extends OCElement {
  @Nullable
  OCCppNamespaceQualifier getNamespaceQualifier();
}
