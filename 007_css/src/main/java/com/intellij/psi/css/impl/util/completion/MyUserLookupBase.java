package com.intellij.psi.css.impl.util.completion;

import com.intellij.codeInsight.template.Template;

/**
 * A completion item that inserts a template: its default value, then its suffix. Subclasses
 * may put text before the value.
 */
public abstract class MyUserLookupBase {
  public abstract String getPresentation();

  abstract String getDefaultValue();

  abstract String getSuffix();

  void addAdditionalVariablesBefore(Template t) {
  }

  /** Fills the template this item inserts. */
  public void fillTemplate(Template t) {
    addAdditionalVariablesBefore(t);
    t.addTextSegment(getDefaultValue());
    t.addTextSegment(getSuffix());
    t.addEndVariable();
  }
}
