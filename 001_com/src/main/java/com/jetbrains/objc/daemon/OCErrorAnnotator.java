/*
 * Walks the Objective-C, C and C++ syntax tree as a visitor and reports errors and warnings, many
 * with quick fixes, for misplaced statements and declarations, type mismatches, bad literals and
 * subscripts, property attribute conflicts, unresolved classes and unused imports. Most visit
 * methods call the superclass visit first and then inspect the node. Work on operators, calls,
 * declarators and class bodies is handed to three helper checkers, which share one annotation
 * holder through setHolder; that method must run before any visiting. Operator-like nodes run the
 * built-in checks only when no overloaded operator resolves. Each outermost callable is passed to
 * a data-flow analyzer that receives this annotator, and several checks depend on the configured
 * Clang version or on ARC.
 */
package com.jetbrains.objc.daemon;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.cidr.actions.intentions.utils.OCParenthesesUtils;
import com.jetbrains.cidr.actions.quickfixes.OCAddInitializerIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangePropertyAttributeIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeTextIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeTypeIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCCreateNewDefinitionIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCImportSymbolFix;
import com.jetbrains.cidr.actions.quickfixes.OCRemoveDeclarationIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCRemoveElementsIntentionAction;
import com.jetbrains.objc.dfa.OCDataFlowAnalyzer;
import com.jetbrains.objc.inspections.OCGlobalUnusedInspection;
import com.jetbrains.objc.inspections.OCInspections;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCExpressionEvaluator;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.lang.references.OCOperatorReference;
import com.jetbrains.objc.lang.usages.OCReadWriteAccessDetector;
import com.jetbrains.objc.psi.OCArraySelectionExpression;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCAutoReleasePoolStatement;
import com.jetbrains.objc.psi.OCBinaryExpression;
import com.jetbrains.objc.psi.OCBlockExpression;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCBoxedExpression;
import com.jetbrains.objc.psi.OCBreakStatement;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCCaseStatement;
import com.jetbrains.objc.psi.OCCastExpression;
import com.jetbrains.objc.psi.OCCatchSection;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCClassPredefinition;
import com.jetbrains.objc.psi.OCConditionalExpression;
import com.jetbrains.objc.psi.OCContinueStatement;
import com.jetbrains.objc.psi.OCCppNamespace;
import com.jetbrains.objc.psi.OCCppNamespaceQualifier;
import com.jetbrains.objc.psi.OCCppNewExpression;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarationOrExpression;
import com.jetbrains.objc.psi.OCDeclarationStatement;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCDoWhileStatement;
import com.jetbrains.objc.psi.OCEnum;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCExpressionStatement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCForStatement;
import com.jetbrains.objc.psi.OCForeachStatement;
import com.jetbrains.objc.psi.OCFunctionDefinition;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCIfStatement;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCImportDirective;
import com.jetbrains.objc.psi.OCInstanceVariablesList;
import com.jetbrains.objc.psi.OCInterface;
import com.jetbrains.objc.psi.OCLabeledStatement;
import com.jetbrains.objc.psi.OCLambdaExpression;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCLoopStatement;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCNSArrayLiteral;
import com.jetbrains.objc.psi.OCNSDictionaryLiteral;
import com.jetbrains.objc.psi.OCParameterDeclaration;
import com.jetbrains.objc.psi.OCParameterList;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCPostfixExpression;
import com.jetbrains.objc.psi.OCPrefixExpression;
import com.jetbrains.objc.psi.OCProperty;
import com.jetbrains.objc.psi.OCPropertyAttribute;
import com.jetbrains.objc.psi.OCPropertyAttributesList;
import com.jetbrains.objc.psi.OCProtocol;
import com.jetbrains.objc.psi.OCProtocolExpression;
import com.jetbrains.objc.psi.OCQualifiedDesignator;
import com.jetbrains.objc.psi.OCQualifiedExpression;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCReturnStatement;
import com.jetbrains.objc.psi.OCSelectorExpression;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCSizeofExpression;
import com.jetbrains.objc.psi.OCStatement;
import com.jetbrains.objc.psi.OCStruct;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.psi.OCSwitchStatement;
import com.jetbrains.objc.psi.OCSynchronizedStatement;
import com.jetbrains.objc.psi.OCSynthesizeProperty;
import com.jetbrains.objc.psi.OCTemplateArgumentList;
import com.jetbrains.objc.psi.OCTemplateParameterList;
import com.jetbrains.objc.psi.OCThrowStatement;
import com.jetbrains.objc.psi.OCTryStatement;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.OCUnaryExpression;
import com.jetbrains.objc.psi.OCUnion;
import com.jetbrains.objc.psi.OCWhileStatement;
import com.jetbrains.objc.psi.impl.OCDefineDirectiveImpl;
import com.jetbrains.objc.psi.impl.OCDirectiveImpl;
import com.jetbrains.objc.psi.types.OCArrayType;
import com.jetbrains.objc.psi.types.OCCppReferenceType;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCVoidType;
import com.jetbrains.objc.search.OCFunctionAncestorsQuery;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbolReference;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;
import com.jetbrains.objc.symbols.OCUsingSymbol;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Error annotator whose visit methods are called per syntax node; it shares the holder with its
 * helper checkers and uses the add and register helpers inherited from OCAnnotator.
 */
public class OCErrorAnnotator extends OCAnnotator {

  /**
   * Handles operator applicability, calls, casts, returns, switch and foreach statements, message
   * sends, qualified expressions and field visibility.
   */
  private OCOperatorsChecker myOperatorsChecker = new OCOperatorsChecker();

  /**
   * Handles duplicate names and declarator checks for declarations, labels, macros, tags and
   * reference elements.
   */
  private OCDeclaratorChecker myDeclaratorChecker = new OCDeclaratorChecker();

  private OCImplementationChecker myImplementationChecker = new OCImplementationChecker();

  @Override
  public void setHolder(@Nullable AnnotationHolder holder,
                        @Nullable PsiElement annotatingElement) {
    // Forwarding the same holder and element to every checker keeps all their reports on one
    // holder; a new checker field needs its own line here, or it keeps whatever holder it had
    // before.
    super.setHolder(holder, annotatingElement);
    myOperatorsChecker.setHolder(holder, annotatingElement);
    myDeclaratorChecker.setHolder(holder, annotatingElement);
    myImplementationChecker.setHolder(holder, annotatingElement);
  }

  @Override
  public void visitElement(PsiElement element) {
    super.visitElement(element);

    PsiElement parent = element.getParent();
    // The class checks fire only when the visited element is the name identifier of a class
    // declaration, so each declaration is checked once rather than once per child node.
    if (parent instanceof OCClassDeclaration
        && element == ((OCClassDeclaration) parent).getNameIdentifier()) {
      if (parent instanceof OCInterface) {
        // The interface-specific checks run only when checkDuplicates returns true; the same gate
        // is used for implementations and protocols below.
        if (myDeclaratorChecker.checkDuplicates((OCInterface) parent)) {
          myImplementationChecker.checkInterfaceDeclaration((OCInterface) parent);
        }
      }
      else if (parent instanceof OCImplementation) {
        if (myDeclaratorChecker.checkDuplicates((OCImplementation) parent)) {
          myImplementationChecker.checkInterfaceImplementation((OCImplementation) parent);
        }
      }
      else if (parent instanceof OCProtocol) {
        if (myDeclaratorChecker.checkDuplicates((OCProtocol) parent))
          myImplementationChecker.checkProtocolDeclaration((OCProtocol) parent);
      }
      else if (parent instanceof OCClassPredefinition) {
        // A class forward declaration (@class) with a known definition only marks that definition
        // as used for the global unused inspection; otherwise it gets a warning.
        OCClassSymbol symbol = ((OCClassPredefinition)parent).getSymbol();
        if (symbol != null) {
          OCClassSymbol definition = symbol.getDefinitionSymbol();
          if (definition != null) {
            OCGlobalUnusedInspection.markSymbolAsUsed(definition);
          }
          else if (OCCodeInsightUtil.isValid(element.getContainingFile())) {
            Annotation annotation = addWarningAnnotation(
              ((OCClassPredefinition)parent).getNameIdentifier(),
              OCInspections.NoClassDefinition.class,
              "Can't find " + symbol.getNameWithKindLowercase() + " in the project and external files"
            );
            registerQuickFix(annotation,
                             new OCCreateNewDefinitionIntentionAction(OCSymbolKind.INTERFACE, element, null, symbol.getName(), null));
            registerQuickFix(annotation,
                             new OCCreateNewDefinitionIntentionAction(OCSymbolKind.PROTOCOL, element, null, symbol.getName(), null));
            registerQuickFix(annotation, new OCRemoveDeclarationIntentionAction(symbol));
          }
        }
      }
    }
  }

