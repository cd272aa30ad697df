package com.jetbrains.objc.formatting;

import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.DocumentBasedFormattingModel;

/** The formatter of Objective-C, C and C++ files: the file's block tree over its document. */
public class OCFormattingModelBuilder implements FormattingModelBuilder {
  @Override
  public FormattingModel createModel(PsiElement element, CodeStyleSettings settings) {
    // The model is always built for the whole containing file, whatever element is passed, and
    // applies its changes through the file's document.
    PsiFile file = element.getContainingFile();
    return new DocumentBasedFormattingModel(new OCFormattingBlock(file, settings), file.getProject(), settings, file.getFileType(), file);
  }
}
