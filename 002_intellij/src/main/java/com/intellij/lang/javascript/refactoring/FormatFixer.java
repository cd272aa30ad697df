package com.intellij.lang.javascript.refactoring;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * Lays out the code a refactoring put into a range of a file, once it is there.
 */
public class FormatFixer {
  public enum Mode {
    /** The statements of the range are laid out; what stands before and after it is left as it is. */
    InSpecifiedRangeMakeFormatterWorkAndLeaveWsBeforeAndAfterIntact
  }

  private final PsiFile myFile;
  private final PsiElement myBefore;
  private final int myAfter;

  private FormatFixer(PsiFile file, PsiElement before, int after) {
    myFile = file;
    myBefore = before;
    myAfter = after;
  }

  /**
   * The range is held by what the refactoring leaves alone: the last non-white-space leaf before
   * it and the count of characters after it. E.g. a 100-character file with range 40..60 keeps 40,
   * so the range survives edits inside it.
   */
  public static FormatFixer create(PsiFile file, TextRange range, Document document, Mode mode) {
    // what stands before the range (its last leaf but white space) and after it (its length) stays
    PsiElement before = range.getStartOffset() > 0 ? file.findElementAt(range.getStartOffset() - 1) : null;
    while (before instanceof PsiWhiteSpace) before = PsiTreeUtil.prevLeaf(before);
    return new FormatFixer(file, before, file.getTextLength() - range.getEndOffset());
  }

  /** Lays out what the range now holds, between the white space before and after it. */
  public void fixFormat() {
    // With no leaf before the range, it starts at the beginning of the file.
    int start = myBefore == null ? 0 : myBefore.getTextRange().getEndOffset();
    // The end is measured back from the current length: a 40-character tail in a file now 120 long
    // gives end 80.
    int end = myFile.getTextLength() - myAfter;
    PsiElement space = myFile.findElementAt(start);
    // White space at either end is stepped over, so the formatter doesn't touch it.
    if (space instanceof PsiWhiteSpace) start = space.getTextRange().getEndOffset();
    space = end > 0 ? myFile.findElementAt(end - 1) : null;
    if (space instanceof PsiWhiteSpace) end = space.getTextRange().getStartOffset();
    // the formatter changes the white space touching the range: its first and last character are left out
    if (end - start > 1) CodeStyleManager.getInstance(myFile.getProject()).reformatRange(myFile, start + 1, end - 1, true);
  }
}