  @Override
  public void visitReferenceExpression(OCReferenceExpression expr) {
    super.visitReferenceExpression(expr);

    // Reports self and super misuse, and names that resolve to a non-expression symbol, such as a
    // type, where an expression is required.
    PsiElement parent = expr.getParent();
    PsiElement nonParethesizedParent = parent;
    while (nonParethesizedParent instanceof OCParenthesizedExpression) nonParethesizedParent = nonParethesizedParent.getParent();
    // Contexts where a type or class name may stand: the receiver of a message such as [NSString
    // alloc], the qualifier of a qualified expression, a sizeof operand, the callee of a call in a
    // C++ file (a constructor-style call) and a template argument.
    boolean nonExprPossible = parent instanceof OCSendMessageExpression && ((OCSendMessageExpression)parent).getReceiverExpression() == expr
        || parent instanceof OCQualifiedExpression && ((OCQualifiedExpression)parent).getQualifier() == expr
        || nonParethesizedParent instanceof OCSizeofExpression || parent instanceof OCCallExpression && expr.getContainingOCFile().isCpp()
        || parent instanceof OCTemplateArgumentList
    ;

    OCElementTypes.SelfSuperToken token = expr.getSelfSuperToken();
    if (token != null) {
      // A write to self or super inside a method whose selector does not start with "init" is an
      // error and ends the check; a write outside any method is not reported here.
      if (new OCReadWriteAccessDetector().getExpressionAccess(expr) == ReadWriteAccessDetector.Access.Write) {
        OCMethod method = PsiTreeUtil.getParentOfType(expr, OCMethod.class);
        if (method != null && !method.getSelector().startsWith("init")) {
          addErrorAnnotation(expr, OCInspections.NotAssignable.class,
                             "Assignment to self is allowed only in init methods");
          return;
        }
      }

      // Nothing more is checked for self; everything after this point concerns super.
      if (token == OCElementTypes.SelfSuperToken.SELF) {
        return;
      }

      // super needs an enclosing class declaration whose type has a superclass. In a root class,
      // whose type has no super type, every use of super is reported.
      OCClassDeclaration clazz = PsiTreeUtil.getContextOfType(expr, OCClassDeclaration.class);
      if (clazz == null) {
        return;
      }

      OCObjectType type = clazz.getType();
      if (type != null && type.getSuperType() == null) {
        addErrorAnnotation(expr, "Class '" + type.getName(expr) + "' doesn't have a superclass");
      }
      return;
    }

    OCSymbol symbol = expr.resolveToSymbol();
    if (symbol != null) {
      // A using-declaration is replaced by the first symbol it resolves to in this file; if it
      // resolves to nothing, the using symbol itself is tested.
      if (symbol.getKind() == OCSymbolKind.SYMBOL_USING_SYMBOL) {
        List<OCSymbol> symbols = ((OCUsingSymbol)symbol).getSymbolReference().resolveToSymbols(expr.getContainingOCFile());
        if (symbols.size() != 0) symbol = symbols.get(0);
      }
      // Macro names are exempt, as is any name in one of the nonExprPossible contexts.
      if (!nonExprPossible && !symbol.getKind().isExpression() && symbol.getKind() != OCSymbolKind.MACRO) {
        addErrorAnnotation(expr, "Expression expected");
      }
    }
  }

  @Override
  public void visitReferenceElement(OCReferenceElement referenceElement) {
    super.visitReferenceElement(referenceElement);
    myDeclaratorChecker.checkReferenceElement(referenceElement);
  }

  @Override
  public void visitLabeledStatement(OCLabeledStatement stmt) {
    super.visitLabeledStatement(stmt);
    myDeclaratorChecker.checkDuplicates(stmt);
  }

  /**
   * Checks one case value in a fixed order and returns at the first failure, so the integer and
   * constant errors never appear together. A null expression or an unknown case type ends the
   * check silently.
   */
  private void checkCaseType(@Nullable OCExpression caseExpr, @NotNull OCType switchType) {
    if (caseExpr == null) return;
    OCType caseType = caseExpr.getResolvedType();
    // A switch on a C++ reference, such as int&, is compared by the referenced type.
    if (switchType instanceof OCCppReferenceType) switchType = ((OCCppReferenceType)switchType).getRefType();
    if (caseType.isUnknown()) return;

    if (!caseType.isIntegerCompatible()) {
      String message = "Integer expression is required in 'case' statement instead of '" + caseType.getName(caseExpr) + "'";
      Annotation annotation = addErrorAnnotation(caseExpr, OCInspections.IntegerTypeRequired.class, message);
      // The quick fix offers changing the type to char, an integer type.
      registerQuickFix(annotation, OCChangeTypeIntentionAction.getAction(caseExpr, OCIntType.CHAR));
      return;
    }

    // For example, case n: with a non-constant variable n passes the integer test but fails here.
    if (!new OCConstantExpressionVisitor().isConstant(caseExpr)) {
      addErrorAnnotation(caseExpr, OCInspections.IntegerTypeRequired.class, "Constant expression is required");
      return;
    }

    String message = "Case expression type '" + caseType.getName(caseExpr) + "' is incompatible with switch expression type '"
                     + switchType.getName(caseExpr) + "': ";
    // The case value is checked as an assignment of caseType to switchType, with the prefix
    // message built above.
    checkAssignment(caseExpr, caseExpr, switchType, caseType, message);
  }

  @Override
  public void visitCaseStatement(OCCaseStatement stmt) {
    super.visitCaseStatement(stmt);

    // A case with no enclosing switch context is an error, and nothing else is checked for it.
    OCSwitchStatement switchStmt = PsiTreeUtil.getContextOfType(stmt, OCSwitchStatement.class);
    if (switchStmt == null) {
      addErrorAnnotation(stmt, OCInspections.ConstructionIsNotAllowed.class,
                         "Case label is outside of a switch");
      return;
    }

    OCDeclarationOrExpression switchExpr = switchStmt.getExpression();
    // A switch whose expression is missing, as in unfinished code, gives no type to compare
    // against, so the case is skipped.
    if (switchExpr == null) return;

    OCType switchType = switchExpr.getResolvedType();
    // A range case such as case 1 ... 5: has each end checked separately against the switch type.
    if (stmt.isRange()) {
      checkCaseType(stmt.getRangeFirst(), switchType);
      checkCaseType(stmt.getRangeSecond(), switchType);
    }
    else {
      checkCaseType(stmt.getExpression(), switchType);
    }
  }

