/*
 * Widens a formatting range for Objective-C code so that an end touching a message argument is
 * pushed out across that argument's siblings. process returns the range unchanged for other
 * languages or invalid elements. Otherwise it moves the start and end offsets independently
 * through expandRange, which looks up the leaf at each boundary in the containing file.
 */
package com.jetbrains.objc.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.codeStyle.PreFormatProcessor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCLanguage;
import com.jetbrains.objc.psi.OCMessageArgument;

import org.jetbrains.annotations.NotNull;

public class OCPreFormatProcessor implements PreFormatProcessor {
  @NotNull
  @Override
  public TextRange process(@NotNull ASTNode element, @NotNull TextRange range) {
    final PsiElement psiElement = element.getPsi();

    if (psiElement == null || psiElement.getLanguage() != OCLanguage.getInstance()) {
      return range;
    }

    // An invalid element is treated like a missing file, and the range is returned as it is.
    final PsiFile file = psiElement.isValid() ? psiElement.getContainingFile() : null;

    if (file == null) {
      return range;
    }

    return TextRange.create(
      expandRange(file, range.getStartOffset(), true),
      expandRange(file, range.getEndOffset(), false)
    );
  }

  // If a message argument lies at the range boundary, moves the offset across its siblings
  // towards the start (or end) of the parent.
  private static int expandRange(PsiFile file, int o, boolean start) {
    // The end offset is exclusive, so the leaf just before it is looked up.
    PsiElement element = file.findElementAt(start ? o : o - 1);

    if (element == null) {
      return o;
    }

    // The leaf counts only if it is itself an argument; otherwise the nearest argument sibling in
    // the walking direction is used.
    PsiElement result = element instanceof OCMessageArgument ? element : null;

    if (result == null && start) {
      result = PsiTreeUtil.getPrevSiblingOfType(element, OCMessageArgument.class);
    }

    if (result == null && !start) {
      result = PsiTreeUtil.getNextSiblingOfType(element, OCMessageArgument.class);
    }

    // Walks every sibling, not just arguments, until none is left. For siblings A, B, C with
    // result B at the start, o ends at A's text offset. If result is already the first sibling, o
    // is unchanged.
    for (; result != null; result = start ? result.getPrevSibling() : result.getNextSibling()) {
      PsiElement next = start ? result.getPrevSibling() : result.getNextSibling();
      if (next != null) {
        o = next.getTextOffset();
      }
    }

    return o;
  }
}
