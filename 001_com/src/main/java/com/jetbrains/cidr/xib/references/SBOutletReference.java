/*
 * Storyboard outlet reference: the outlet's owner is the object element holding the connection.
 * whereToSearchMember climbs from the attribute value to the connection tag, its parent (the
 * connections container) and that tag's parent, and returns the customClass attribute of the last.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SBOutletReference extends SBConnectionReference {

  public SBOutletReference(PsiElement element) {
    super(element);
  }

  public List<Class<? extends OCSymbol>> getResolveImage() {
    return OUTLET_RESOLVE_IMAGE;
  }

  @Nullable
  protected String whereToSearchMember() {
    final XmlAttributeValue value = (XmlAttributeValue)getElement();
    final XmlAttribute attribute = (XmlAttribute)value.getParent();
    XmlTag connectionTag = attribute.getParent();
    XmlTag connectionsTag = connectionTag.getParentTag();
    if (connectionsTag == null) return null;
    XmlTag object = connectionsTag.getParentTag();
    if (object == null) return null;
    return object.getAttributeValue("customClass");
  }
}
