/*
 * Registers a provider on class and id attribute values that splits each value into
 * whitespace-separated words and gives each word its own HtmlCssClassOrIdReference, so "a b" in
 * either attribute yields two references.
 */
package com.intellij.psi.css.impl.util.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;
import com.intellij.xml.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives each name in an HTML "class" attribute, and the name in an "id" attribute, a reference
 * to the CSS selectors of that name.
 */
public class CssReferenceContributor extends PsiReferenceContributor {
  private static final Pattern NAME = Pattern.compile("[^\\s]+");

  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    XmlUtil.registerXmlAttributeValueReferenceProvider(registrar, new String[]{"class", "id"}, null, new PsiReferenceProvider() {
      public PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context) {
        XmlAttributeValue value = (XmlAttributeValue)element;
        // Match positions are within the value text, while reference ranges are within the whole
        // attribute value element, quotes included, and this shift bridges the two. For class="nav
        // main" the value text starts 1 character in, so "nav" gets 1..4 and "main" gets 5..9.
        int offset = value.getValueTextRange().getStartOffset() - value.getTextRange().getStartOffset();
        List<PsiReference> result = new ArrayList<PsiReference>();
        Matcher matcher = NAME.matcher(value.getValue());
        while (matcher.find()) {
          result.add(new HtmlCssClassOrIdReference(element, new TextRange(offset + matcher.start(), offset + matcher.end())));
        }
        return result.toArray(new PsiReference[result.size()]);
      }
    });
  }
}
