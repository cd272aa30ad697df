/*
 * Runs OCBracesEnforcer after formatting, both on a single element and on a file text range, but
 * only for Objective-C language sources; other sources get their element or range back unchanged.
 */
package com.jetbrains.objc.formatting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.jetbrains.objc.lang.OCLanguage;

import org.jetbrains.annotations.NotNull;

public class OCPostFormatProcessor implements PostFormatProcessor {

  @Override
  public PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    if (source.getLanguage() != OCLanguage.getInstance()) {
      return source;
    }
    return new OCBracesEnforcer(settings).process(source);
  }

  @Override
  public TextRange processText(@NotNull PsiFile source, @NotNull TextRange rangeToReformat, @NotNull CodeStyleSettings settings) {
    if (source.getLanguage() != OCLanguage.getInstance()) {
      return rangeToReformat;
    }
    // The range returned by the enforcer is passed back instead of the requested range.
    return new OCBracesEnforcer(settings).process(source, rangeToReformat);
  }
}