  /**
   * Shared by if, while, do-while, for and foreach. It reports a bare declaration used as a branch
   * body in plain C, validates a declaration used as the condition, and requires a scalar
   * condition type. Passing a null condition and type leaves only the body check.
   */
  private void checkConditionalStatement(@Nullable OCElement condition,
                                         @Nullable OCType conditionType,
                                         String elementName,
                                         OCStatement... statementBlocks) {
    for (OCStatement statement : statementBlocks) {
      // For example, if (x) int y = 1; is an error in plain C, with a fix to remove the statement.
      // A null branch, such as a missing else, fails the instanceof test and is skipped.
      if (statement instanceof OCDeclarationStatement && OCCodeInsightUtil.isInPlainOldC(statement)) {
        Annotation annotation = addErrorAnnotation(statement, "Declaration is not allowed here");
        registerQuickFix(annotation, new OCRemoveElementsIntentionAction(statement, "Remove the statement"));
      }
    }

    if (condition instanceof OCDeclarationOrExpression) {
      OCDeclarationOrExpression declOrExpr = (OCDeclarationOrExpression)condition;
      OCDeclaration declaration = declOrExpr.getDeclaration();
      // A declaration with no expression means the condition has the C++ form if (int n = f()).
      // That form is rejected outside C++ files, and in C++ it needs exactly one declarator with
      // an initializer.
      if (declaration != null && declOrExpr.getExpression() == null) {
        if (!condition.getContainingOCFile().isCpp()) {
          addErrorAnnotation(condition, OCInspections.ConstructionIsNotAllowed.class, "Declaration is not allowed here");
        }
        else if (declaration.getDeclarators().isEmpty()) {
          addErrorAnnotation(condition, "Declaration or expression is expected");
        }
        else if (declaration.getDeclarators().size() > 1) {
          addErrorAnnotation(condition, "Only one declarator is allowed here");
        }
        else {
          OCDeclarator declarator = declaration.getDeclarators().get(0);
          if (declarator.getInitializer() == null) {
            // The fix adds an initializer to the single declarator.
            Annotation annotation = addErrorAnnotation(condition, OCInspections.InitializerIssues.class, "Initializer is expected");
            registerQuickFix(annotation, new OCAddInitializerIntentionAction(declarator, declarator.getSymbol()));
          }
        }
      }
    }

    // Unknown or missing types are never reported, so a for (;;) loop and every foreach skip the
    // scalar test.
    if (conditionType == null || conditionType.isUnknown()) {
      return;
    }

    // For example, a struct value used as an if condition is not scalar and not convertible to
    // one.
    if (!conditionType.isScalarOrConvertibleToScalar(condition)) {
      String message = "Type '" + conditionType.getName(condition) + "' used in '" + elementName + "' condition is not scalar";
      addErrorAnnotation(condition,
                         OCInspections.ScalarTypeRequired.class,
                         message);
    }
  }

  @Override
  public void visitIfStatement(OCIfStatement stmt) {
    super.visitIfStatement(stmt);

    OCDeclarationOrExpression condition = stmt.getCondition();
    if (condition != null) {
      checkConditionalStatement(condition, condition.getResolvedType(), "if", stmt.getThenBranch(), stmt.getElseBranch());
    }
  }

  @Override
  public void visitWhileStatement(OCWhileStatement stmt) {
    super.visitWhileStatement(stmt);
    OCDeclarationOrExpression condition = stmt.getCondition();
    if (condition != null) {
      checkConditionalStatement(condition, condition.getResolvedType(), "while", stmt.getBody());
    }
  }

  @Override
  public void visitDoWhileStatement(OCDoWhileStatement stmt) {
    super.visitDoWhileStatement(stmt);
    OCExpression condition = stmt.getCondition();
    if (condition != null) {
      OCType conditionType = condition.getResolvedType();
      checkConditionalStatement(condition, conditionType, "do-while", stmt.getBody());
    }
  }

  @Override
  public void visitForStatement(OCForStatement stmt) {
    super.visitForStatement(stmt);
    OCDeclarationOrExpression condition = stmt.getCondition();
    // A for loop may have no condition; null is then passed for both the condition and its type.
    checkConditionalStatement(condition, condition != null ? condition.getResolvedType() : null, "for", stmt.getBody());
  }

  @Override
  public void visitForeachStatement(OCForeachStatement statement) {
    super.visitForeachStatement(statement);
    // foreach has no condition to test here, so only its body goes through
    // checkConditionalStatement.
    myOperatorsChecker.checkForeach(statement);
    checkConditionalStatement(null, null, "foreach", statement.getBody());
  }

  @Override
  public void visitReturnStatement(OCReturnStatement stmt) {
    super.visitReturnStatement(stmt);
    myOperatorsChecker.checkReturnStatement(stmt);
  }

  @Override
  public void visitBreakStatement(OCBreakStatement stmt) {
    super.visitBreakStatement(stmt);
    // break is valid inside a loop or a switch, found through the context chain; continue below
    // accepts only a loop.
    if (PsiTreeUtil.getContextOfType(stmt, OCLoopStatement.class, OCSwitchStatement.class) == null) {
      addErrorAnnotation(stmt, OCInspections.ConstructionIsNotAllowed.class,"'break' statement is outside of a loop or switch");
    }
  }

  @Override
  public void visitContinueStatement(OCContinueStatement stmt) {
    super.visitContinueStatement(stmt);
    if (PsiTreeUtil.getContextOfType(stmt, OCLoopStatement.class) == null) {
      addErrorAnnotation(stmt, OCInspections.ConstructionIsNotAllowed.class,"'continue' statement is outside of a loop");
    }
  }

  @Override
  public void visitSwitchStatement(OCSwitchStatement stmt) {
    super.visitSwitchStatement(stmt);
    myOperatorsChecker.checkSwitchStatement(stmt);
  }

  private void checkExceptionExpression(@Nullable OCExpression expression) {
    if (expression == null) return;
    OCType type = expression.getResolvedType();
    if (type.isUnknown()) return;
    if (!(type.isPointerToObject() || type.isClassType())) {
      addErrorAnnotation(expression, OCInspections.PointerTypeRequired.class,
                         "Expression type ('" + type.getName(expression) + "') is not a pointer to object");
    }
  }

  @Override
  public void visitSynchronizedStatement(OCSynchronizedStatement stmt) {
    super.visitSynchronizedStatement(stmt);
    checkExceptionExpression(stmt.getLockExpression());
  }

  @Override
  public void visitThrowStatement(OCThrowStatement statement) {
    super.visitThrowStatement(statement);
    // C++ throw expressions are left alone; only Objective-C @throw is checked.
    if (statement.isCppStatement()) return;

    checkExceptionExpression(statement.getExceptionExpression());
    // A bare @throw (rethrow) must sit inside a @catch. The search stops at the nearest callable,
    // so a @catch around a block literal does not cover a @throw inside the block.
    if (statement.getExceptionExpression() == null
        && PsiTreeUtil.getParentOfType(statement, OCCatchSection.class, true, OCCallable.class) == null) {
      addErrorAnnotation(statement, "@throw (rethrow) is used outside of a @catch block");
    }
  }

  @Override
  public void visitTryStatement(OCTryStatement stmt) {
    // An @try needs at least one @catch or an @finally.
    if (stmt.getCatchSections().isEmpty() && stmt.getFinallySection() == null) {
      addErrorAnnotation(stmt, "Missing @catch or @finally");
    }
  }

  @Override
  public void visitCatchSection(OCCatchSection catchSection) {
    super.visitCatchSection(catchSection);
    OCParameterList paramList = catchSection.getParameters();
    if (paramList == null) return;
    // Exactly one parameter is allowed. With zero the error appears without fixes; with more, each
    // extra declaration gets its own removal fix, walking from the last down to index 1 so the
    // first one stays.
    if (paramList.getParameterDeclarations().size() != 1) {
      Annotation annotation = addErrorAnnotation(paramList, "Only one variable declaration is allowed");
      for (int i = paramList.getParameterDeclarations().size() - 1; i >= 1; i--) {
        registerQuickFix(annotation, new OCRemoveElementsIntentionAction(paramList.getParameterDeclarations().get(i),
                                                                         "Remove extra declarators"));
      }
      return;
    }

    OCDeclarator declarator = paramList.getParameterDeclarations().get(0).getDeclarator();
    // C++ catch accepts any type, so the object-pointer requirement applies only to Objective-C
    // @catch.
    if (declarator != null && !catchSection.isCppStatement()) {
      OCType type = declarator.getResolvedType();
      if (!type.isUnknown()) {
        if (!(type.isPointerToObject() || type.isClassType())) {
          addErrorAnnotation(declarator.getNameIdentifier(), OCInspections.PointerTypeRequired.class,
                             "Variable type ('" + type.getName(catchSection) + "') is not a pointer to object");
        }
      }
    }
  }

  @Override
  public void visitProperty(OCProperty property) {
    super.visitProperty(property);
    // A property must have an @interface or @protocol in its context chain; otherwise it is
    // reported with a fix that removes it.
    if (PsiTreeUtil.getContextOfType(property, OCInterface.class, OCProtocol.class) == null) {
      Annotation annotation = addErrorAnnotation(property, OCInspections.ConstructionIsNotAllowed.class,
                                     "Property is declared outside of an interface/protocol");
      registerQuickFix(annotation, new OCRemoveElementsIntentionAction(property, "Remove the property"));
    }
  }

