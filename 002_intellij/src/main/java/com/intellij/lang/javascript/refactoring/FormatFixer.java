package com.intellij.lang.javascript.refactoring;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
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
  private final PsiElement myParent;

  private FormatFixer(PsiFile file, PsiElement parent) {
    myFile = file;
    myParent = parent;
  }

  public static FormatFixer create(PsiFile file, TextRange range, Document document, Mode mode) {
    // the element holding the range, which stays while what is in the range changes
    PsiElement parent = PsiTreeUtil.findCommonParent(file.findElementAt(range.getStartOffset()), file.findElementAt(Math.max(range.getStartOffset(), range.getEndOffset() - 1)));
    return new FormatFixer(file, parent != null ? parent : file);
  }

  /** Lays out what the range's parent now holds. */
  public void fixFormat() {
    CodeStyleManager.getInstance(myFile.getProject()).reformatNewlyAddedElement(myFile.getNode(), myParent.getNode());
  }
}
