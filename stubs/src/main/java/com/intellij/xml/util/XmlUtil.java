// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xml.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;

public class XmlUtil {
  /** Gives the provider the values of the named attributes that the filter accepts. */
  public static void registerXmlAttributeValueReferenceProvider(PsiReferenceRegistrar registrar, final String[] attributeNames,
                                                                final ElementFilter filter, PsiReferenceProvider provider) {
    registrar.registerReferenceProvider(XmlAttributeValue.class, new ElementFilter() {
      public boolean isAcceptable(Object element, PsiElement context) {
        XmlAttribute attribute = PsiTreeUtil.getParentOfType(context, XmlAttribute.class);
        if (attribute == null) return false;
        boolean named = attributeNames == null;
        for (int i = 0; !named && i < attributeNames.length; i++) named = attributeNames[i].equalsIgnoreCase(attribute.getName());
        return named && (filter == null || filter.isAcceptable(element, context));
      }
    }, provider);
  }
}
