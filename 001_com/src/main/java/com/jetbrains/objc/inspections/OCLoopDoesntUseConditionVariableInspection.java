package com.jetbrains.objc.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCVisitor;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A while, do or for loop whose body (and a for's step) uses none of the variables of its
 * condition, so the condition never changes, as "for (i = 0; i < n; j++) {}". A condition that
 * calls, sends a message or changes a variable itself is not reported.
 */
public class OCLoopDoesntUseConditionVariableInspection extends OCInspection {
  private static final TokenSet LOOPS = TokenSet.create(OCElementTypes.WHILE_STATEMENT, OCElementTypes.DO_WHILE_STATEMENT, OCElementTypes.FOR_STATEMENT);
  private static final TokenSet CHANGING = TokenSet.create(OCElementTypes.CALL_EXPRESSION, OCElementTypes.MESSAGE_EXPRESSION, OCElementTypes.ASSIGNMENT_EXPRESSION,
                                                           OCElementTypes.POSTFIX_EXPRESSION, OCElementTypes.PREFIX_EXPRESSION);

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new OCVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        super.visitElement(element);
        if (!LOOPS.contains(OCElementUtil.getElementType(element))) return;
        PsiElement condition = null;
        // A for's children before its first semicolon are the initializer and are not counted as
        // uses; while and do loops start outside it.
        boolean inForInitializer = OCElementUtil.getElementType(element) == OCElementTypes.FOR_STATEMENT;
        Set<String> used = new LinkedHashSet<String>();
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
          IElementType type = OCElementUtil.getElementType(child);
          // After the first semicolon everything, the step and body included, counts as a use.
          if (type == OCTokenTypes.SEMICOLON) inForInitializer = false;
          else if (condition == null && type == OCElementTypes.DECLARATION_OR_EXPRESSION) condition = child;
          else if (!inForInitializer) collect(child, used, null);
        }
        Set<String> conditionNames = new LinkedHashSet<String>();
        // Skipped when there is no condition, when it calls, sends or changes a variable itself,
        // or when it names nothing, as "while (1)".
        if (condition == null || !collect(condition, conditionNames, CHANGING) || conditionNames.isEmpty()) return;
        // Names are compared by text: for "for (i = 0; i < n; j++) {}" the condition has {i, n},
        // the rest only {j}, so it is reported.
        conditionNames.retainAll(used);
        if (conditionNames.isEmpty()) {
          holder.registerProblem(condition, "Loop doesn't use condition variable", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
        }
      }
    };
  }

  /** Adds the names of the element's reference expressions; false when it holds an element of the stop types. */
  private static boolean collect(PsiElement element, Set<String> names, TokenSet stop) {
    IElementType type = OCElementUtil.getElementType(element);
    // The stop test comes before the walk, so a stop type anywhere below aborts the whole
    // collection; with null stop nothing aborts.
    if (stop != null && stop.contains(type)) return false;
    // The text is taken as it stands, unresolved, so equal names in different scopes count as one.
    if (type == OCElementTypes.REFERENCE_EXPRESSION) names.add(element.getText());
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!collect(child, names, stop)) return false;
    }
    return true;
  }
}