  @Override
  public void visitDeclarator(OCDeclarator declarator) {
    super.visitDeclarator(declarator);
    // Declarators whose context directly contains a template parameter list, that is, declarators
    // of templates, are not passed to the declarator checker.
    if (PsiTreeUtil.getChildOfType(declarator.getContext(), OCTemplateParameterList.class) == null) {
      myDeclaratorChecker.checkDeclarator(declarator.getType(), declarator, declarator, declarator.getLocalSymbol());
    }
  }

  @Override
  public void visitDefineDirective(OCDefineDirectiveImpl directive) {
    // A macro definition is checked for duplicate names, and navigation points at the directive
    // itself.
    myDeclaratorChecker.checkDuplicates(directive.getName(), directive, Collections.singletonList((PsiElement)directive));
  }

  @Override
  public void visitStructLike(OCStructLike struct) {
    super.visitStructLike(struct);
    // In C++ a struct-like declaration is checked once for duplicates, unless it belongs to a
    // template (its context's context holds a template parameter list). A null context still gets
    // the check.
    if (struct.getContainingOCFile().isCpp()) {
      PsiElement context = struct.getContext();
      if (context == null || PsiTreeUtil.getChildOfType(context.getContext(), OCTemplateParameterList.class) == null)
        myDeclaratorChecker.checkDuplicates(struct);
    }
    else {
      // In C the struct, enum and union tags share one namespace, so the name is checked under
      // each kind label in turn. For a struct named Point that is "struct Point", then "enum
      // Point", then "union Point". The && chain stops at the first call that returns false.
      List<PsiElement> navigationElements = Collections.<PsiElement>singletonList(struct.getNameIdentifier());
      String structName = OCSymbolKind.STRUCT.getNameLowercase() + " " + struct.getName();
      String enumName = OCSymbolKind.ENUM.getNameLowercase() + " " + struct.getName();
      String unionName = OCSymbolKind.UNION.getNameLowercase() + " " + struct.getName();
      boolean result = myDeclaratorChecker.checkDuplicates(structName, struct.getSymbol(), struct, navigationElements)
                       && myDeclaratorChecker.checkDuplicates(enumName, struct.getSymbol(), struct, navigationElements)
                       && myDeclaratorChecker.checkDuplicates(unionName, struct.getSymbol(), struct, navigationElements);
    }
  }

  @Override
  public void visitDeclaration(OCDeclaration declaration) {
    super.visitDeclaration(declaration);
    PsiElement parent = declaration.getParent();
    // Under Clang 3 or higher, a declaration with declarators placed directly in an @interface or
    // @protocol body is an error unless it is a typedef or a function prototype. The early return
    // skips the remaining checks.
    if (OCCompilerSettings.isClang3OrHigher(declaration.getProject()) && (parent instanceof OCInterface || parent instanceof OCProtocol)
        && !declaration.getDeclarators().isEmpty()
        && !declaration.isTypedef()
        && !(declaration instanceof OCFunctionPredefinition)) {
      Annotation annotation = addErrorAnnotation(declaration, OCInspections.ConstructionIsNotAllowed.class,
                                                 "Can't declare variables inside @interface or @protocol");
      registerQuickFix(annotation, new OCRemoveElementsIntentionAction(declaration, "Remove the declaration"));
      return;
    }

    OCTypeElement typeElement = declaration.getTypeElement();
    // A declaration with no declarators is fine only for structs or unknown types, or where it
    // defines a tag, as in "struct S { ... };" or a template's, or an enum's constants. Something
    // like "int;" is warned about as useless.
    if (declaration.getDeclarators().isEmpty()) {
      @Nullable OCType
        type = typeElement != null ? typeElement.getType().resolve(declaration.getContainingFile()) : null;
      OCStructLike struct = PsiTreeUtil.getChildOfType(typeElement, OCStructLike.class);
      // The warning needs both a type that is absent or neither a struct type nor unknown, and no
      // introduced tag. Tracing "int;": the type is int and there is no struct-like child, so it
      // warns. "enum { A };" has an anonymous enum child, which escapes the warning when
      // isDeclaration holds.
      if ((type == null || !(type instanceof OCStructType || type.isUnknown()))
          && (struct == null || !struct.isDeclaration() || struct.getTypeName() == null && !(struct instanceof OCEnum))) {
        Annotation annotation = addWarningAnnotation(declaration, null, "Useless type name in empty declaration");
        registerQuickFix(annotation, new OCRemoveElementsIntentionAction(declaration, "Remove the statement"));
      }

    }
    else if ((typeElement == null || typeElement.isEmpty())
             && (parent instanceof OCProperty || parent instanceof OCInstanceVariablesList
                 || parent instanceof OCStruct || parent instanceof OCUnion || !OCCodeInsightUtil.isInPlainOldC(parent)
                 && (parent instanceof OCFile || parent instanceof OCCppNamespace))) {

      // C++ constructors, destructors and conversion operators have no written return type, so
      // they are exempt.
      if (declaration instanceof OCFunctionPredefinition) {
        OCFunctionSymbol symbol = ((OCFunctionPredefinition)declaration).getSymbol();
        if (symbol != null && (symbol.isCppConstructor() || symbol.isCppDestructor() || symbol.isCppConversionOperator())) return;
      }

      // The error is placed on the first declarator's name, or on the declarator when it has no
      // name, or on the whole declaration when there are no declarators.
      PsiElement annotationRange;
      if (!declaration.getDeclarators().isEmpty()) {
        OCDeclarator declarator = declaration.getDeclarators().get(0);
        if (declarator.getNameIdentifier() != null) {
          annotationRange = declarator.getNameIdentifier();
        }
        else {
          annotationRange = declarator;
        }
      }
      else {
        annotationRange = declaration;
      }
      addErrorAnnotation(annotationRange, "Explicit type is required here");
    }

    // An override keyword needs a virtual function whose owner is a struct. Unless the owner's
    // struct type reports isMagic, at least one virtual ancestor must also be found; any other
    // owner or a non-virtual function gets the second error.
    if (declaration instanceof OCFunctionDefinition) {
      PsiElement range = ((OCFunctionDefinition)declaration).getOverrideKeyword();
      OCFunctionSymbol symbol = ((OCFunctionDefinition)declaration).getSymbol();
      if (symbol != null && range != null) {
        OCSymbolWithQualifiedName owner = symbol.getResolvedOwner();
        if (owner instanceof OCStructSymbol && symbol.isVirtual()) {
          if (!new OCStructType((OCStructSymbol)owner).isMagic()) {
            // findFirst returns null when the ancestor query finds no base function, and that null
            // triggers the error.
            OCFunctionSymbol base = OCFunctionAncestorsQuery.getVirtualAncestorsQuery(symbol, false).findFirst();
            if (base == null) {
              addErrorAnnotation(range, "Function doesn't override any base member functions");
            }
          }
        }
        else {
          addErrorAnnotation(range, "Only virtual member functions can be marked 'override'");
        }
      }
    }
  }

  @Override
  public void visitMethod(OCMethod method) {
    super.visitMethod(method);
    myImplementationChecker.checkMethod(method);
  }

  @Override
  public void visitExpressionStatement(OCExpressionStatement stmt) {
    super.visitExpressionStatement(stmt);
    OCExpression expr = stmt.getExpression();
    // Only unary, binary and subscript expressions used as whole statements are tested, and only
    // when no overloaded operator resolves, because a user operator may do useful work. For a + b;
    // the warning appears, with a removal fix only when hasSideEffects finds none.
    if (expr instanceof OCUnaryExpression
        || expr instanceof OCBinaryExpression
        || expr instanceof OCArraySelectionExpression) {
      PsiReference reference = expr.getReference();
      if (!(reference instanceof OCOperatorReference) ||
          ((OCOperatorReference)reference).resolveToSymbols().size() == 0) {
        Annotation annotation = addWarningAnnotation(expr, OCInspections.UnusedExpressionResult.class, "Expression result is unused");
        if (!OCCodeInsightUtil.hasSideEffects(expr)) {
          registerQuickFix(annotation, new OCRemoveElementsIntentionAction(stmt, "Remove the statement"));
        }
      }
    }
  }

