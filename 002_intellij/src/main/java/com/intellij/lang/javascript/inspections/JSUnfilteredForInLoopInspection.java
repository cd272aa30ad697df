/*
 * Reports uses of a for-in loop variable that no own-property check on the iterated object guards.
 * For each for-in loop that is not for-each, the visitor skips collections written as
 * Object.keys(...) or typed flash.utils.Dictionary, takes the loop variable's name, and walks the
 * loop body with a nested recursive visitor. That visitor keeps a stack of enclosing if statements
 * and a per-loop flag that is set once a check filters the rest of the body; each unguarded plain
 * reference to the variable name is registered as a problem. Matching is by source text, so the
 * check must spell the collection and the variable exactly as the loop does.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSContinueStatement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.ControlFlowUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.SmartList;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JSUnfilteredForInLoopInspection extends JSInspection {
  /**
   * Method name matched both in obj.hasOwnProperty(k) and in
   * Object.prototype.hasOwnProperty.call(obj, k).
   */
  @NonNls private static final String HAS_OWN_PROPERTY = "hasOwnProperty";

  @NotNull
  public String getDisplayName() {
    return JSBundle.message("js.unfiltered.for.in.loop.inspection.name");
  }

  @Override
  protected JSElementVisitor createVisitor(final ProblemsHolder holder, LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSForInStatement(final JSForInStatement node) {
        // Only plain for-in loops are inspected; for-each loops return here before any check.
        if (node.isForEach()) return;

        final JSExpression collection = node.getCollectionExpression();
        // Starts pessimistic; only the Object.keys(...) shape below clears it.
        boolean hasPossibleIterationProblem = true;

        if (collection instanceof JSCallExpression) {
          final JSExpression methodExpression = ((JSCallExpression)collection).getMethodExpression();

          if (methodExpression instanceof JSReferenceExpression && "keys".equals(((JSReferenceExpression)methodExpression).getReferencedName())) {

            final JSExpression qualifier = ((JSReferenceExpression)methodExpression).getQualifier();
            // The qualifier is compared by its text, so Object.keys(o) qualifies but any other
            // expression that evaluates to Object does not.
            if (qualifier instanceof JSReferenceExpression && "Object".equals(qualifier.getText())) {
              // Object.keys - looks fine
              hasPossibleIterationProblem = false;
            }
          }
        }

        // The loop variable is the first declared variable of var k in ..., or the bare expression
        // of k in ...; with no declared variable it is null and the loop body is not inspected.
        final PsiElement propertyName;
        final JSVarStatement declarationStatement = node.getDeclarationStatement();
        if (declarationStatement != null) {
          final JSVariable[] variables = declarationStatement.getVariables();
          propertyName = variables.length > 0 ? variables[0].getNameIdentifier() : null;
        }
        else {
          propertyName = node.getVariableExpression();
        }

        if (hasPossibleIterationProblem && propertyName != null && collection != null) {
          boolean forInHasNoProblemDueToCollectionType = false;
          // Resolved type name of the collection; a collection of type flash.utils.Dictionary is
          // iterated without needing the check.
          final String expressionType = JSResolveUtil.getQualifiedExpressionType(collection, collection.getContainingFile());

          if ("flash.utils.Dictionary".equals(expressionType)) {
            forInHasNoProblemDueToCollectionType = true;
          }

          final JSStatement body = node.getBody();

          if (!forInHasNoProblemDueToCollectionType && body != null) {
            // acceptChildren visits the body's children rather than the body itself; a fresh
            // visitor is built per loop, so its stack and flag start empty for each loop.
            body.acceptChildren(new JSRecursiveElementVisitor() {

              // Enclosing if statements, outermost first; pushed and popped by visitJSIfStatement.
              final List<JSIfStatement> conditionals = new SmartList<JSIfStatement>();
              // Once true it stays true for the rest of this body, so every later reference passes
              // without looking at the conditionals.
              boolean definitivelyFiltered;
              private final String propertyNameText = propertyName.getText();
              private final String collectionVarText = collection.getText();

              @Override
              public void visitJSReferenceExpression(final JSReferenceExpression node1) {
                // Matches unqualified references by name only, which includes references of the
                // same name inside nested functions or loops of the body.
                if (node1.getQualifier() == null && propertyNameText.equals(node1.getReferencedName())) {
                  final PsiElement parent = node1.getParent();

                  // References that are an operand of a binary or prefix expression, such as k ===
                  // 'x' or !k, are never reported.
                  if (!(parent instanceof JSBinaryExpression || parent instanceof JSPrefixExpression)) {
                    boolean hasProperCheck = definitivelyFiltered;

                    if (!definitivelyFiltered) {
                      // The if being visited is already on the stack, so the reference inside its
                      // own hasOwnProperty condition is found guarded and not reported.
                      for (JSIfStatement condition : conditionals) {
                          if (hasNecessaryCheck(condition, node1, propertyNameText, collectionVarText)) {
                          hasProperCheck = true;
                          break;
                        }
                      }
                    }

                    if (!hasProperCheck) {
                      holder.registerProblem(node1, JSBundle.message("javascript.unfiltered.for.in.loop"));
                    }
                  }
                }
                super.visitJSReferenceExpression(node1);
              }

              // Decides whether the test of condition is an own-property check of the loop
              // variable against the collection, and may set definitivelyFiltered as a side
              // effect. Example: for var k in obj, the test !obj.hasOwnProperty(k) followed by
              // continue is unwrapped to the call, matched, and sets the flag.
              private boolean hasNecessaryCheck(JSIfStatement condition, PsiElement node1, String propertyNameText, String collectionVarText) {
                boolean hasNecessaryCheck = false;
                boolean negatedCondition = false;
                JSExpression expression = condition.getCondition();

                if (expression instanceof JSBinaryExpression) {
                  final IElementType type = ((JSBinaryExpression)expression).getOperationSign();

                  // Only the left operand of a top-level && or || is examined; a check placed on
                  // the right side is not recognised.
                  if (type == JSTokenTypes.OROR || type == JSTokenTypes.ANDAND) {
                    expression = ((JSBinaryExpression)expression).getLOperand();
                  }
                }

                if (expression instanceof JSPrefixExpression &&
                    ((JSPrefixExpression)expression).getOperationSign() == JSTokenTypes.EXCL &&
                    PsiTreeUtil.findCommonParent(node1, expression) == expression
                   ) {

                  expression = ((JSPrefixExpression)expression).getExpression();
                  negatedCondition = true;
                }

                if (expression instanceof JSCallExpression) {
                  JSExpression methodExpression = ((JSCallExpression)expression).getMethodExpression();

                  if (methodExpression instanceof JSReferenceExpression) {
                    final JSReferenceExpression calledMethod = (JSReferenceExpression)methodExpression;
                    final String referencedName = calledMethod.getReferencedName();
                    final JSArgumentList argumentList = ((JSCallExpression)expression).getArgumentList();
                    final JSExpression[] arguments = argumentList != null ? argumentList.getArguments() : JSExpression.EMPTY_ARRAY;

                    // Form Object.prototype.hasOwnProperty.call(obj, k): exactly two arguments,
                    // the collection text first and the variable second, then the qualifier chain
                    // is walked outward through hasOwnProperty, prototype and Object.
                    if ("call".equals(referencedName)) {
                      if (arguments.length == 2 && propertyNameText.equals(arguments[1].getText()) &&
                          collectionVarText.equals(arguments[0].getText())) {
                        methodExpression = calledMethod.getQualifier();

                        if (methodExpression instanceof JSReferenceExpression && HAS_OWN_PROPERTY.equals(((JSReferenceExpression)methodExpression).getReferencedName())) {
                          methodExpression = ((JSReferenceExpression)methodExpression).getQualifier();

                          if (methodExpression instanceof JSReferenceExpression && "prototype".equals(((JSReferenceExpression)methodExpression).getReferencedName())) {

                            methodExpression = ((JSReferenceExpression)methodExpression).getQualifier();

                            if (methodExpression instanceof JSReferenceExpression && "Object".equals(((JSReferenceExpression)methodExpression).getReferencedName())) {
                              hasNecessaryCheck = true;
                            }
                          }
                        }
                      }
                    }
                    else if (HAS_OWN_PROPERTY.equals(referencedName) && arguments.length == 1 && propertyNameText.equals(arguments[0].getText())) {
                      // Form obj.hasOwnProperty(k) with exactly one argument; the qualifier may
                      // also be this when the loop iterates over this.
                      methodExpression = calledMethod.getQualifier();

                      if ((methodExpression instanceof JSReferenceExpression || methodExpression instanceof JSThisExpression) &&
                          collectionVarText.equals(methodExpression.getText())
                         ) {
                        hasNecessaryCheck = true;
                      }
                    }
                  }
                }

                if (hasNecessaryCheck) {
                  final JSStatement then = condition.getThen();

                  // A negated check filters the rest of the body when its then branch cannot fall
                  // through: a block that never completes normally, or a continue of this for-in
                  // loop (node here is the loop, not node1).
                  if (negatedCondition) {
                    if (then instanceof JSBlockStatement && !ControlFlowUtils.blockMayCompleteNormally((JSBlockStatement)then) ||
                        then instanceof JSContinueStatement && (((JSContinueStatement)then).getStatementToContinue() == node)) {
                      definitivelyFiltered = true;
                    }
                  }
                  else {
                    if (then instanceof JSBlockStatement && ControlFlowUtils.blockMayCompleteNormally((JSBlockStatement)then)) {
                      definitivelyFiltered = true;
                    }
                  }
                }
                return hasNecessaryCheck;
              }

              @Override
              public void visitJSIfStatement(final JSIfStatement node1) {
                // Pushed before visiting so the condition and both branches see this if, popped
                // afterwards so statements after it do not.
                conditionals.add(node1);
                super.visitJSIfStatement(node1);
                conditionals.remove(conditionals.size() - 1);
              }
            });
          }
        }

        super.visitJSForInStatement(node);
      }
    };
  }
}
