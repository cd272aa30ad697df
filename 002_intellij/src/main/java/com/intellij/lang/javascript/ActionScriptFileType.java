/*
 * Registers the single file type for "as" files, backed by the plain JavaScript language object;
 * JavaScriptSupportLoader.getLanguageDialect maps this same extension to the ECMAScript 4 dialect.
 */
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/**
 * The file type of ActionScript (".as") files, the ECMAScript 4 dialect.
 */
public class ActionScriptFileType extends LanguageFileType {
  public static final ActionScriptFileType INSTANCE = new ActionScriptFileType();

  private ActionScriptFileType() {
    super(JavascriptLanguage.INSTANCE);
  }

  public String getName() {
    return "ActionScript";
  }

  public String getDescription() {
    return "ActionScript files";
  }

  public String getDefaultExtension() {
    return "as";
  }

  public Icon getIcon() {
    return null;
  }
}
