/*
 * Routes each kind of Objective-C, C and C++ PSI element to a typed visit method whose default
 * body forwards to the next more general one, as visitWhileStatement to visitLoopStatement to
 * visitStatement to visitOCElement to visitElement. A subclass can override a general method to
 * catch every kind below it, or a specific one to handle that kind alone. An override that does
 * not call super cuts the chain, so the general handlers no longer fire for that element, and in
 * OCRecursiveVisitor its children are not visited either.
 */
package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.objc.psi.impl.OCDefineDirectiveImpl;

/**
 * Visitor of Objective-C PSI: each element kind goes to its visit method, which by default passes on to
 * the visit method of the more general kind, ending in visitOCElement and visitElement.
 */
public class OCVisitor extends PsiElementVisitor {
  /**
   * Each OC element kind ends here unless an override above cuts the chain; it hands over to
   * visitElement, which OCRecursiveVisitor turns into a descent into the children.
   */
  public void visitOCElement(OCElement element) {
    visitElement(element);
  }

  /**
   * A file goes to visitFile, not visitOCElement, so an override of visitOCElement alone never
   * sees the file itself.
   */
  public void visitOCFile(OCFile file) {
    visitFile(file);
  }

  public void visitStatement(OCStatement statement) {
    visitOCElement(statement);
  }

  public void visitBlockStatement(OCBlockStatement blockStatement) {
    visitStatement(blockStatement);
  }

  public void visitIfStatement(OCIfStatement ifStatement) {
    visitStatement(ifStatement);
  }

  public void visitExpressionStatement(OCExpressionStatement expressionStatement) {
    visitStatement(expressionStatement);
  }

  public void visitReturnStatement(OCReturnStatement returnStatement) {
    visitStatement(returnStatement);
  }

  public void visitExpression(OCExpression expression) {
    visitOCElement(expression);
  }

  public void visitCallExpression(OCCallExpression callExpression) {
    visitExpression(callExpression);
  }

  public void visitBinaryExpression(OCBinaryExpression binaryExpression) {
    visitExpression(binaryExpression);
  }

  public void visitAssignmentExpression(OCAssignmentExpression assignmentExpression) {
    visitExpression(assignmentExpression);
  }

  public void visitSendMessageExpression(OCSendMessageExpression sendMessageExpression) {
    visitExpression(sendMessageExpression);
  }

  public void visitReferenceExpression(OCReferenceExpression referenceExpression) {
    visitExpression(referenceExpression);
  }

  public void visitLiteralExpression(OCLiteralExpression literalExpression) {
    visitExpression(literalExpression);
  }

  public void visitParenthesizedExpression(OCParenthesizedExpression parenthesizedExpression) {
    visitExpression(parenthesizedExpression);
  }

  /**
   * Message parts and their selectors are plain elements, not expressions, so visitExpression does
   * not see them.
   */
  public void visitMessageArgument(OCMessageArgument messageArgument) {
    visitOCElement(messageArgument);
  }

  public void visitArgumentSelector(OCArgumentSelector argumentSelector) {
    visitOCElement(argumentSelector);
  }

  public void visitReferenceElement(OCReferenceElement referenceElement) {
    visitOCElement(referenceElement);
  }

  public void visitClassDeclaration(OCClassDeclaration classDeclaration) {
    visitOCElement(classDeclaration);
  }

  /**
   * Interfaces, implementations and protocols all meet in visitClassDeclaration, one place to
   * handle any class-like block.
   */
  public void visitInterface(OCInterface anInterface) {
    visitClassDeclaration(anInterface);
  }

  public void visitImplementation(OCImplementation implementation) {
    visitClassDeclaration(implementation);
  }

  public void visitCallable(OCCallable callable) {
    visitOCElement(callable);
  }

  /**
   * Methods pass through visitCallable before visitOCElement, so an override of visitCallable sees
   * every method.
   */
  public void visitMethod(OCMethod method) {
    visitCallable(method);
  }

