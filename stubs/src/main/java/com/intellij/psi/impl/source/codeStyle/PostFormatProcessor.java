// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Changes the code once the formatter has laid it out, e.g. adds braces the code style asks for
// (extension "postFormatProcessor"): an element after Reformat Code, or a range of a file.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public interface PostFormatProcessor {
  com.intellij.openapi.extensions.ExtensionPointName<PostFormatProcessor> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.postFormatProcessor");

  /** The element, or what replaced it. */
  PsiElement processElement(PsiElement source, CodeStyleSettings settings);

  /** The range, grown or shrunk by what the processor changed in it. */
  TextRange processText(PsiFile source, TextRange rangeToReformat, CodeStyleSettings settings);
}
