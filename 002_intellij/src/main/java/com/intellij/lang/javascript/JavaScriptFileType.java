/*
 * Registers the single file type for "js" files, backed by the plain JavaScript language and shown
 * with an icon loaded from the platform resources.
 */
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * The file type of ".js" files.
 */
public class JavaScriptFileType extends LanguageFileType {
  public static final JavaScriptFileType INSTANCE = new JavaScriptFileType();
  /**
   * Initialized after INSTANCE, which holds up only while the constructor never reads ICON;
   * getIcon reads it later, when both are set.
   */
  private static final Icon ICON = IconLoader.getIcon("/fileTypes/javaScript.png");

  private JavaScriptFileType() {
    super(JavascriptLanguage.INSTANCE);
  }

  public String getName() {
    return "JavaScript";
  }

  public String getDescription() {
    return "JavaScript files";
  }

  public String getDefaultExtension() {
    return "js";
  }

  public Icon getIcon() {
    return ICON;
  }
}