  @Override
  public void visitMethodSelectorPart(OCMethodSelectorPart part) {
    super.visitMethodSelectorPart(part);
    // A method selector parameter goes through the same declarator check as a variable, with null
    // as the third argument.
    myDeclaratorChecker.checkDeclarator(part.getType(), part, null, part.getLocalSymbol());
  }

  @Override
  public void visitAssignmentExpression(OCAssignmentExpression expression) {
    super.visitAssignmentExpression(expression);

    // If the operator resolves to a user-defined overload, that overload's signature governs the
    // operands, so the built-in applicability check runs only when nothing resolves; the visitors
    // below follow the same pattern.
    PsiReference reference = expression.getReference();
    if (!(reference instanceof OCOperatorReference) ||
        ((OCOperatorReference)reference).resolveToSymbols().size() == 0) {
      myOperatorsChecker.checkBinaryOperatorApplicable(expression.getReceiverExpression(),
                                                       expression.getSourceExpression(),
                                                       expression.getOperationSign(),
                                                       expression);
    }
  }

  @Override
  public void visitBinaryExpression(OCBinaryExpression expression) {
    super.visitBinaryExpression(expression);

    PsiReference reference = expression.getReference();
    if (!(reference instanceof OCOperatorReference) ||
        ((OCOperatorReference)reference).resolveToSymbols().size() == 0) {
      myOperatorsChecker.checkBinaryOperatorApplicable(expression.getLeft(), expression.getRight(), expression.getOperationSign(),
                                                       expression);
    }
  }

  @Override
  public void visitUnaryExpression(OCUnaryExpression expression) {
    super.visitUnaryExpression(expression);

    PsiReference reference = expression.getReference();
    if (!(reference instanceof OCOperatorReference) ||
        ((OCOperatorReference)reference).resolveToSymbols().size() == 0) {
      myOperatorsChecker.checkUnaryOperatorApplicable(expression.getOperand(), expression.getOperationSign(), expression);
    }
  }

  @Override
  public void visitPrefixExpression(OCPrefixExpression expression) {
    super.visitPrefixExpression(expression);

    PsiReference reference = expression.getReference();
    if (!(reference instanceof OCOperatorReference) ||
        ((OCOperatorReference)reference).resolveToSymbols().size() == 0) {
      myOperatorsChecker.checkUnaryOperatorApplicable(expression.getOperand(), expression.getOperationSign(), expression);
    }
  }

  @Override
  public void visitPostfixExpression(OCPostfixExpression expression) {
    super.visitPostfixExpression(expression);

    PsiReference reference = expression.getReference();
    if (!(reference instanceof OCOperatorReference) ||
        ((OCOperatorReference)reference).resolveToSymbols().size() == 0) {
      myOperatorsChecker.checkUnaryOperatorApplicable(expression.getOperand(), expression.getOperationSign(), expression);
    }
  }

  @Override
  public void visitLiteralExpression(OCLiteralExpression expression) {
    super.visitLiteralExpression(expression);
    // The first child token is read before the version check; the loop below then walks every
    // child token in order.
    ASTNode child = expression.getNode().getFirstChildNode();
    // Before Clang 4, object literals whose pointer type names NSNumber, NSArray or NSDictionary
    // (for example @42, @[x] or @{k: v}) are errors. They are created on the holder directly,
    // after a null check.
    if (!OCCompilerSettings.isClang4OrHigher(expression.getProject())) {
      OCType type = expression.getResolvedType();
      if (type instanceof OCPointerType) {
        String typeName = ((OCPointerType)type).getRefType().getName();
        if (("NSNumber".equals(typeName) || "NSArray".equals(typeName) || "NSDictionary".equals(typeName)) && myHolder != null) {
          myHolder.createErrorAnnotation(expression, typeName + " literals are not supported by the compiler");
        }
      }
    }
    while (child != null) {
      IElementType type = child.getElementType();
      if (type == OCTokenTypes.STRING_LITERAL) {
        String text = child.getText();
        // A string token that starts with a double quote but does not end with one is
        // unterminated, and the mark is drawn after the end of the line. A token made of a single
        // quote character both starts and ends with it, so it is not flagged.
        if (text.startsWith("\"") && !text.endsWith("\"") && myHolder != null) {
          myHolder.createErrorAnnotation(child, "Unterminated string literal").setAfterEndOfLine(true);
        }
      }
      else if (type == OCTokenTypes.WRONG_INTEGER_LITERAL) {
        addErrorAnnotation(child.getPsi(), "Invalid suffix on integer constant");
      }
      else if (type == OCTokenTypes.WRONG_FLOAT_LITERAL) {
        addErrorAnnotation(child.getPsi(), "Invalid suffix on floating constant");
      }
      child = child.getTreeNext();
    }
  }

  @Override
  public void visitArrayLiteral(OCNSArrayLiteral literal) {
    super.visitArrayLiteral(literal);

    // Each element of the array literal is checked as an assignment to an id pointer, so a
    // non-object element such as a plain int is tested against id.
    for (OCExpression expression : literal.getElements()) {
      checkAssignment(expression, expression, OCIdType.pointerToID(literal.getProject()), expression.getResolvedType(), "");
    }
  }

  @Override
  public void visitDictionaryLiteral(OCNSDictionaryLiteral literal) {
    super.visitDictionaryLiteral(literal);

    // Dictionary literal elements get the same id-pointer assignment check as array elements.
    for (OCExpression expression : literal.getElements()) {
      checkAssignment(expression, expression, OCIdType.pointerToID(literal.getProject()), expression.getResolvedType(), "");
    }
  }

  @Override
  public void visitCastExpression(OCCastExpression expression) {
    super.visitCastExpression(expression);
    myOperatorsChecker.checkCastExperssion(expression);
  }

