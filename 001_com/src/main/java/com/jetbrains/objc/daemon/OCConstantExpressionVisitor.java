/*
 * Decides constancy by walking the expression tree with one flag that starts true and is cleared
 * at each part found not constant. Composite nodes recurse into their operands, while constant
 * leaves do nothing. visitExpression treats whatever reaches it as not constant, except braced
 * initializers. The walk never stops early, so a subclass overriding nonConstExpression is told
 * about every offending part, not just the first.
 */
package com.jetbrains.objc.daemon;

import com.jetbrains.objc.psi.OCBinaryExpression;
import com.jetbrains.objc.psi.OCCastExpression;
import com.jetbrains.objc.psi.OCConditionalExpression;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCCompoundInitializer;
import com.jetbrains.objc.psi.OCCompoundInitializerMember;
import com.jetbrains.objc.psi.OCDesignatedInitializer;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCSizeofExpression;
import com.jetbrains.objc.psi.OCUnaryExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.Nullable;

/**
 * Tells whether an expression is a constant expression of C: literals, enum constants, const
 * variables, functions' names, sizeof, and the operators, casts and conditionals over them. Each
 * part that is not constant goes to nonConstExpression.
 */
public class OCConstantExpressionVisitor extends OCVisitor {
  /**
   * State of the current walk; isConstant resets it, so an instance can be reused for one
   * expression after another but not for two at once.
   */
  private boolean myConstant = true;

  /**
   * A null expression counts as constant.
   */
  public boolean isConstant(@Nullable OCExpression expression) {
    myConstant = true;
    if (expression != null) expression.accept(this);
    return myConstant;
  }

  /** Called with each part of the expression that is not constant. */
  protected void nonConstExpression(OCExpression expression) {
  }

  /**
   * Clears the result and reports the part together, so the answer and the callback always agree.
   */
  private void notConstant(OCExpression expression) {
    myConstant = false;
    nonConstExpression(expression);
  }

  /**
   * Missing parts are skipped: an incomplete "a +" with no right operand is judged by "a" alone.
   */
  private void visitPart(@Nullable OCElement part) {
    if (part != null) part.accept(this);
  }

  @Override
  public void visitExpression(OCExpression expression) {
    if (!(expression instanceof OCCompoundInitializer)) {
      notConstant(expression);
      return;
    }
    // the braces are constant when each member is (a designated member by its value)
    for (OCCompoundInitializerMember member : ((OCCompoundInitializer)expression).getInitializers()) {
      // For {.x = 1, .y = n} this visits 1 and n, so a variable n clears the flag; nested braces
      // come back through visitExpression.
      visitPart(member instanceof OCDesignatedInitializer ? ((OCDesignatedInitializer)member).getInitializer() : member);
    }
  }

  /**
   * Literals are constant as they stand.
   */
  @Override
  public void visitLiteralExpression(OCLiteralExpression expression) {
  }

  /**
   * The operand is not visited, so sizeof(x) stays constant even when x is a variable.
   */
  @Override
  public void visitSizeofExpression(OCSizeofExpression expression) {
  }

  @Override
  public void visitParenthesizedExpression(OCParenthesizedExpression expression) {
    visitPart(expression.getOperand());
  }

  @Override
  public void visitUnaryExpression(OCUnaryExpression expression) {
    visitPart(expression.getOperand());
  }

  /**
   * Both sides are visited even after the left fails, so each non-constant side is reported.
   */
  @Override
  public void visitBinaryExpression(OCBinaryExpression expression) {
    visitPart(expression.getLeft());
    visitPart(expression.getRight());
  }

  @Override
  public void visitCastExpression(OCCastExpression expression) {
    visitPart(expression.getOperand());
  }

  /**
   * All three parts must be constant, not only the branch the condition would pick.
   */
  @Override
  public void visitConditionalExpression(OCConditionalExpression expression) {
    visitPart(expression.getCondition());
    visitPart(expression.getPositiveExpression());
    visitPart(expression.getNegativeExpression());
  }

  @Override
  public void visitReferenceExpression(OCReferenceExpression expression) {
    // An unresolved name, an enum constant or a macro counts as constant.
    OCSymbol symbol = expression.resolveToSymbol();
    // a function's name is its address, a constant
    if (symbol == null || symbol.getKind() == OCSymbolKind.ENUM_CONST || symbol.getKind() == OCSymbolKind.MACRO || symbol instanceof OCFunctionSymbol) return;
    OCType type = symbol.getType();
    // A declarator whose type is const passes, e.g. a "const int" variable; a plain int variable,
    // or one whose type is unknown, does not.
    if (symbol instanceof OCDeclaratorSymbol && type != null && type.isConst()) return;
    notConstant(expression);
  }
}