  public void visitMethodSelectorPart(OCMethodSelectorPart methodSelectorPart) {
    visitOCElement(methodSelectorPart);
  }

  /**
   * Reached also from function predefinitions and definitions, but not from properties or
   * declaration statements.
   */
  public void visitDeclaration(OCDeclaration declaration) {
    visitOCElement(declaration);
  }

  public void visitDeclarator(OCDeclarator declarator) {
    visitOCElement(declarator);
  }

  public void visitInstanceVariableList(OCInstanceVariablesList instanceVariableList) {
    visitOCElement(instanceVariableList);
  }

  /**
   * Takes the implementation class and goes straight to visitOCElement, not through
   * visitDirective.
   */
  public void visitDefineDirective(OCDefineDirectiveImpl defineDirective) {
    visitOCElement(defineDirective);
  }

  /**
   * Properties go to visitOCElement, not visitDeclaration.
   */
  public void visitProperty(OCProperty property) {
    visitOCElement(property);
  }

  public void visitPropertyAttributesList(OCPropertyAttributesList attributes) {
    visitOCElement(attributes);
  }

  public void visitProtocolsList(OCProtocolList list) {
    visitOCElement(list);
  }

  /**
   * A declaration statement counts as a statement: it reaches visitStatement, not
   * visitDeclaration.
   */
  public void visitDeclarationStatement(OCDeclarationStatement statement) {
    visitStatement(statement);
  }

  public void visitUnaryExpression(OCUnaryExpression expression) {
    visitExpression(expression);
  }

  public void visitConditionalExpression(OCConditionalExpression expression) {
    visitExpression(expression);
  }

  public void visitCastExpression(OCCastExpression expression) {
    visitExpression(expression);
  }

  /**
   * Structs and enums both reach visitStructLike before visitOCElement.
   */
  public void visitStructLike(OCStructLike structLike) {
    visitOCElement(structLike);
  }

  public void visitStruct(OCStruct struct) {
    visitStructLike(struct);
  }

  public void visitEnum(OCEnum anEnum) {
    visitStructLike(anEnum);
  }

  /**
   * For and for-in loops go straight to visitStatement, bypassing visitLoopStatement; only while
   * and do-while pass through it.
   */
  public void visitForStatement(OCForStatement statement) {
    visitStatement(statement);
  }

  public void visitForeachStatement(OCForeachStatement statement) {
    visitStatement(statement);
  }

  public void visitSwitchStatement(OCSwitchStatement statement) {
    visitStatement(statement);
  }

  public void visitCaseStatement(OCCaseStatement statement) {
    visitStatement(statement);
  }

  public void visitThrowStatement(OCThrowStatement statement) {
    visitStatement(statement);
  }

  /**
   * A catch section is a plain element, not a statement.
   */
  public void visitCatchSection(OCCatchSection section) {
    visitOCElement(section);
  }

  public void visitAutoReleasePoolStatement(OCAutoReleasePoolStatement statement) {
    visitStatement(statement);
  }

  /**
   * The condition of an if, a declaration or an expression, goes to visitOCElement, not
   * visitExpression.
   */
  public void visitDeclarationOrExpression(OCDeclarationOrExpression element) {
    visitOCElement(element);
  }

  public void visitCppDeleteExpression(OCCppDeleteExpression expression) {
    visitExpression(expression);
  }

  /**
   * A designated initializer ends in visitOCElement, not visitExpression.
   */
  public void visitDesignatedInitializer(OCDesignatedInitializer initializer) {
    visitOCElement(initializer);
  }

  /**
   * A function definition passes through visitFunctionPredefinition and then visitDeclaration, so
   * an override of either sees it.
   */
  public void visitFunctionPredefinition(OCFunctionPredefinition predefinition) {
    visitDeclaration(predefinition);
  }

  public void visitFunctionDefinition(OCFunctionDefinition definition) {
    visitFunctionPredefinition(definition);
  }

  public void visitProtocol(OCProtocol protocol) {
    visitClassDeclaration(protocol);
  }