  @Override
  public void visitArraySelectionExpression(OCArraySelectionExpression expression) {
    super.visitArraySelectionExpression(expression);

    OCExpression arrayExpr = expression.getArrayExpression();
    OCExpression indexExpr = expression.getIndexExpression();
    // A subscript with no index expression, as in unfinished code, is skipped.
    if (indexExpr == null) return;
    OCType arrayType = arrayExpr.getResolvedType();
    OCType indexType = indexExpr.getResolvedType();

    PsiReference reference = expression.getReference();
    // When the subscript resolves to an Objective-C method, the index must fit the parameter of
    // the last selector part. When the subscript is also the target of an assignment, the stored
    // value must fit the first part's parameter. For dict[key] = obj resolved to
    // setObject:forKeyedSubscript:, obj is checked against the first parameter and key against the
    // last.
    if (reference instanceof OCOperatorReference && ((OCOperatorReference)reference).resolveToSymbols().size() != 0) {
      OCSymbol operator = ((OCOperatorReference)reference).resolveToSymbols().get(0);
      if (operator instanceof OCMethodSymbol) {
        List<OCMethodSymbol.SelectorPartSymbol> selectors = ((OCMethodSymbol)operator).getSelectors();
        OCType indexRequiredType = selectors.get(selectors.size() - 1).getParameter().getType().resolve(expression.getContainingFile());
        checkAssignment(indexExpr, indexExpr, indexRequiredType, indexType, "Index type mismatch: ");

        // Going up to the outermost parentheses lets (a[i]) = x count as an assignment target too.
        OCExpression parentExpr = OCParenthesesUtils.topmostParenthesized(expression);
        if (parentExpr.getParent() instanceof OCAssignmentExpression &&
            ((OCAssignmentExpression)parentExpr.getParent()).getReceiverExpression() == parentExpr) {
          OCExpression sourceExpr = ((OCAssignmentExpression)parentExpr.getParent()).getSourceExpression();
          OCType sourceRequiredType = selectors.get(0).getParameter().getType().resolve(expression.getContainingFile());
          if (sourceExpr != null) {
            checkAssignment(sourceExpr, sourceExpr, sourceRequiredType, sourceExpr.getResolvedType(), "");
          }
        }
      }
    }
    else {
      // A C++ reference to an array or pointer is checked by its referenced type.
      if (arrayType instanceof OCCppReferenceType) arrayType = ((OCCppReferenceType)arrayType).getRefType();

      // For an object pointer under Clang 4 or higher, a non-null accessor name from
      // getArraySubscriptAccessorName is reported as a message the type doesn't respond to; a null
      // name leads to the index-type error instead.
      if (arrayType.isPointerToObject() && OCCompilerSettings.isClang4OrHigher(expression.getProject())) {
        ReadWriteAccessDetector.Access accessType = new OCReadWriteAccessDetector().getExpressionAccess(expression);
        String accessorName = expression.getArraySubscriptAccessorName(indexType, accessType);
        if (accessorName != null) {
          String message = "Type '" + arrayType.getName(expression) + "' doesn't respond to '-" + accessorName + "'";
          Annotation annotation = addErrorAnnotation(expression.getArrayExpression(), OCInspections.UnresolvedMessage.class, message);

          OCClassSymbol parentClass = ((OCObjectType)arrayType.getTerminalType()).getClassSymbol();
          String signature = expression.getArraySubscriptMethodSignature(indexType, accessType);
          // The create-method fix declares the accessor with an id return for reads and a void
          // return for writes, on the class of the pointed-to object type.
          OCType returnType = accessType == ReadWriteAccessDetector.Access.Read ? OCIdType.pointerToID(expression.getProject()) : OCVoidType.INSTANCE;
          registerQuickFix(annotation, new OCCreateNewDefinitionIntentionAction(expression, parentClass, "-" + accessorName, signature, returnType, null));

          // Writing through an NSArray * or NSDictionary * also offers to retype the variable as
          // the mutable class. This happens only when the assigned-to symbol's type equals the
          // subscripted type exactly, so casts and other expressions get no such fix.
          if (arrayType.getName().equals("NSArray *") && accessorName.equals("setObject:atIndexedSubscript:")) {
            OCSymbol symbol = OCLValueVisitor.getSymbol(arrayExpr);
            if (symbol != null && symbol.getResolvedType().equals(arrayType)) {
              OCPointerType newType = OCPointerType.to(OCReferenceType.resolvedFromText("NSMutableArray", arrayExpr.getContainingFile()));
              registerQuickFix(annotation, new OCChangeTypeIntentionAction(symbol, newType));
            }
          }
          else if (arrayType.getName().equals("NSDictionary *") && accessorName.equals("setObject:forKeyedSubscript:")) {
            OCSymbol symbol = OCLValueVisitor.getSymbol(arrayExpr);
            if (symbol != null && symbol.getResolvedType().equals(arrayType)) {
              OCPointerType newType = OCPointerType.to(OCReferenceType.resolvedFromText("NSMutableDictionary", arrayExpr.getContainingFile()));
              registerQuickFix(annotation, new OCChangeTypeIntentionAction(symbol, newType));
            }
          }
        }
        else {
          addErrorAnnotation(indexExpr, OCInspections.ArrayIssues.class, "Index expression must be an integer or an object pointer");
        }
      }
      else if (!arrayType.isUnknownOrMagic() && !(arrayType instanceof OCPointerType)) {
        addErrorAnnotation(expression.getArrayExpression(), OCInspections.ArrayIssues.class, "Subscripted value is not an array");
        if (reference instanceof OCOperatorReference) ((OCOperatorReference)reference).resolveToSymbols();
      }
      else if (!indexType.isUnknownOrMagic() && !(indexType instanceof OCReferenceType) && !indexType.isIntegerCompatible()) {
        Annotation annotation = addErrorAnnotation(expression.getIndexExpression(), OCInspections.ArrayIssues.class,
                                                   "Array index is not integer");
        registerQuickFix(annotation, OCChangeTypeIntentionAction.getAction(expression.getIndexExpression(), OCIntType.CHAR));
      }
    }
  }

  @Override
  public void visitCallExpression(OCCallExpression expression) {
    super.visitCallExpression(expression);

    PsiReference reference = expression.getReference();
    // The call checks run only when no overloaded call operator resolves.
    if (!(reference instanceof OCOperatorReference) ||
        ((OCOperatorReference)reference).resolveToSymbols().size() == 0) {
      myOperatorsChecker.checkCallExpression(expression);
    }
  }

  @Override
  public void visitMacroCall(OCMacroCall macroCall) {
    super.visitMacroCall(macroCall);
    myOperatorsChecker.checkMacroCall(macroCall);
  }

  @Override
  public void visitSendMessageExpression(OCSendMessageExpression expression) {
    super.visitSendMessageExpression(expression);
    myOperatorsChecker.checkSendMessageExpression(expression);
  }

  @Override
  public void visitSelectorExpression(OCSelectorExpression expression) {
    super.visitSelectorExpression(expression);

    // Each method the selector resolves to is marked used in the file. Under ARC the first one
    // forbidden by ARC raises an error and ends the loop, so methods after it are not marked.
    for (OCMethodSymbol method : expression.getReference().resolveToSymbols()) {
      expression.getContainingOCFile().markSymbolAsUsed(method);

      if (OCCompilerSettings.isArcEnabled(expression.getContainingFile()) && method.isForbiddenByARC()) {
        addErrorAnnotation(expression, OCInspections.ARCIssues.class,
                           "Selector '" + expression.getSelector() + "' is forbidden in ARC");
        return;
      }
    }
  }

  @Override
  public void visitConditionalExpression(OCConditionalExpression expression) {
    super.visitConditionalExpression(expression);

    // The ?: condition must be scalar or convertible to scalar; unknown types are not reported.
    OCType type = expression.getCondition().getResolvedType();
    if (!type.isUnknown()) {
      if (!type.isScalarOrConvertibleToScalar(expression)) {
        addErrorAnnotation(expression.getCondition(),
                           OCInspections.ScalarTypeRequired.class,
                           "Type '" + type.getName(expression) + "' used in '?:' operator condition is not scalar");
      }
    }

    OCExpression lExpr = expression.getPositiveExpression();
    OCExpression rExpr = expression.getNegativeExpression();
    // Both branches are unwrapped from C++ references and checked as assignments to the
    // expression's common type, with a shared message naming both types.
    if (lExpr != null && rExpr != null) {
      OCType lType = lExpr.getResolvedType();
      if (lType instanceof OCCppReferenceType) lType = ((OCCppReferenceType)lType).getRefType();
      OCType rType = rExpr.getResolvedType();
      if (rType instanceof OCCppReferenceType) rType = ((OCCppReferenceType)rType).getRefType();
      OCType commonType = expression.getResolvedType();
      if (commonType instanceof OCCppReferenceType) commonType = ((OCCppReferenceType)commonType).getRefType();

      String lTypeName = lType.getName(expression);
      String rTypeName = rType.getName(expression);
      String message = "Types '" + lTypeName + "' and '" + rTypeName + "' are not compatible";
      // Before Clang 3 an extra warning is placed on both branches when both checkAssignment calls
      // return null, at least one side is a pointer that is not integer-compatible, and neither
      // side's type equals the common type.
      if (checkAssignment(lExpr, lExpr, commonType, lType, message) == null
          && checkAssignment(rExpr, rExpr, commonType, rType, message) == null
          && (lType.isPointerCompatible() && !lType.isIntegerCompatible() || rType.isPointerCompatible() && !rType.isIntegerCompatible())
          && !lType.equals(commonType) && !rType.equals(commonType)
          && !OCCompilerSettings.isClang3OrHigher(expression.getProject())) {
        message = "Pointer types '" + lTypeName + "' and '" + rTypeName + "' used in '?:' operator are not compatible";
        addWarningAnnotations(Arrays.asList(lExpr, rExpr),
                              OCInspections.ConditionalExpressionMismatch.class,
                              message);
      }
    }
  }

  @Override
  public void visitQualifiedExpression(OCQualifiedExpression expression) {
    super.visitQualifiedExpression(expression);
    myOperatorsChecker.checkQualifiedExpression(expression);
  }

