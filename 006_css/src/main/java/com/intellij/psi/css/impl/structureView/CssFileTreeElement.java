/*
 * Builds the structure-view root for a stylesheet. Its children are one CssRulesetElement for each
 * ruleset, in the order getRulesets returns them, and its label is the containing file's name.
 * When the underlying element is gone, the root shows no children and the label "unknown".
 */
package com.intellij.psi.css.impl.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssStylesheet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CssFileTreeElement extends PsiTreeElementBase<CssStylesheet> {
  public CssFileTreeElement(CssStylesheet css) {
    super(css);
  }

  @NotNull
  public Collection<StructureViewTreeElement> getChildrenBase() {
    final CssStylesheet stylesheet = getElement();
    final List<StructureViewTreeElement> temp;
    if (stylesheet != null) {
      temp = Arrays.asList(createElementsOn(stylesheet.getRulesets()));
    }
    else {
      temp = Collections.emptyList();
    }
    return temp;

  }

  public String getPresentableText() {
    final CssStylesheet file = getElement();
    return file != null ? file.getContainingFile().getName() : "unknown";
  }

  /**
   * Wraps each ruleset without filtering, so the result has the same length and order as the input
   * array.
   */
  private static StructureViewTreeElement[] createElementsOn(CssRuleset[] tags){
    StructureViewTreeElement[] result = new StructureViewTreeElement[tags.length];
    for(int i = 0; i < tags.length; i++)
      result[i] = new CssRulesetElement(tags[i]);
    return result;
  }
}
