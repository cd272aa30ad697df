// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.highlighter;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public class HtmlFileType extends LanguageFileType {
  public static final HtmlFileType INSTANCE = new HtmlFileType();

  private HtmlFileType() {
    super(HTMLLanguage.INSTANCE);
  }

  public String getName() {
    return "HTML";
  }

  public String getDescription() {
    return "HTML files";
  }

  public String getDefaultExtension() {
    return "html";
  }

  /**
   * No icon here, unlike the platform.
   */
  public Icon getIcon() {
    return null;
  }
}