  public void visitSelectorExpression(OCSelectorExpression expression) {
    visitExpression(expression);
  }

  public void visitLambdaExpression(OCLambdaExpression expression) {
    visitExpression(expression);
  }

  /**
   * Array and dictionary literals go to visitOCElement, not visitExpression, unlike boxed and
   * array selection expressions.
   */
  public void visitArrayLiteral(OCNSArrayLiteral nSArrayLiteral) {
    visitOCElement(nSArrayLiteral);
  }

  public void visitDictionaryLiteral(OCNSDictionaryLiteral nSDictionaryLiteral) {
    visitOCElement(nSDictionaryLiteral);
  }

  public void visitArraySelectionExpression(OCArraySelectionExpression arraySelectionExpression) {
    visitExpression(arraySelectionExpression);
  }

  public void visitBoxedExpression(OCBoxedExpression boxedExpression) {
    visitExpression(boxedExpression);
  }

  public void visitCppNewExpression(OCCppNewExpression cppNewExpression) {
    visitExpression(cppNewExpression);
  }

  /**
   * Postfix and prefix expressions go to visitExpression directly, not through
   * visitUnaryExpression.
   */
  public void visitPostfixExpression(OCPostfixExpression postfixExpression) {
    visitExpression(postfixExpression);
  }

  public void visitPrefixExpression(OCPrefixExpression prefixExpression) {
    visitExpression(prefixExpression);
  }

  public void visitProtocolExpression(OCProtocolExpression protocolExpression) {
    visitExpression(protocolExpression);
  }

  public void visitQualifiedExpression(OCQualifiedExpression qualifiedExpression) {
    visitExpression(qualifiedExpression);
  }

  public void visitBreakStatement(OCBreakStatement breakStatement) {
    visitStatement(breakStatement);
  }

  public void visitContinueStatement(OCContinueStatement continueStatement) {
    visitStatement(continueStatement);
  }

  public void visitLabeledStatement(OCLabeledStatement labeledStatement) {
    visitStatement(labeledStatement);
  }

  public void visitSynchronizedStatement(OCSynchronizedStatement synchronizedStatement) {
    visitStatement(synchronizedStatement);
  }

  public void visitTryStatement(OCTryStatement tryStatement) {
    visitStatement(tryStatement);
  }

  /**
   * Among the methods here, only visitWhileStatement and visitDoWhileStatement forward to this
   * one.
   */
  public void visitLoopStatement(OCLoopStatement loopStatement) {
    visitStatement(loopStatement);
  }

  public void visitWhileStatement(OCWhileStatement whileStatement) {
    visitLoopStatement(whileStatement);
  }

  public void visitDoWhileStatement(OCDoWhileStatement doWhileStatement) {
    visitLoopStatement(doWhileStatement);
  }

  /**
   * Designators, synthesized properties and macro calls are plain elements and end in
   * visitOCElement.
   */
  public void visitQualifiedDesignator(OCQualifiedDesignator qualifiedDesignator) {
    visitOCElement(qualifiedDesignator);
  }

  public void visitSynthesizeProperty(OCSynthesizeProperty synthesizeProperty) {
    visitOCElement(synthesizeProperty);
  }

  public void visitMacroCall(OCMacroCall macroCall) {
    visitOCElement(macroCall);
  }

  /**
   * A C++ namespace qualifier such as "std::" is a plain element, not an expression.
   */
  public void visitNamespaceQualifier(OCCppNamespaceQualifier cppNamespaceQualifier) {
    visitOCElement(cppNamespaceQualifier);
  }

  /**
   * Takes the implementation class of a directive rather than an interface type.
   */
  public void visitDirective(com.jetbrains.objc.psi.impl.OCDirectiveImpl directiveImpl) {
    visitOCElement(directiveImpl);
  }

  /**
   * sizeof and alignof count as expressions and reach visitExpression.
   */
  public void visitSizeofExpression(OCSizeofExpression sizeofExpression) {
    visitExpression(sizeofExpression);
  }
}
