package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.Block;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.DocumentBasedFormattingModel;

/**
 * The formatting model of a JavaScript file: its blocks over the file's document.
 */
public class JSFormattingModel extends DocumentBasedFormattingModel {
  public JSFormattingModel(PsiFile file, CodeStyleSettings settings, Block rootBlock) {
    // The model changes the file's document, so the blocks' ranges must be offsets into it.
    super(rootBlock, file.getProject(), settings, file.getFileType(), file);
  }
}
