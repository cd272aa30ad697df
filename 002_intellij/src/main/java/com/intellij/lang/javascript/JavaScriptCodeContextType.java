package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * The JavaScript context of live templates: where in a file JavaScript is written.
 */
public class JavaScriptCodeContextType {
  /** The JavaScript language or dialect at the offset, or null where the text is not JavaScript. */
  public static Language getLanguage(PsiFile file, int offset) {
    PsiElement element = file.findElementAt(offset);
    // Past the last element (for example, at the very end of the file) there is no element, so the
    // file's own language decides.
    Language language = element != null ? element.getLanguage() : file.getLanguage();
    // Dialects count as JavaScript too; any other language, such as the HTML around a script,
    // gives null.
    return language instanceof JavascriptLanguage || language instanceof JSLanguageDialect ? language : null;
  }
}
