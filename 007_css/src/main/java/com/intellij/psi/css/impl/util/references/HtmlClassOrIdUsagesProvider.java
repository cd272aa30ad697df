package com.intellij.psi.css.impl.util.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.CssClassOrIdUsagesProvider;
import com.intellij.psi.css.CssIdSelector;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;

import java.util.Arrays;

/**
 * Usages in markup: a class selector is used by a "class" attribute that lists its name, an id
 * selector by an "id" attribute with its name.
 */
public class HtmlClassOrIdUsagesProvider extends CssClassOrIdUsagesProvider {
  public boolean isUsage(PsiElement selectorElement, PsiElement candidate, int offsetInCandidate) {
    // With false, the candidate may itself be the attribute value.
    XmlAttributeValue value = PsiTreeUtil.getParentOfType(candidate, XmlAttributeValue.class, false);
    XmlAttribute attribute = value == null ? null : PsiTreeUtil.getParentOfType(value, XmlAttribute.class);
    if (attribute == null) return false;
    // Drops the leading "." or "#" of the selector text.
    String name = selectorElement.getText().substring(1);
    if (selectorElement instanceof CssClass) {
      // Attribute names match in any case. Class lists split on whitespace, so "a  b" holds "b".
      return "class".equalsIgnoreCase(attribute.getName()) && Arrays.asList(value.getValue().trim().split("\\s+")).contains(name);
    }
    // An id must equal the whole trimmed value.
    return selectorElement instanceof CssIdSelector && "id".equalsIgnoreCase(attribute.getName()) && value.getValue().trim().equals(name);
  }
}
