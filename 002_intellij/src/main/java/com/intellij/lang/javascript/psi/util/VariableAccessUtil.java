/*
 * Answers whether a variable is used in a given way inside a scope. It walks every element of the
 * scope and tests each unqualified reference that resolves to the variable. Each public method
 * passes hasUse a test of the node around the reference, so the kind of use is read from that
 * parent alone. The answer is true once one reference passes, and no state outlives a call.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;

/**
 * How a variable's value is used in a scope: assigned, copied, returned, passed on.
 */
public class VariableAccessUtil {
  /** A reference to the variable anywhere in the scope whose parent passes the test. */
  private interface UseTest {
    boolean matches(JSReferenceExpression reference, PsiElement parent);
  }

  private static boolean hasUse(final JSVariable variable, JSElement scope, final UseTest test) {
    // A one-element array lets the anonymous visitor set the flag, which is read after accept
    // returns.
    final boolean[] found = new boolean[1];
    scope.accept(new JSRecursiveElementVisitor() {
      public void visitJSReferenceExpression(JSReferenceExpression node) {
        // Qualified references such as obj.x never count, and a variable with no name never
        // matches. The name is compared before resolve, so resolve runs only for references
        // spelled like the variable. After a match, later references are skipped.
        if (!found[0] && node.getQualifier() == null && variable.getName() != null && variable.getName().equals(node.getReferencedName()) &&
            node.resolve() == variable && test.matches(node, node.getParent())) {
          found[0] = true;
        }
        // Without this call the walk would not go below this reference.
        super.visitJSReferenceExpression(node);
      }
    });
    return found[0];
  }

  /** variable = ..., variable += ..., variable++ */
  public static boolean variableIsAssigned(JSVariable variable, JSElement scope) {
    return hasUse(variable, scope, new UseTest() {
      public boolean matches(JSReferenceExpression reference, PsiElement parent) {
        // The reference must be the left operand, so y = x does not count. Every postfix form
        // counts, but a prefix form counts only with ++ or --, so -x and !x are not assignments.
        return parent instanceof JSDefinitionExpression ||
               parent instanceof JSAssignmentExpression && ((JSAssignmentExpression)parent).getLOperand() == reference ||
               parent instanceof JSPrefixExpression && (((JSPrefixExpression)parent).getOperationSign() == JSTokenTypes.PLUSPLUS ||
                                                        ((JSPrefixExpression)parent).getOperationSign() == JSTokenTypes.MINUSMINUS) ||
               parent instanceof JSPostfixExpression;
      }
    });
  }

  /** other = variable, or var other = variable */
  public static boolean variableIsAssignedFrom(JSVariable variable, JSElement scope) {
    return hasUse(variable, scope, new UseTest() {
      public boolean matches(JSReferenceExpression reference, PsiElement parent) {
        // The reference must be the whole right side or initializer, so other = x + 1 is not a
        // copy.
        return parent instanceof JSAssignmentExpression && ((JSAssignmentExpression)parent).getROperand() == reference ||
               parent instanceof JSVariable && ((JSVariable)parent).getInitializer() == reference;
      }
    });
  }

  public static boolean variableIsReturned(JSVariable variable, JSElement scope) {
    return hasUse(variable, scope, new UseTest() {
      public boolean matches(JSReferenceExpression reference, PsiElement parent) {
        // Only return x itself counts; in return x + 1 the parent of x is the addition.
        return parent instanceof JSReturnStatement;
      }
    });
  }

  public static boolean variableIsPassedAsMethodArgument(JSVariable variable, JSElement scope) {
    return hasUse(variable, scope, new UseTest() {
      public boolean matches(JSReferenceExpression reference, PsiElement parent) {
        // Only a bare argument, as in f(x), counts; in f(x + 1) the parent of x is the addition.
        return parent instanceof JSArgumentList;
      }
    });
  }

  public static boolean variableIsUsedInArrayLiteral(JSVariable variable, JSElement scope) {
    return hasUse(variable, scope, new UseTest() {
      public boolean matches(JSReferenceExpression reference, PsiElement parent) {
        // The reference must itself be an element, as in [x, 1]; in [x + 1] the parent of x is the
        // addition.
        return parent instanceof JSArrayLiteralExpression;
      }
    });
  }
}
