package com.jetbrains.objc.daemon;

import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCArraySelectionExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCQualifiedExpression;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCUnaryExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.Nullable;

/**
 * Finds what an expression that is assigned to stands for: the variable, parameter or field it
 * names, through parentheses, member accesses, dereferences and subscripts, and how many
 * dereferences ('*' or '[]') lie between the expression and that symbol. An expression of another
 * kind is no lvalue.
 */
public class OCLValueVisitor extends OCVisitor {
  @Nullable private OCSymbol mySymbol;
  private int myNumOfDereferences;
  private boolean myLvalue;
  private boolean myUnresolved;

  @Nullable
  public static OCSymbol getSymbol(@Nullable OCExpression expression) {
    if (expression == null) return null;
    // A fresh visitor per call, as the fields build up and are never reset.
    OCLValueVisitor visitor = new OCLValueVisitor();
    expression.accept(visitor);
    return visitor.getSymbol();
  }

  public static boolean isLvalue(@Nullable OCExpression expression) {
    if (expression == null) return false;
    OCLValueVisitor visitor = new OCLValueVisitor();
    expression.accept(visitor);
    return visitor.myLvalue;
  }

  @Nullable
  public OCSymbol getSymbol() {
    return mySymbol;
  }

  public int getNumOfDereferences() {
    return myNumOfDereferences;
  }

  /** Whether the expression names something that resolves to nothing. */
  public boolean wasUnresolvedSymbol() {
    return myUnresolved;
  }

  @Override
  public void visitReferenceExpression(OCReferenceExpression expression) {
    mySymbol = expression.resolveToSymbol();
    myUnresolved = mySymbol == null;
    // An unresolved name counts as an lvalue; a resolved one only when its symbol kind is an
    // expression kind.
    myLvalue = mySymbol == null || mySymbol.getKind().isExpression();
  }

  @Override
  public void visitParenthesizedExpression(OCParenthesizedExpression expression) {
    // Parentheses add nothing: the operand decides the symbol and the count.
    if (expression.getOperand() != null) expression.getOperand().accept(this);
  }

  @Override
  public void visitQualifiedExpression(OCQualifiedExpression expression) {
    mySymbol = expression.resolveToSymbol();
    // A member access is always an lvalue; its symbol is the member's, and the count is left as it
    // is.
    myLvalue = true;
  }

  @Override
  public void visitArraySelectionExpression(OCArraySelectionExpression expression) {
    OCExpression array = expression.getArrayExpression();
    if (array != null) array.accept(this);
    // Counted after the array part is visited, so "a[i][j]" gives a's symbol and two dereferences.
    myNumOfDereferences++;
    myLvalue = true;
  }

  @Override
  public void visitUnaryExpression(OCUnaryExpression expression) {
    // Only '*' is a dereference; any other unary expression leaves the visitor as it was, which
    // means no lvalue.
    if (expression.getOperationSign() != OCTokenTypes.MUL || expression.getOperand() == null) return;
    expression.getOperand().accept(this);
    myNumOfDereferences++;
    myLvalue = true;
  }
}
