package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.lookup.DeferredUserLookupValue;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.project.Project;

/**
 * A completion item that inserts a template: its default value, then its suffix. Subclasses
 * may put text before the value. Chosen, the item becomes its template.
 */
public abstract class MyUserLookupBase implements DeferredUserLookupValue<Object> {
  public abstract String getPresentation();

  abstract String getDefaultValue();

  abstract String getSuffix();

  /**
   * Hook for subclasses: variables added here come before the value.
   */
  void addAdditionalVariablesBefore(Template t) {
  }

  /** Fills the template this item inserts. */
  public void fillTemplate(Template t) {
    addAdditionalVariablesBefore(t);
    // The value is the first variable, selected so typing replaces it. The suffix follows as fixed
    // text, so an angle inserts "0deg".
    t.addVariable(new ConstantNode(getDefaultValue()), true);
    t.addTextSegment(getSuffix());
    t.addEndVariable();
  }

  public boolean handleUserSelection(LookupItem<Object> item, Project project) {
    Template template = TemplateManager.getInstance(project).createTemplate("", "");
    fillTemplate(template);
    // The item now carries the template instead of its value, with an empty lookup string.
    item.setObject(template);
    item.setLookupString("");
    return true;
  }
}
