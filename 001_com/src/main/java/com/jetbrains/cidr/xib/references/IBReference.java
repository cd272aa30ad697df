/*
 * Base for references from Interface Builder XML into Objective-C code. The reference text comes
 * either from an attribute value (storyboards) or from the first text element of a tag, and
 * renaming to a method rewrites that text with the method's selector. resolve calls the subclass's
 * resolveToSymbol and maps the symbol to a PSI element through symbolToPsi.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IBReference extends PsiReferenceBase<PsiElement> {

  public IBReference(PsiElement element) {
    // The reference is soft, so failing to resolve is not reported as an error.
    super(element, true);
  }

  @NotNull
  public Object[] getVariants() {
    return new Object[0];
  }

  /**
   * Only method targets change the XML; any other element leaves it untouched, and the original
   * element is returned in every case.
   */
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    final XmlText nameElement = getNameElement();
    if (element instanceof OCMethod && nameElement != null) {
      final OCMethod method = (OCMethod)element;
      nameElement.setValue(method.getSelector());
    }
    // a storyboard names the method in an attribute
    if (element instanceof OCMethod && getElement() instanceof XmlAttributeValue) {
      ((XmlAttribute)getElement().getParent()).setValue(((OCMethod)element).getSelector());
    }
    return getElement();
  }

  @Nullable
  public String getSymbolName() {
    if (getElement() instanceof XmlAttributeValue) return ((XmlAttributeValue)getElement()).getValue();
    final XmlText nameElement = getNameElement();
    return nameElement != null ? nameElement.getText() : null;
  }

  @Nullable
  private XmlText getNameElement() {
    XmlText nameElement = null;
    if (getElement() instanceof XmlTag) {
      final XmlText[] textElements = ((XmlTag)getElement()).getValue().getTextElements();
      if (textElements.length > 0) nameElement = textElements[0];
    }
    return nameElement;
  }

  public abstract OCSymbol resolveToSymbol();

  public PsiElement resolve() {
    final OCSymbol ocSymbol = resolveToSymbol();
    return ocSymbol != null ? symbolToPsi(ocSymbol) : null;
  }

  @Nullable
  protected PsiElement symbolToPsi(@NotNull OCSymbol ocSymbol) {
    if (ocSymbol.isDefinition()) {
      OCSymbol associatedSymbol = ocSymbol.getAssociatedSymbol();
      if (associatedSymbol != null) ocSymbol = associatedSymbol;
    }
    return ocSymbol.locateDefinition();
  }

  /**
   * Lists the Objective-C symbol classes this reference may resolve to.
   */
  public abstract List<Class<? extends OCSymbol>> getResolveImage();
}
