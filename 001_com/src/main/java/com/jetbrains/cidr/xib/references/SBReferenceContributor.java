/*
 * Registers one provider for every XML attribute value; it yields a reference only in a XibFile
 * and only for the two storyboard connection attributes, so every other value gets an empty array.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;
import com.jetbrains.cidr.xib.XibFile;

import org.jetbrains.annotations.NotNull;

/**
 * A storyboard connection names its outlet in the "property" attribute of an "outlet" tag and its
 * action in the "selector" attribute of an "action" tag.
 */
public class SBReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(XmlAttributeValue.class), new PsiReferenceProvider() {
      @NotNull
      @Override
      public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        // The value must sit directly in an attribute, whose parent is then the tag whose name is
        // checked.
        if (!(element.getContainingFile() instanceof XibFile) || !(element.getParent() instanceof XmlAttribute)) return PsiReference.EMPTY_ARRAY;
        final XmlAttribute attribute = (XmlAttribute)element.getParent();
        final String tag = attribute.getParent().getName();
        // Names match case-sensitively; for <outlet property="view"/> the value view gets one
        // SBOutletReference, while property on another tag gets none.
        if (tag.equals("outlet") && attribute.getName().equals("property")) return new PsiReference[]{new SBOutletReference(element)};
        if (tag.equals("action") && attribute.getName().equals("selector")) return new PsiReference[]{new SBActionReference(element)};
        return PsiReference.EMPTY_ARRAY;
      }
    });
  }
}