  @Override
  public void visitPropertyAttributesList(OCPropertyAttributesList attributes) {
    super.visitPropertyAttributesList(attributes);

    // Holds the attributes already seen in this list, so each later attribute is compared with the
    // earlier ones only.
    Set<OCPropertySymbol.PropertyAttribute> processedAttrs = new HashSet<OCPropertySymbol.PropertyAttribute>();
    for (OCPropertyAttribute attributeNode : attributes.getAttributes()) {
      String name = attributeNode.getName();
      // Attribute nodes without a name are skipped entirely, with no checks and no fix.
      if (name == null) continue;

      Annotation annotation = null;
      OCPropertySymbol.PropertyAttribute attribute = OCPropertySymbol.parseAttribute(name);

      if (attribute != null) {
        // Every earlier attribute is compared. The same attribute gives a duplicate warning, and
        // one from the same group gives a mutual-exclusion error. With several matches, the
        // variable keeps the last annotation.
        for (OCPropertySymbol.PropertyAttribute processedAttr : processedAttrs) {
          if (processedAttr == attribute) {
            annotation = addWarningAnnotation(attributeNode.getNameIdentifier(), OCInspections.DuplicateAttribute.class,
                                              "Attribute '" + name + "' was already declared");
          }
          else if (processedAttr.getGroup() == attribute.getGroup()) {
            annotation = addErrorAnnotation(attributeNode.getNameIdentifier(),
                                            "Attributes '" + StringUtil.toLowerCase(processedAttr.name()) + "' and '" + name + "' are mutually exclusive");
          }
        }

        // At most one branch of this else-if chain applies per attribute. Attributes newer than
        // LLVM 3.0 on an older compiler come first: strong gets a fix to use retain, and weak a
        // fix to use assign.
        if (OCPropertySymbol.PROPERTY_ATTRIBUTES_AFTER_LLVM_30.contains(attribute)
            && !OCCompilerSettings.isClang3OrHigher(attributes.getProject())) {
          annotation = addErrorAnnotation(attributeNode.getNameIdentifier(), "Attribute '" + name + "' is not supported by the compiler");
          if (attribute == OCPropertySymbol.PropertyAttribute.STRONG) {
            // The parent of the attribute list is cast to a property, so this fix assumes the list
            // sits directly in a property.
            registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction((OCProperty)attributes.getParent(), attribute,
                                                                                      OCPropertySymbol.PropertyAttribute.RETAIN));
          }
          else if (attribute == OCPropertySymbol.PropertyAttribute.WEAK) {
            registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction((OCProperty)attributes.getParent(), attribute,
                                                                                      OCPropertySymbol.PropertyAttribute.ASSIGN));
          }
        }
        else if (OCPropertySymbol.PROPERTY_ATTRIBUTES_WITH_VALUE.contains(attribute) && attributeNode.getValue() == null) {
          addErrorAnnotation(attributeNode.getNameIdentifier(), "Attribute '" + name + "' requires a value");
        }
        else if (!OCPropertySymbol.PROPERTY_ATTRIBUTES_WITH_VALUE.contains(attribute) && attributeNode.getValue() != null) {
          addErrorAnnotation(attributeNode.getNameIdentifier(), "Attribute '" + name + "' mustn't have a value");
        }
        else if (OCPropertySymbol.PROPERTY_ATTRIBUTES_FOR_OBJECT.contains(attribute)
                 && attributeNode.getParent().getParent() instanceof OCProperty) {
          OCProperty property = (OCProperty)(attributeNode.getParent().getParent());
          OCDeclaration declaration = property.getDeclaration();
          if (declaration != null) {
            List<OCDeclarator> declarators = declaration.getDeclarators();
            if (!declarators.isEmpty()) {
              OCDeclarator declarator = declarators.get(0);
              OCType type = declarator.getResolvedType();
              OCSymbol symbol = declarator.getSymbol();
              if (declarators.size() > 0 && !type.isPointerToObjectCompatible()
                  && (symbol == null || !symbol.hasAttribute("NSObject"))) {
                String message = "Attribute '" + name + "' requires the property of object type instead of '"
                                 + type.getName(attributes) + "'";
                addErrorAnnotation(attributeNode.getNameIdentifier(), message);
              }
            }
          }
        }
        // Recorded after the checks so an attribute is never compared with itself; unknown
        // attributes are never recorded.
        processedAttrs.add(attribute);
      }
      else {
        annotation = addErrorAnnotation(attributeNode.getNameIdentifier(), "Unknown attribute '" + name + "'");
      }

