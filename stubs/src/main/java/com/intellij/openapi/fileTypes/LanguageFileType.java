// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

public abstract class LanguageFileType implements FileType {
  private final Language myLanguage;

  protected LanguageFileType(Language language) {
    myLanguage = language;
  }

  public final Language getLanguage() {
    return myLanguage;
  }

  public boolean isBinary() {
    return false;
  }
}
