/*
 * Element that holds its template arguments as a collection of OCElement.
 */
package com.jetbrains.objc.psi;

import java.util.Collection;

public interface OCTemplateArgumentList extends OCElement {
  Collection<OCElement> getArguments();
}
