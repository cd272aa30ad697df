/*
 * Gives the string tags of .xib files their references: one provider, registered for every XmlTag,
 * reads the tag's key attribute and its parent tag's class attribute to decide whether the tag
 * names a class, an outlet or action of a connection, or nothing. A tag yields at most one
 * reference.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;
import com.jetbrains.cidr.xib.XibFile;

import org.jetbrains.annotations.NotNull;

/**
 * A .xib archive names a connection's outlet or action in the "label" string of an outlet or
 * event (action) connection, and a class in an object's "ID.CustomClassName" string or a class
 * description's "className".
 */
public class XibReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(XmlTag.class), new PsiReferenceProvider() {
      @NotNull
      @Override
      public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        // The pattern matches tags of any XML file, so tags outside a XibFile get none.
        if (!(element.getContainingFile() instanceof XibFile)) return PsiReference.EMPTY_ARRAY;
        XmlTag tag = (XmlTag)element;
        String key = tag.getAttributeValue("key");
        // Only string tags that carry a key can name anything; an int tag with key "label" gets
        // none.
        if (!tag.getName().equals("string") || key == null) return PsiReference.EMPTY_ARRAY;
        // Checked before the parent is read, as a class name needs no connection; a key such as
        // "12.CustomClassName" matches by its suffix.
        if (key.equals("className") || key.endsWith(".CustomClassName")) return new PsiReference[]{new XibClassReference(tag)};
        // A tag with no parent gets a null connection class, which yields no reference below.
        String connection = tag.getParentTag() == null ? null : tag.getParentTag().getAttributeValue("class");
        if (!key.equals("label") || connection == null) return PsiReference.EMPTY_ARRAY;
        // Outlets pass true, event and action connections false; classes are matched by suffix, so
        // any prefix is accepted.
        if (connection.endsWith("OutletConnection")) return new PsiReference[]{new XibConnectionReference(tag, true)};
        if (connection.endsWith("EventConnection") || connection.endsWith("ActionConnection")) {
          return new PsiReference[]{new XibConnectionReference(tag, false)};
        }
        return PsiReference.EMPTY_ARRAY;
      }
    });
  }
}
