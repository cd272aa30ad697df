package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;

/**
 * The class an MXML file declares; the dialects here have no MXML, so no element is one. Script in
 * an XML attribute is known by the attribute.
 */
public abstract class XmlBackedJSClassImpl implements PsiElement {
  /** Whether the script is the value of an implements attribute (the interfaces an MXML class implements). */
  public static boolean isImplementsAttribute(JSFile file) {
    PsiElement context = file.getContext();
    // The script's context is either the attribute itself or a direct child of it. A file with no
    // context gives false.
    XmlAttribute attribute = context instanceof XmlAttribute ? (XmlAttribute)context :
                             context != null && context.getParent() instanceof XmlAttribute ? (XmlAttribute)context.getParent() : null;
    return attribute != null && "implements".equals(attribute.getName());
  }
}
