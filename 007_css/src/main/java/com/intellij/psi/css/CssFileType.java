/*
 * Describes the ".css" file type as one shared instance tied to the CSS language, with its name,
 * readable description, default extension and an icon loaded once when the class initializes.
 */
package com.intellij.psi.css;

import com.intellij.lang.Language;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

/**
 * The file type of ".css" files.
 */
public class CssFileType extends LanguageFileType {
  /**
   * The constructor is private, so this is the only instance; CssFileImpl and CssElementFactory
   * use it.
   */
  public static final CssFileType INSTANCE = new CssFileType();
  @NonNls static final String DEFAULT_EXTENSION = "css";
  private static final Icon ICON = IconLoader.getIcon("/fileTypes/css.png");

  private CssFileType() {
    super(Language.findInstance(CSSLanguage.class));
  }

  @NonNls
  public String getName() {
    // This is the type's identifier, marked non-localizable, while getDescription gives the
    // readable text.
    return "CSS";
  }

  public String getDescription() {
    return "Cascading Style Sheet";
  }

  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  public Icon getIcon() {
    return ICON;
  }
}
