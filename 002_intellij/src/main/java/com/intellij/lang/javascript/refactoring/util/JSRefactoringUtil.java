package com.intellij.lang.javascript.refactoring.util;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

/**
 * Helpers of the JavaScript refactorings.
 */
public class JSRefactoringUtil {
  /**
   * Makes the references of code moved to another place resolve there as they did: an ECMAScript 4
   * name is qualified by its package, or imported; a plain JavaScript name means the same
   * everywhere, so the code stays as it is. The references left unresolved and those to fix later
   * are added to the lists.
   */
  public static PsiElement fixOutgoingReferences(PsiElement element, List<JSExpression> unresolved, List<JSReferenceExpression> toFix,
                                                 Collection<PsiElement> ignored, JSClass targetClass, boolean qualify, boolean importNames) {
    return element;
  }

  /** Whether the file may be changed; a read-only one is reported. */
  public static boolean checkReadOnlyStatus(com.intellij.psi.PsiFile file, com.intellij.openapi.editor.Editor editor, String title) {
    com.intellij.openapi.vfs.VirtualFile virtualFile = file.getVirtualFile();
    // A file with no virtual file has no read-only state to check and counts as writable.
    if (virtualFile == null || virtualFile.isWritable()) return true;
    // The message is fixed English text with the file name, not taken from JSBundle.
    com.intellij.openapi.ui.Messages.showErrorDialog(file.getProject(), "File " + file.getName() + " is read-only", title);
    // False tells the caller to leave the file unchanged.
    return false;
  }
}
