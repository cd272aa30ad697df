/*
 * Storyboard action reference: the method belongs to the class of the object the connection points
 * at. whereToSearchMember reads the connection's "destination" id, finds the tag with that id
 * under the nearest enclosing "objects" tag, and returns its customClass. The method itself is
 * then looked up with the shared action resolve image.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.XmlRecursiveElementVisitor;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SBActionReference extends SBConnectionReference {

  public SBActionReference(PsiElement element) {
    super(element);
  }

  public List<Class<? extends OCSymbol>> getResolveImage() {
    return ACTION_RESOLVE_IMAGE;
  }

  @Nullable
  protected String whereToSearchMember() {
    final XmlAttributeValue value = (XmlAttributeValue)getElement();
    final XmlAttribute attribute = (XmlAttribute)value.getParent();
    XmlTag connectionTag = attribute.getParent();
    final String destination = connectionTag.getAttributeValue("destination");
    if (destination == null) return null;
    XmlTag parent;
    // The search starts at the connection tag itself and stops at the first ancestor named
    // "objects".
    for (parent = connectionTag; parent != null; parent = parent.getParentTag()) {
      if (parent.getName().equals("objects")) break;
    }
    if (parent == null) return null;
    final Ref<String> result = new Ref<String>();
    parent.accept(new XmlRecursiveElementVisitor() {
      @Override
      public void visitXmlTag(XmlTag tag) {
        String id = tag.getAttributeValue("id");
        // A tag with a matching id is not descended into; if several tags match, the last one with
        // a customClass wins.
        if (destination.equals(id)) {
          final String customClass = tag.getAttributeValue("customClass");
          if (customClass != null) {
            result.set(customClass);
          }
        } else {
          super.visitXmlTag(tag);
        }
      }
    });
    return result.get();
  }
}
