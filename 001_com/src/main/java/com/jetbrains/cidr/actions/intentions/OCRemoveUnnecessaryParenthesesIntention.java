/*
 * Offers and performs an editor intention that strips redundant parentheses from the Objective-C
 * expression under the caret. isAvailable checks whether the nearest enclosing parenthesized
 * expression can lose its parentheses by comparing the precedence of the surrounding expression
 * with that of the operand. invoke repeats that comparison across the whole stack of nested pairs.
 * It replaces the outermost pair with either the bare operand or the operand in one fresh pair,
 * then reformats. In both methods, an assignment whose expected type is boolean keeps one pair.
 */
package com.jetbrains.cidr.actions.intentions;

import com.intellij.codeInsight.CodeInsightUtilBase;
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cidr.actions.intentions.utils.OCParenthesesUtils;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCExpectedTypeUtil;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCBinaryExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.types.OCIntType;

import org.jetbrains.annotations.NotNull;

public class OCRemoveUnnecessaryParenthesesIntention extends PsiElementBaseIntentionAction {

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
        // Only the nearest enclosing pair is examined here, while invoke works on the whole nested
        // stack around it.
        final OCParenthesizedExpression expression = PsiTreeUtil.getParentOfType(element, OCParenthesizedExpression.class);
        if (expression == null) return false;
        // A single pair of parentheses around an assignment used as a condition is kept
        if (isAssignmentInCondition(expression.getOperand()) && !(expression.getParent() instanceof OCParenthesizedExpression)) {
            return false;
        }

        // The text is set before the remaining checks so it is in place for every case that goes
        // on to report availability.
        setText(getFamilyName());

        final PsiElement parent = expression.getParent();
        if (!(parent instanceof OCParenthesizedExpression)) {
            final OCExpression child = expression.getOperand();
            // Doubled parentheses and parentheses around a message send count as removable
            // whatever the parent is.
            if (child instanceof OCParenthesizedExpression || child instanceof OCSendMessageExpression) {
                return true;
            }
            if (parent instanceof OCExpression) {
                final int parentPrecedence = OCParenthesesUtils.getPrecedence((OCExpression)parent);
                final int destPrecedence = OCParenthesesUtils.getPrecedence(child);
                // A parent precedence value above the operand's means the parentheses are
                // removable, and a lower one means they are required, the same rule invoke
                // applies.
                if (parentPrecedence > destPrecedence) {
                    return true;
                }
                if (parentPrecedence < destPrecedence) {
                    return false;
                }
                // At equal precedence only a right-hand operand of a binary expression can need
                // its grouping, and the helper decides that; a left operand or other parent makes
                // the pair removable.
                if (parent instanceof OCBinaryExpression && expression == ((OCBinaryExpression)parent).getRight()) {
                    if (OCParenthesesUtils.isParenthesesNeededInRightArgument((OCBinaryExpression)parent, child)) {
                        return false;
                    }
                }
            }
        }
        // Also reached when the parent is itself parenthesized, since an extra pair is always
        // redundant.
        return true;
    }

    /**
     * True for an assignment whose expected type is boolean, as in if ((x = next())).
     */
    private static boolean isAssignmentInCondition(OCExpression parent) {
        return parent instanceof OCAssignmentExpression && OCIntType.isBool(OCExpectedTypeUtil.getExpectedType(parent));
    }

    @NotNull
    @Override
    public String getFamilyName() {
        return "Remove Unnecessary Parentheses";
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
        // Stops without changes if the file cannot be made writable.
        if (!CodeInsightUtilBase.prepareFileForWrite(element.getContainingFile())) return;

        OCExpression expression = PsiTreeUtil.getParentOfType(element, OCParenthesizedExpression.class);
        if (expression == null) return;

        PsiElement parent = expression;
        OCParenthesizedExpression prevParent = (OCParenthesizedExpression)expression;
        // Climbs to the outermost pair (prevParent) and its first non-parenthesized ancestor
        // (parent), which is what gets compared, replaced and reformatted.
        while (parent instanceof OCParenthesizedExpression) {
            prevParent = (OCParenthesizedExpression)parent;
            parent = parent.getParent();
        }
        // Descends through every pair to the innermost operand, so ((((a + b)))) whose grouping is
        // still needed ends with exactly one pair rather than four.
        while (expression instanceof OCParenthesizedExpression) {
            expression = ((OCParenthesizedExpression)expression).getOperand();
        }
        // Keep the innermost parentheses around an assignment used as a condition
        if (isAssignmentInCondition(expression) && expression.getParent() instanceof OCExpression) {
            expression = (OCExpression)expression.getParent();
        }

        if (parent instanceof OCExpression) {
            final int parentPrecedence = OCParenthesesUtils.getPrecedence((OCExpression)parent);
            final int destPrecedence = OCParenthesesUtils.getPrecedence(expression);
            if (parentPrecedence > destPrecedence || expression instanceof OCSendMessageExpression) {
                OCChangeUtil.replaceHandlingMacros(prevParent, expression);
            }
            else if (parentPrecedence < destPrecedence) {
                // The operand still needs grouping, so the whole stack is replaced by a single new
                // pair.
                OCChangeUtil.replaceHandlingMacros(prevParent, OCParenthesesUtils.appendParentheses(expression));
            }
            else if (parent instanceof OCBinaryExpression && prevParent == ((OCBinaryExpression)parent).getRight()) {
                if (OCParenthesesUtils.isParenthesesNeededInRightArgument((OCBinaryExpression)parent, expression)) {
                    OCChangeUtil.replaceHandlingMacros(prevParent, OCParenthesesUtils.appendParentheses(expression));
                }
                else {
                    OCChangeUtil.replaceHandlingMacros(prevParent, expression);
                }
            }
            else {
                OCChangeUtil.replaceHandlingMacros(prevParent, expression);
            }
        }
        else {
            // With no expression parent there is no precedence to respect, so the whole stack
            // goes, apart from a pair kept by the assignment rule.
            OCChangeUtil.replaceHandlingMacros(prevParent, expression);
        }

        // Reformats from the ancestor, which the replacement leaves in place.
        CodeStyleManager.getInstance(project).reformat(parent);
    }
}
