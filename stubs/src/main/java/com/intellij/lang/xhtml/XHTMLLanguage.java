// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang.xhtml;

import com.intellij.lang.xml.XMLLanguage;

public class XHTMLLanguage extends XMLLanguage {
  public static final XHTMLLanguage INSTANCE = new XHTMLLanguage();

  private XHTMLLanguage() {
    super("XHTML");
  }
}
