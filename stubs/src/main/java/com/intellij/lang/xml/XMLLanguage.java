// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  protected XMLLanguage(String id) {
    super(id);
  }

  private XMLLanguage() {
    super("XML");
  }

  protected XMLLanguage(Language baseLanguage, String id) {
    super(baseLanguage, id);
  }
}
