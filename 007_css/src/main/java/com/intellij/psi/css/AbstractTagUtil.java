package com.intellij.psi.css;

import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the html and head tags of a page, in any letter case.
 */
public class AbstractTagUtil {
  private AbstractTagUtil() {
  }

  @Nullable
  public static XmlTag findGenericHtmlTag(XmlDocument document) {
    XmlTag root = document.getRootTag();
    // Only the root tag is checked, so a document whose root is not html gives null.
    return root != null && root.getName().equalsIgnoreCase("html") ? root : null;
  }

  @Nullable
  public static XmlTag findGenericHeadTag(XmlDocument document) {
    XmlTag html = findGenericHtmlTag(document);
    // Only a direct child of the html tag counts. There is no head when there is no html tag.
    return html == null ? null : html.findFirstSubTag("head");
  }
}
