/*
 * Runs an Introduce refactoring from the editor: invoke finds the expression under the selection
 * or caret, the scope, and the occurrences with the same text in that scope, then asks the dialog
 * for settings. A missing expression or a cancelled dialog ends it with nothing changed. Inside
 * one write action it builds a "var name = expr;" statement and lets the subclass insert it before
 * the anchor statement. It then replaces the occurrences with a reference to the name and hands
 * the declaration to doPostprocess. Subclasses steer the search through
 * visitChildWhenSearchingForOccurrences and may override the expression, scope, anchor and
 * replacement lookups.
 */
package com.intellij.lang.javascript.refactoring.introduce;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps every Introduce refactoring takes: the expression at the caret, its occurrences in the
 * scope, the dialog, then a declaration of the chosen name that the occurrences are replaced by.
 * T is the scope introduced into, S the settings the dialog D gives.
 */
public abstract class JSBaseIntroduceHandler<T extends JSElement, S extends JSBaseIntroduceHandler.BaseIntroduceSettings,
  D extends JSBaseIntroduceHandler.BaseIntroduceDialog<S>> implements RefactoringActionHandler {

  /** What the dialog asks: the name, and whether every occurrence is replaced. */
  public interface BaseIntroduceSettings {
    /**
     * The name is put as given into the var statement and into each reference that replaces an
     * occurrence.
     */
    String getVariableName();

    /**
     * When false, only the selected expression is replaced and the declaration goes before its
     * statement; when true, every occurrence found is replaced and the first one picks the anchor.
     */
    boolean isReplaceAllOccurences();
  }

  /**
   * Created once per invoke by createDialog, which already has the occurrences and can offer to
   * replace them all.
   */
  public interface BaseIntroduceDialog<S> {
    /** Shows the dialog; the settings when the user accepted it, else null. */
    S showAndGetSettings();
  }

  /** The settings and the expression an Introduce works on. */
  public static class BaseIntroduceContext<S> {
    public final S settings;
    /**
     * The expression found, and the range of the part of it that is meant;
     * findIntroducedExpression here always leaves the range null.
     */
    public final Pair<JSExpression, TextRange> expressionDescriptor;
    /**
     * These are in the order collectOccurrences meets them in the tree walk, which findAnchor
     * relies on when it takes the first.
     */
    public final JSExpression[] occurrences;

    public BaseIntroduceContext(S settings, Pair<JSExpression, TextRange> expressionDescriptor, JSExpression[] occurrences) {
      this.settings = settings;
      this.expressionDescriptor = expressionDescriptor;
      this.occurrences = occurrences;
    }
  }

  /**
   * Used as the title of the error dialog shown when no expression is found.
   */
  protected abstract String getRefactoringName();

  /**
   * The JSBundle key of the message in that error dialog.
   */
  protected abstract String getCannotIntroduceMessagePropertyKey();

  /**
   * Decides whether collectOccurrences descends into a child that is not itself a match; returning
   * false keeps that whole subtree out of the search.
   */
  protected abstract boolean visitChildWhenSearchingForOccurrences(PsiElement child);

  /**
   * Called before any write action starts, with the scope findIntroducedScope returned.
   */
  protected abstract D createDialog(Project project, JSExpression selectedExpr, JSExpression[] occurrences, PsiElement scope);

  /**
   * Inserts the declaration and returns what was added; when that is not a JSVarStatement, invoke
   * passes the unattached declaration to doPostprocess instead.
   */
  protected abstract JSElement addStatementBefore(JSElement anchorStatement, JSVarStatement declaration) throws IncorrectOperationException;

  /**
   * Runs inside the write action after all replacements, with the element that now stands where
   * the selected expression was.
   */
  protected abstract void doPostprocess(Project project, Editor editor, JSExpression introduceContext, JSVarStatement declaration, S settings);

  /**
   * A hook that runs after the dialog is accepted and before the write action; the base does
   * nothing.
   */
  protected void doPreprocess(Project project, S settings) {
  }

  /**
   * Both early returns come before the write action, so the document is left untouched when there
   * is no expression or the dialog is cancelled.
   */
  public void invoke(final Project project, final Editor editor, PsiFile file, DataContext dataContext) {
    int offset = editor.getCaretModel().getOffset();
    // the selection, else the caret
    com.intellij.openapi.editor.SelectionModel selection = editor.getSelectionModel();
    // findIntroducedExpression trims white space off the selection, so "  a + b " finds the same
    // expression as "a + b".
    final Pair<JSExpression, TextRange> expressionDescriptor = selection.hasSelection() ?
      findIntroducedExpression(file, selection.getSelectionStart(), selection.getSelectionEnd(), editor, dataContext) :
      findIntroducedExpression(file, offset, offset, editor, dataContext);
    // The user has already been shown an error by findIntroducedExpression.
    if (expressionDescriptor == null) return;
    T scope = findIntroducedScope(expressionDescriptor.first, dataContext);
    final JSExpression[] occurrences = findOccurrences(expressionDescriptor.first, scope);
    final S settings = createDialog(project, expressionDescriptor.first, occurrences, scope).showAndGetSettings();
    if (settings == null) return;
    doPreprocess(project, settings);
    // All tree changes are made in a single write action, so the declaration and the replacements
    // are made together.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        BaseIntroduceContext<S> context = new BaseIntroduceContext<S>(settings, expressionDescriptor, occurrences);
        // The anchor is found before any replacement, while the occurrences are still in the tree.
        JSElement anchor = findAnchor(context, settings.isReplaceAllOccurences());
        JSExpression replacement = getReplacementExpression(expressionDescriptor);
        // The declaration is parsed from text in the selected expression's dialect; the name len
        // and the expression a.length give "var len = a.length" plus the project's semicolon.
        JSVarStatement declaration = (JSVarStatement)JSChangeUtil.createStatementFromText(
          project, "var " + settings.getVariableName() + " = " + replacement.getText() + JSChangeUtil.getSemicolon(project),
          JSUtils.getDialect(expressionDescriptor.first)).getPsi();
        JSElement added = addStatementBefore(anchor, declaration);
        // The same reference element is passed to every replace call below.
        JSExpression reference = (JSExpression)JSChangeUtil.createExpressionFromText(project, settings.getVariableName(),
                                                                                     JSUtils.getDialect(expressionDescriptor.first)).getPsi();
        JSExpression introduced = null;
        // With three occurrences and the option off, only the selected one is replaced and the
        // other two stay.
        for (JSExpression occurrence : settings.isReplaceAllOccurences() ? occurrences : new JSExpression[]{expressionDescriptor.first}) {
          JSExpression replaced = (JSExpression)occurrence.replace(reference);
          // replace returns the element now in the tree, and doPostprocess needs that one;
          // findOccurrences makes sure the selected expression is in the array.
          if (occurrence == expressionDescriptor.first) introduced = replaced;
        }
        doPostprocess(project, editor, introduced, added instanceof JSVarStatement ? (JSVarStatement)added : declaration, settings);
        // Commits the document edits the tree changes left pending and unblocks the document for
        // the editor.
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      }
    });
  }

  /**
   * This refactoring runs only from an editor, so the entry point that takes elements is not
   * supported.
   */
  public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
    throw new UnsupportedOperationException();
  }

  /** The innermost expression holding the selection (without white space around it) or the caret; none is reported to the user. */
  protected Pair<JSExpression, TextRange> findIntroducedExpression(PsiFile file, int start, int end, Editor editor, DataContext dataContext) {
    // start and end are offsets into the whole file text.
    String text = file.getText();
    while (start < end && Character.isWhitespace(text.charAt(start))) start++;
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    // After trimming, the element at start is the first token of the selection.
    PsiElement at = file.findElementAt(start);
    // Passing false lets the token itself count when it is an expression.
    JSExpression expression = PsiTreeUtil.getParentOfType(at, JSExpression.class, false);
    // Walks outward until an expression covers the whole trimmed range; if none does, expression
    // ends up null.
    while (expression != null && !expression.getTextRange().contains(new TextRange(start, end))) {
      expression = PsiTreeUtil.getParentOfType(expression, JSExpression.class);
    }
    // The name of a call is not a value of its own.
    if (expression instanceof JSReferenceExpression && expression.getParent() instanceof com.intellij.lang.javascript.psi.JSCallExpression) {
      // With the caret on foo in foo(x), the call foo(x) is taken instead of the name foo.
      expression = PsiTreeUtil.getParentOfType(expression, JSExpression.class);
    }
    if (expression == null) {
      Messages.showErrorDialog(file.getProject(), JSBundle.message(getCannotIntroduceMessagePropertyKey()), getRefactoringName());
      return null;
    }
    // A null range means the whole expression is introduced, as Replacer reads it.
    return new Pair<JSExpression, TextRange>(expression, null);
  }

  /** The function around the expression, else its file. */
  @SuppressWarnings("unchecked")
  protected T findIntroducedScope(JSExpression expression, DataContext dataContext) {
    // The nearest enclosing function is taken, so an expression inside a nested function belongs
    // to the inner one.
    JSElement scope = PsiTreeUtil.getParentOfType(expression, JSFunction.class);
    return (T)(scope != null ? scope : PsiTreeUtil.getParentOfType(expression, JSFile.class));
  }

  /** The statement holding the expression (the first occurrence's, when all are replaced). */
  @SuppressWarnings("unchecked")
  protected T findAnchor(BaseIntroduceContext<S> context, boolean replaceAllOccurences) {
    // When all occurrences are replaced, the first one in tree order decides; an empty array falls
    // back to the selected expression.
    JSExpression expression = replaceAllOccurences && context.occurrences.length > 0 ? context.occurrences[0] : context.expressionDescriptor.first;
    return (T)PsiTreeUtil.getParentOfType(expression, JSStatement.class);
  }

  /**
   * Its text becomes the initializer of the declaration; subclasses may give another expression
   * here.
   */
  protected JSExpression getReplacementExpression(Pair<JSExpression, TextRange> expressionDescriptor) {
    return expressionDescriptor.first;
  }

  /** The expressions of the scope with the same text as the selected one, in the order they stand. */
  private JSExpression[] findOccurrences(JSExpression expression, PsiElement scope) {
    List<JSExpression> result = new ArrayList<JSExpression>();
    // Matching is by exact text, so a+b and a + b do not match each other.
    collectOccurrences(scope, expression.getText(), result);
    // When the walk did not reach the selected expression, for example because its subtree was
    // skipped, it is added at the end so it is always among the occurrences.
    if (!result.contains(expression)) result.add(expression);
    return result.toArray(new JSExpression[result.size()]);
  }

  private void collectOccurrences(PsiElement element, String text, List<JSExpression> result) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      // A matching child is not searched inside, so an equal expression nested in a match is not
      // counted twice.
      if (child instanceof JSExpression && child.getText().equals(text)) {
        result.add((JSExpression)child);
      }
      else if (visitChildWhenSearchingForOccurrences(child)) {
        collectOccurrences(child, text, result);
      }
    }
  }

  /**
   * Reformats the element with the project's code style.
   */
  protected static void fixFormat(Project project, PsiElement element) {
    CodeStyleManager.getInstance(project).reformat(element);
  }

  /**
   * Puts an expression in place of the one found, or, when the found one is given with a range
   * inside it (part of a + b + c), in place of that part.
   */
  public static class Replacer {
    private final Pair<JSExpression, TextRange> myExpressionDescriptor;

    public Replacer(Pair<JSExpression, TextRange> expressionDescriptor) {
      myExpressionDescriptor = expressionDescriptor;
    }

    /**
     * For a + b + c at offsets 10..19 with range 14..19 (b + c) and replacement x, the new text is
     * "a + " + "x" + "", and the whole expression becomes a + x.
     */
    public PsiElement replaceExpr(JSExpression expression, JSExpression replacement) {
      TextRange range = myExpressionDescriptor.second;
      // With no range, or a range that covers the whole expression, this is a plain replace.
      if (range == null || range.equals(expression.getTextRange())) return expression.replace(replacement);
      int start = expression.getTextRange().getStartOffset();
      String text = expression.getText();
      // The range is in file offsets; subtracting the expression's start turns it into offsets
      // within the expression's text.
      String newText = text.substring(0, range.getStartOffset() - start) + replacement.getText() + text.substring(range.getEndOffset() - start);
      // The new text is parsed in the expression's dialect and takes the place of the whole
      // expression.
      return expression.replace(JSChangeUtil.createExpressionFromText(expression.getProject(), newText, JSUtils.getDialect(expression)).getPsi());
    }
  }

  /** The expression inside any parentheses around it. */
  public static JSExpression unparenthesize(JSExpression expression) {
    // ((a)) yields a; a null inner expression ends the loop and is returned.
    while (expression instanceof com.intellij.lang.javascript.psi.JSParenthesizedExpression) {
      expression = ((com.intellij.lang.javascript.psi.JSParenthesizedExpression)expression).getInnerExpression();
    }
    return expression;
  }
}
