/*
 * A single shared file type, JSON, binds ".json" files to the JavaScript language.
 */
package com.intellij.lang.javascript.json;

import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * The file type of ".json" files: JavaScript object literals.
 */
public class JSONFileType extends LanguageFileType {
  public static final JSONFileType JSON = new JSONFileType();

  /**
   * The constructor is private, so JSON is the only instance.
   */
  private JSONFileType() {
    super(JavascriptLanguage.INSTANCE);
  }

  public String getName() {
    return "JSON";
  }

  public String getDescription() {
    return "JSON files";
  }

  public String getDefaultExtension() {
    return "json";
  }

  public Icon getIcon() {
    return null;
  }
}