      // getter must not have a colon. Under Clang 3 or higher, setter must have one; the error for
      // a missing colon is placed on the value element.
      if (attributeNode.getColon() != null) {
        if ("getter".equals(name)) {
          addErrorAnnotation(attributeNode.getColon(), "Colon is only allowed for 'setter' attribute");
        }
      }
      else {
        if ("setter".equals(name) && OCCompilerSettings.isClang3OrHigher(attributeNode.getProject())) {
          addErrorAnnotation(attributeNode.getValueElement(), "Colon is required for 'setter' attribute");
        }
      }
      // Only the duplicate, exclusive, unsupported and unknown cases set this annotation, and each
      // of them gets a fix that removes the attribute.
      if (annotation != null) {
        registerQuickFix(annotation, new OCRemoveElementsIntentionAction(attributeNode, "Remove the attribute"));
      }
    }
  }

  @Override
  public void visitQualifiedDesignator(OCQualifiedDesignator designator) {
    // Checks designators of the form [i] = v and [i ... j] = v inside an initializer. A null value
    // from evaluate, meaning a non-constant index, skips that bound.
    if (designator.getArrayStartIndexer() != null) {
      OCType parent = designator.getParentType();
      if (parent instanceof OCArrayType) {
        int length = ((OCArrayType)parent).getLength();

        Integer index = OCExpressionEvaluator.evaluate(designator.getArrayStartIndexer());
        // A negative length skips the upper bound, while a negative index always fails. For int
        // a[3] = {[3] = 1}, the length is 3 and the index is 3, and 3 >= 3 gives the error.
        if (index != null && (index < 0 || length >= 0 && index >= length)) {
          addErrorAnnotation(designator, OCInspections.ArrayIssues.class,
                             "Array index in initializer exceeds array bounds");
        }

        OCExpression arrayStopIndexer = designator.getArrayStopIndexer();
        if (arrayStopIndexer != null) {
          Integer stopIndex = OCExpressionEvaluator.evaluate(arrayStopIndexer);
          // The stop index is tested against the same bounds first. Only an in-bounds range with
          // start greater than stop, as in [2 ... 1], is reported as empty.
          if (stopIndex != null && (stopIndex < 0 || length >= 0 && stopIndex >= length)) {
            addErrorAnnotation(designator, OCInspections.ArrayIssues.class,
                               "Array index in initializer exceeds array bounds");
          }
          else if (index != null && stopIndex != null && index > stopIndex) {
            addErrorAnnotation(designator, OCInspections.ArrayIssues.class,
                               "Empty index range in initializer");
          }
        }
      }
      else {
        addErrorAnnotation(designator, OCInspections.ArrayIssues.class,
                           "Subscripted value is not an array");
      }
    }
  }

  @Override
  public void visitSynthesizeProperty(OCSynthesizeProperty property) {
    super.visitSynthesizeProperty(property);
    myImplementationChecker.checkSynthesize(property);
  }

  @Override
  public void visitProtocolExpression(OCProtocolExpression expression) {
    super.visitProtocolExpression(expression);

    OCTypeElement typeElement = expression.getTypeElement();
    if (typeElement != null) {
      OCType type = typeElement.getType().resolve(expression.getContainingFile());

      // @protocol(X) must name an object type; unknown types are not reported.
      if (!(type instanceof OCObjectType) && !type.isUnknown()) {
        addErrorAnnotation(typeElement, "'" + type.getName(expression) + "' isn't a protocol");
      }
    }
  }

  @Override
  public void visitOCFile(OCFile file) {
    super.visitOCFile(file);

    // Headers are skipped, so undefined-class and unused-import checks run only for non-header
    // files.
    if (file.isHeader()) return;

    Collection<OCImportDirective> imports = file.findImportDirectives();

    // Undefined superclasses and protocols are reported on the import directives first; the import
    // list is then reduced to the unused ones.
    processUndefinedClasses(file, file.getUndefinedClasses(), OCInterfaceSymbol.class);
    processUndefinedClasses(file, file.getUndefinedProtocols(), OCProtocolSymbol.class);

    Set<VirtualFile> usedFiles = new HashSet<VirtualFile>();
    for (Iterator<OCImportDirective> itr = imports.iterator(); itr.hasNext(); ) {
      OCImportDirective directive = itr.next();
      // An import is dropped from the list when it is invalid, belongs to another file, imports a
      // non-Objective-C file, or is the first used import of its file. If one used header is
      // imported twice, the first directive is dropped and the second stays, so it is warned as
      // unused.
      if (OCCodeInsightUtil.isValid(directive) && directive.getContainingFile().equals(file)) {
        PsiFile importedFile = directive.getImportedFile();
        VirtualFile filePath = OCElementUtil.getFilePath(importedFile);
        if (!(importedFile instanceof OCFile)) {
          itr.remove();
        }
        else if (file.isImportUsed(filePath) && !usedFiles.contains(filePath)) {
          itr.remove();
          usedFiles.add(filePath);
        }
      }
      else {
        itr.remove();
      }
    }

    // Every directive left in the list is unused. Each gets a removal fix and an optimize fix that
    // receives the whole collection of unused imports.
    for (OCImportDirective directive : imports) {
      Annotation annotation = addWarningAnnotation(directive, OCInspections.UnusedImportStatement.class,
                                                   "Unused import statement", ProblemHighlightType.LIKE_UNUSED_SYMBOL);
      registerQuickFix(annotation, new OCRemoveElementsIntentionAction(directive, "Remove useless import"));
      registerQuickFix(annotation, new OCRemoveElementsIntentionAction(imports, "Optimize imports", "Optimize imports"));
    }
  }

  private void processUndefinedClasses(@NotNull OCFile file,
                                       @NotNull Map<String, Pair<OCSymbol, VirtualFile>> undefinedClasses,
                                       @NotNull Class<? extends OCClassSymbol> symbolClass) {
    // The map is keyed by the missing class or protocol name. Each pair holds the symbol that
    // refers to it and the file whose import directive in this file gets the report; names with no
    // such directive are skipped.
    for (String className : undefinedClasses.keySet()) {
      Pair<OCSymbol, VirtualFile> pair = undefinedClasses.get(className);
      OCImportDirective directive = file.findImportDirective(pair.getSecond());
      if (directive == null) continue;

      Annotation annotation = null;
      // A missing superclass is an error and a missing protocol a warning. Any other symbol class
      // gets no annotation, and so no fix.
      if (symbolClass.equals(OCInterfaceSymbol.class)) {
        String message = "Cannot find class '" + className + "', superclass of " + pair.getFirst().getNameWithKindLowercase();
        annotation = addErrorAnnotation(directive, OCInspections.CannotResolve.class, message);
      }
      else if (symbolClass.equals(OCProtocolSymbol.class)) {
        String message = "Cannot find protocol '" + className + "', conformed by " + pair.getFirst().getNameWithKindLowercase();
        annotation = addWarningAnnotation(directive, OCInspections.NotVisibleClass.class, message);
      }

      // If a definition exists in the project, the fix imports the file that defines it.
      OCClassSymbol definition = OCSymbol.findSymbolDefinition(className, symbolClass, file.getProject(), file.getVirtualFile());
      if (definition != null && annotation != null) {
        registerQuickFix(annotation, new OCImportSymbolFix(directive, definition));
      }
    }
  }

  @Override
  public void visitCallable(OCCallable callable) {
    super.visitCallable(callable);

    // Blocks and lambdas nested in another callable are skipped; every other callable gets its own
    // analyzer.
    if ((callable instanceof OCBlockExpression || callable instanceof OCLambdaExpression) &&
        PsiTreeUtil.getContextOfType(callable, OCCallable.class) != null) {
      return;
    }

    OCDataFlowAnalyzer analyzer = new OCDataFlowAnalyzer(callable, this, null);

    // The control flow graph has to be built before analyze runs on it; the analyzer is given this
    // annotator as its second argument.
    analyzer.buildControlFlowGraph();
    analyzer.analyze();
  }

  @Override
  public void visitDirective(OCDirectiveImpl directive) {
    PsiElement token = directive.getHeaderToken();
    IElementType header = token.getNode().getElementType();

    PsiElement nextSibling = token.getNextSibling();
    if (nextSibling != null) {
      IElementType type = nextSibling.getNode().getElementType();
      // Only #error and #warning directives with content are reported, with the content as the
      // message and the range trimmed. For #error  need X the message is "need X", and surrounding
      // whitespace is not underlined.
      if (type == OCTokenTypes.DIRECTIVE_CONTENT) {
        String message = nextSibling.getText().trim();
        TextRange range = OCElementUtil.getTrimmedRange(nextSibling);

        if (header == OCTokenTypes.ERROR_DIRECTIVE) {
          addErrorAnnotation(nextSibling, range, null, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
        }
        else if (header == OCTokenTypes.WARNING_DIRECTIVE) {
          addWarningAnnotation(nextSibling, range, null, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
        }
      }
    }
  }

  @Override
  public void visitAutoReleasePoolStatement(OCAutoReleasePoolStatement stmt) {
    super.visitAutoReleasePoolStatement(stmt);
    // Before Clang 3, @autoreleasepool is an error. The fix replaces the whole statement with the
    // text between the body's braces, so @autoreleasepool { foo(); } becomes " foo(); ".
    if (!OCCompilerSettings.isClang3OrHigher(stmt.getProject())) {
      Annotation annotation = addErrorAnnotation(stmt, OCInspections.ARCIssues.class,
                                                 "@autoreleasepool is not supported by the compiler");
      OCBlockStatement body = stmt.getBody();
      if (body != null) {
        PsiElement openingBrace = body.getOpeningBrace();
        PsiElement closingBrace = body.getClosingBrace();
        if (openingBrace != null && closingBrace != null) {
          int openOffset = openingBrace.getStartOffsetInParent();
          int closeOffset = closingBrace.getStartOffsetInParent();
          // The offsets are relative to the body text. The +1 skips the opening brace, and the
          // order test keeps substring from failing when the braces are out of order.
          if (openOffset < closeOffset) {
            String replacement = body.getText().substring(openOffset + 1, closeOffset);
            OCChangeTextIntentionAction fix = new OCChangeTextIntentionAction(
              stmt.getContainingFile(), stmt.getTextOffset(), stmt.getTextLength(), replacement, "Remove @autoreleasepool");
            registerQuickFix(annotation, fix);
          }
        }
      }
    }
  }

  @Override
  public void visitCppNewExpression(OCCppNewExpression expression) {
    super.visitCppNewExpression(expression);
    OCFile file = expression.getContainingOCFile();
    OCType type = expression.getConstructingType().resolve(file);
    if (type instanceof OCStructType) {
      // Every struct of the constructed type is marked used. An abstract type is reported by the
      // kind and name of the first struct.
      for (OCStructSymbol structSymbol : ((OCStructType)type).getStructs()) {
        file.markSymbolAsUsed(structSymbol);
      }
      if (((OCStructType)type).isAbstract(new OCSymbolReference.Memoization(file))) {
        addErrorAnnotation(expression, "Instantiating the abstract " + ((OCStructType)type).getStructs().get(0).getNameWithKindLowercase());
      }
    }
  }

  @Override
  public void visitNamespaceQualifier(OCCppNamespaceQualifier qualifier) {
    super.visitNamespaceQualifier(qualifier);
    // Only qualifiers inside a reference element are handled: each symbol they resolve to is
    // checked for visibility with no third argument and marked used.
    if (qualifier.getParent() instanceof OCReferenceElement) {
      for (OCSymbol symbol : qualifier.resolveToSymbols(false)) {
        myOperatorsChecker.checkFieldVisibility(symbol, qualifier, null);
        qualifier.getContainingOCFile().markSymbolAsUsed(symbol);
      }
    }
  }

  @Override
  public void visitBoxedExpression(OCBoxedExpression expression) {
    // Boxed expressions such as @(x) need Clang 4 or higher; otherwise the operand must be
    // number-compatible or a pointer to char, so a struct operand is an error.
    if (!OCCompilerSettings.isClang4OrHigher(expression.getProject())) {
      addErrorAnnotation(expression, "Expression literals are not supported by the compiler");
    }
    else {
      OCExpression operand = expression.getOperand();
      if (operand != null) {
        OCType type = operand.getResolvedType();
        if (!type.isNumberCompatible() && !type.isPointerToChar()) {
          addErrorAnnotation(operand, "Type '" + type.getName(operand) + "' is illegal for a boxed expression");
        }
      }
    }
    super.visitBoxedExpression(expression);
  }
}
