/*
 * Elements dispatch into it through their accept methods, as the XML literal calls
 * visitJSLiteralExpression. Every default here climbs toward the platform's visitElement, so a
 * subclass overrides only the kinds it handles and the rest pass through. visitJSFile is the one
 * exception: it goes to visitFile instead. JSRecursiveElementVisitor overrides visitElement to
 * descend into children, so any visit method it leaves unoverridden keeps recursing into the tree.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElementVisitor;

/**
 * Visits the elements of a JavaScript tree, one method a kind; each falls back to visitJSElement (a
 * parameter's to visitJSVariable).
 */
public class JSElementVisitor extends PsiElementVisitor {
  /**
   * Common sink for every JavaScript kind; forwarding to visitElement lets generic visitor
   * behaviour, such as recursive descent, apply to all of them.
   */
  public void visitJSElement(JSElement node) {
    visitElement(node);
  }

  public void visitJSVariable(JSVariable node) {
    visitJSElement(node);
  }

  /**
   * Parameters take a two-step chain, visitJSVariable then visitJSElement, so a handler written
   * for variables also receives every parameter.
   */
  public void visitJSParameter(JSParameter node) {
    visitJSVariable(node);
  }

  public void visitJSParameterList(JSParameterList node) {
    visitJSElement(node);
  }

  /**
   * Function expressions have their own method, which goes straight to visitJSElement, so by
   * default they never reach this one.
   */
  public void visitJSFunctionDeclaration(JSFunction node) {
    visitJSElement(node);
  }

  public void visitJSFunctionExpression(JSFunctionExpression node) {
    visitJSElement(node);
  }

  public void visitJSVarStatement(JSVarStatement node) {
    visitJSElement(node);
  }

  public void visitJSBlock(JSBlockStatement node) {
    visitJSElement(node);
  }

  public void visitJSEmptyStatement(JSEmptyStatement node) {
    visitJSElement(node);
  }

  public void visitJSExpressionStatement(JSExpressionStatement node) {
    visitJSElement(node);
  }

  public void visitJSIfStatement(JSIfStatement node) {
    visitJSElement(node);
  }

  public void visitJSForInStatement(JSForInStatement node) {
    visitJSElement(node);
  }

  public void visitJSForStatement(JSForStatement node) {
    visitJSElement(node);
  }

  public void visitJSWhileStatement(JSWhileStatement node) {
    visitJSElement(node);
  }

  public void visitJSDoWhileStatement(JSDoWhileStatement node) {
    visitJSElement(node);
  }

  public void visitJSContinueStatement(JSContinueStatement node) {
    visitJSElement(node);
  }

  public void visitJSLabeledStatement(JSLabeledStatement node) {
    visitJSElement(node);
  }

  public void visitJSBreakStatement(JSBreakStatement node) {
    visitJSElement(node);
  }

  public void visitJSReturnStatement(JSReturnStatement node) {
    visitJSElement(node);
  }

  public void visitJSThrowStatement(JSThrowStatement node) {
    visitJSElement(node);
  }

  public void visitJSReferenceExpression(JSReferenceExpression node) {
    visitJSElement(node);
  }

  public void visitJSArgumentList(JSArgumentList node) {
    visitJSElement(node);
  }

  public void visitJSCallExpression(JSCallExpression node) {
    visitJSElement(node);
  }

  /**
   * New-expressions go straight to visitJSElement rather than through visitJSCallExpression, even
   * though the interface extends the call type.
   */
  public void visitJSNewExpression(JSNewExpression node) {
    visitJSElement(node);
  }

  public void visitJSBinaryExpression(JSBinaryExpression node) {
    visitJSElement(node);
  }

  /**
   * Assignments likewise skip visitJSBinaryExpression by default, so a binary-expression handler
   * alone does not see them.
   */
  public void visitJSAssignmentExpression(JSAssignmentExpression node) {
    visitJSElement(node);
  }

  public void visitJSDefinitionExpression(JSDefinitionExpression node) {
    visitJSElement(node);
  }

  public void visitJSPrefixExpression(JSPrefixExpression node) {
    visitJSElement(node);
  }

  public void visitJSPostfixExpression(JSPostfixExpression node) {
    visitJSElement(node);
  }

  public void visitJSThisExpression(JSThisExpression node) {
    visitJSElement(node);
  }

  public void visitJSLiteralExpression(JSLiteralExpression node) {
    visitJSElement(node);
  }

  public void visitJSParenthesizedExpression(JSParenthesizedExpression node) {
    visitJSElement(node);
  }

  public void visitJSArrayLiteralExpression(JSArrayLiteralExpression node) {
    visitJSElement(node);
  }

  public void visitJSProperty(JSProperty node) {
    visitJSElement(node);
  }

  public void visitJSObjectLiteralExpression(JSObjectLiteralExpression node) {
    visitJSElement(node);
  }

  public void visitJSIndexedPropertyAccessExpression(JSIndexedPropertyAccessExpression node) {
    visitJSElement(node);
  }

  public void visitJSConditionalExpression(JSConditionalExpression node) {
    visitJSElement(node);
  }

  public void visitJSCommaExpression(JSCommaExpression node) {
    visitJSElement(node);
  }

  /**
   * Files bypass visitJSElement and go to visitFile, so handlers for JavaScript elements are not
   * called for the file node itself.
   */
  public void visitJSFile(JSFile file) {
    visitFile(file);
  }
}
