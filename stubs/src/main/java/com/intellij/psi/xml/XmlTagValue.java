// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.xml;

public interface XmlTagValue {
  XmlText[] getTextElements();

  /** The text of the tag's text elements. */
  default String getText() {
    // Text elements only; the platform's includes the subtags' text.
    StringBuilder result = new StringBuilder();
    for (XmlText text : getTextElements()) result.append(text.getText());
    return result.toString();
  }
}
