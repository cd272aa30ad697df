// Stand-in for the IDE platform's interface of this name: tells the rename refactoring which
// names of a language are keywords and which are identifiers.
package com.intellij.lang.refactoring;

import com.intellij.openapi.project.Project;

public interface NamesValidator {
  boolean isKeyword(String name, Project project);

  boolean isIdentifier(String name, Project project);
}
