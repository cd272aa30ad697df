package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.jetbrains.objc.psi.OCArgumentSelector;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCSendMessageExpression;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the element of its kind that is selected (else the one that starts at the caret), and the
 * same text elsewhere in the element's scope (not where it is assigned), and lets the subclass's introducer replace them.
 */
public abstract class OCBaseIntroduceHandler<T extends PsiElement> implements RefactoringActionHandler {
  private final String myElementKindName;
  private final String myRefactoringName;
  private final Class<T> myElementClass;

  public OCBaseIntroduceHandler(String elementKindName, String refactoringName, Class<T> elementClass) {
    myElementKindName = elementKindName;
    myRefactoringName = refactoringName;
    myElementClass = elementClass;
  }

  protected abstract OCBaseInplaceIntroducer<T> createIntroducer(Project project, Editor editor, T expression, List<T> occurrences,
                                                                 String refactoringName);

  /** Where the same text counts as an occurrence: by default the body of the function or method around the element. */
  @Nullable
  public PsiElement getElementScope(T element) {
    // The result is the outermost block statement below the nearest callable or the file. It is
    // null when the element lies in no block, and invoke refuses that.
    PsiElement result = null;
    for (PsiElement each = element.getParent(); each != null && !(each instanceof PsiFile) && !(each instanceof OCCallable); each = each.getParent()) {
      if (each instanceof OCBlockStatement) result = each;
    }
    return result;
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
    SelectionModel selection = editor.getSelectionModel();
    T element = selection.hasSelection() ? findSelectedElement(file, selection.getSelectionStart(), selection.getSelectionEnd())
                                         : findElement(file, editor.getCaretModel().getOffset());
    PsiElement scope = element == null ? null : getElementScope(element);
    // Both a missing element and one outside any block get the message about the caret.
    if (element == null || scope == null) {
      Messages.showErrorDialog(project, "Cannot perform refactoring.\nCaret should be at the start of " + myElementKindName + ".",
                               myRefactoringName);
      return;
    }
    // A void expression has no value to give a name to.
    if (element instanceof OCExpression && ((OCExpression)element).getResolvedType().isVoid()) {
      Messages.showErrorDialog(project, "Cannot perform refactoring.\nExpression has void type.", myRefactoringName);
      return;
    }
    List<T> occurrences = new ArrayList<T>();
    // Texts are compared with all white space removed, so "a + b" matches "a+b". The element
    // itself is usually among the occurrences, since it lies in the scope.
    String text = element.getText().replaceAll("\\s+", "");
    for (T each : PsiTreeUtil.findChildrenOfType(scope, myElementClass)) {
      // the target of an assignment is no value to take
      if (each.getParent() instanceof OCAssignmentExpression && ((OCAssignmentExpression)each.getParent()).getReceiverExpression() == each) continue;
      // Parents are found before their children, so checking only the last occurrence taken keeps
      // a nested element of the same text from counting twice; the outer one is kept.
      if (isSuitable(each) && each.getText().replaceAll("\\s+", "").equals(text) && !PsiTreeUtil.isAncestor(occurrences.isEmpty() ? null : occurrences.get(occurrences.size() - 1), each, true)) {
        occurrences.add(each);
      }
    }
    // The result is not needed: a cancel or a refused name has already ended the refactoring.
    createIntroducer(project, editor, element, occurrences, myRefactoringName).performInplaceRefactoring();
  }

  @Override
  public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
  }

  /** Whether the element is one the handler introduces a name for. */
  protected boolean isSuitable(PsiElement element) {
    return myElementClass.isInstance(element);
  }

  /**
   * The innermost element of the handler's kind that starts at the offset; with the offset on a function's name, the call;
   * on a message's selector or on the class it is sent to (a class name being no value), the message.
   */
  @Nullable
  private T findElement(PsiFile file, int offset) {
    // The caret anywhere inside a call's function name, not only at its start, takes the whole
    // call.
    OCCallExpression call = PsiTreeUtil.getParentOfType(file.findElementAt(offset), OCCallExpression.class);
    if (call != null && call.getFunctionReferenceExpression() instanceof OCReferenceExpression &&
        call.getFunctionReferenceExpression().getTextRange().containsOffset(offset) && isSuitable(call)) {
      return myElementClass.cast(call);
    }
    // With the caret on a selector part, or on a receiver that resolves to a class, the whole
    // message is taken.
    PsiElement part = PsiTreeUtil.getParentOfType(file.findElementAt(offset), OCArgumentSelector.class, OCExpression.class);
    OCSendMessageExpression message = PsiTreeUtil.getParentOfType(part, OCSendMessageExpression.class);
    if (message != null && isSuitable(message) && (part instanceof OCArgumentSelector || part == message.getReceiverExpression() &&
        part instanceof OCReferenceExpression && ((OCReferenceExpression)part).resolveToSymbol() != null &&
        ((OCReferenceExpression)part).resolveToSymbol().getKind().isClass())) {
      return myElementClass.cast(message);
    }
    // This walks up while elements still start at the offset, so the first suitable one is the
    // innermost. The first ancestor that starts elsewhere ends the search with null.
    for (PsiElement each = file.findElementAt(offset); each != null && !(each instanceof PsiFile); each = each.getParent()) {
      if (each.getTextRange().getStartOffset() != offset) return null;
      if (isSuitable(each)) return myElementClass.cast(each);
    }
    return null;
  }

  /** The outermost element of the handler's kind whose text is the selection, the white space around it left out. */
  @Nullable
  private T findSelectedElement(PsiFile file, int start, int end) {
    // The selection is trimmed first: "  a + b " is matched as "a + b".
    String text = file.getText();
    while (start < end && Character.isWhitespace(text.charAt(start))) start++;
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    T result = null;
    for (PsiElement each = file.findElementAt(start); each != null && !(each instanceof PsiFile); each = each.getParent()) {
      // This stops at the first ancestor that starts elsewhere or runs past the end. The last
      // suitable element ending exactly at the end, the outermost, wins.
      if (each.getTextRange().getStartOffset() != start || each.getTextRange().getEndOffset() > end) break;
      if (each.getTextRange().getEndOffset() == end && isSuitable(each)) result = myElementClass.cast(each);
    }
    return result;
  }
}
