/*
 * Defines the "CSS" live template context. A file of the CSS file type always counts. Elsewhere
 * the language of the parent of the leaf at the offset decides, so CSS embedded in another file
 * also counts. It also supplies the CSS highlighter for template text.
 */
package com.intellij.psi.css;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.util.CssHighlighter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssLiveTemplateContextType extends TemplateContextType {
  /**
   * The same string is used as the context id and its display name.
   */
  @NonNls private static final String CONTEXT_NAME = "CSS";

  public CssLiveTemplateContextType() {
    super(CONTEXT_NAME, CONTEXT_NAME);
  }

  public boolean isInContext(@NotNull final PsiFile file, final int offset) {
    if (file.getFileType() == CssFileType.INSTANCE) return true;

    final PsiElement element = file.findElementAt(offset);
    // The parent's language is used rather than the leaf's. An offset with no element yields null
    // and so false.
    final Language fileType = element != null ? element.getParent().getLanguage() : null;
    // isKindOf also accepts languages derived from CSS.
    return fileType != null && fileType.isKindOf(CssFileType.INSTANCE.getLanguage());
  }

  public boolean isInContext(@NotNull final FileType fileType) {
    return fileType == CssFileType.INSTANCE;
  }

  public SyntaxHighlighter createHighlighter() {
    return new CssHighlighter();
  }
}
