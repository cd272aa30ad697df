// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.template;

public abstract class TemplateContextType {
  protected TemplateContextType(String id, String presentableName) {
  }
}
