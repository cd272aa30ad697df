/*
 * Backs a CSS file with the language taken from CssFileType and exposes its stylesheet as a direct
 * child; plain CSS files are never indent-based.
 */
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * A CSS file: its tree is one stylesheet.
 */
public class CssFileImpl extends PsiFileBase implements CssFile {
  public CssFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, CssFileType.INSTANCE.getLanguage());
  }

  public CssStylesheet getStylesheet() {
    // Takes the first direct child of stylesheet type, and null if there is none.
    return PsiTreeUtil.getChildOfType(this, CssStylesheet.class);
  }

  public boolean isIndentBased() {
    return false;
  }

  /**
   * Reports the shared CSS type, the same instance that supplied the language in the constructor.
   */
  public FileType getFileType() {
    return CssFileType.INSTANCE;
  }
}
