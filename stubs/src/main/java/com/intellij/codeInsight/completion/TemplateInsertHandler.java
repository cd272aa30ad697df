// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Inserts an item whose object is a template: the template's text replaces the typed prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;

public class TemplateInsertHandler implements InsertHandler<LookupElement> {
  public static final Object EXPANDED_TEMPLATE_ATTR = "EXPANDED_TEMPLATE";

  public void handleInsert(InsertionContext context, LookupElement item) {
    if (item instanceof LookupItem && item.getObject() instanceof Template && context.getEditor() != null) {
      ((LookupItem)item).setAttribute(EXPANDED_TEMPLATE_ATTR, Boolean.TRUE);
      TemplateManager.getInstance(context.getProject()).startTemplate(context.getEditor(), (Template)item.getObject());
    }
  }
}
