/*
 * Decides whether an element sits in a file that can hold embedded CSS. For template-language
 * files the tree of the template data language is checked instead of the containing file. The
 * check then accepts HTML or XHTML language, or the JSPX file type.
 */
package com.intellij.psi.css;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.xhtml.XHTMLLanguage;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

import org.jetbrains.annotations.NonNls;

public class CssSupportLoader {
  @NonNls
  static final String CSS_EXTENSION = "css";

  private CssSupportLoader() {
  }

  public static boolean isInFileThatSupportsEmbeddedCss(final PsiElement psiElement) {
    // A null element is not in any file and gives false.
    if (psiElement == null) return false;
    PsiFile containingFile = psiElement.getContainingFile();
    FileViewProvider fileViewProvider = containingFile.getViewProvider();
    if (fileViewProvider instanceof TemplateLanguageFileViewProvider) {
      // So a template whose data language is HTML is treated as HTML; if that tree is missing the
      // result is false.
      containingFile = fileViewProvider.getPsi(((TemplateLanguageFileViewProvider)fileViewProvider).getTemplateDataLanguage());
    }
    return containingFile != null && isCssEnabledFileType(containingFile);
  }

  private static boolean isCssEnabledFileType(PsiFile file) {
    Language language = file.getLanguage();
    // HTML and XHTML are matched by language instance, JSPX only by file type.
    return language == HTMLLanguage.INSTANCE || language == XHTMLLanguage.INSTANCE || file.getFileType() == StdFileTypes.JSPX;
  }

}
