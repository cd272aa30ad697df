/*
 * A reference over a whole property name that resolves to that same element when the property
 * table has a descriptor for its text, and to null otherwise; an unresolved one is reported with
 * getUnresolvedMessage, which names the property. It can't be renamed or rebound and offers no
 * variants.
 */
package com.intellij.psi.css.impl.util.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

/**
 * A reference from a property name to the property table: it resolves to its own element when
 * the table knows the property. Vendor-specific names are non-standard, reported as warnings.
 */
public class CssIdentifierReference implements CssReference {
  private final PsiElement myElement;

  public CssIdentifierReference(PsiElement element) {
    myElement = element;
  }

  public boolean isNonStandardPropertyReference() {
    return CssElementDescriptorFactory.isVendorSpecificElement(myElement.getText());
  }

  public String getUnresolvedMessage() {
    return CssBundle.message("css.inspections.unknown.message", myElement.getText());
  }

  public PsiElement getElement() {
    return myElement;
  }

  public TextRange getRangeInElement() {
    return new TextRange(0, myElement.getTextLength());
  }

  public PsiElement resolve() {
    // Resolves to itself: a known name has no separate target element.
    return CssElementDescriptorFactory.getDescriptor(myElement.getText()) != null ? myElement : null;
  }

  public String getCanonicalText() {
    return myElement.getText();
  }

  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    throw new IncorrectOperationException("Can't rename a property");
  }

  public PsiElement bindToElement(PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("Can't bind a property");
  }

  public boolean isReferenceTo(PsiElement element) {
    // Only the element itself matches, since it resolves to nothing else.
    return element == myElement;
  }

  public Object[] getVariants() {
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  public boolean isSoft() {
    // Not soft, so an unknown name is reported rather than ignored.
    return false;
  }
}
