/*
 * Checks Objective-C, C and C++ code for type and usage errors in binary and unary operators,
 * casts, function and macro calls, message sends, member accesses, for-in loops, returns and
 * switches. Each problem is reported as an error or warning annotation, which most often carries
 * quick fixes. Every public check takes one PSI node, resolves the types involved, and in most
 * paths returns without a message when a type is unknown or magic. Shared helpers tie the checks
 * together: checkAssignable decides whether a target can be written and reports why not,
 * checkARCPointerTypes enforces lifetime rules under ARC, findTargetMethod chooses the method a
 * message send most likely calls, and checkAssignment compares a value's type with a target type.
 * The class has no fields, and each quick fix is registered on the annotation object returned by
 * the call that added its message.
 */
package com.jetbrains.objc.daemon;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.Annotation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.cidr.actions.intentions.OCDeclareMethodInInterfaceIntentionAction;
import com.jetbrains.cidr.actions.intentions.OCDeclareMethodInPrivateCategoryIntentionAction;
import com.jetbrains.cidr.actions.intentions.OCDeclarePropertyInPrivateCategoryIntentionAction;
import com.jetbrains.cidr.actions.intentions.utils.OCParenthesesUtils;
import com.jetbrains.cidr.actions.quickfixes.OCAddSuperProtocolIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCAddTypeModifierIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeARCAttributeIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeFieldVisibilityIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeFunctionSignatureIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeMethodStaticnessIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangePropertyAttributeIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeTextIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCChangeTypeIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCConvertLiteralIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCConvertTypeIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCCreateMissingSwitchCasesIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCExtractAssignmentIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCImportSymbolFix;
import com.jetbrains.cidr.actions.quickfixes.OCInsertCastIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCMigrateToARCIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCMoveDefinitionIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCRemoveElementsIntentionAction;
import com.jetbrains.cidr.actions.quickfixes.OCRemoveTypeModifierIntentionAction;
import com.jetbrains.objc.inspections.OCInspection;
import com.jetbrains.objc.inspections.OCInspections;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCExpectedTypeUtil;
import com.jetbrains.objc.lang.OCExpressionEvaluator;
import com.jetbrains.objc.lang.OCMacroRange;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.lang.colors.OCHighlightingKeys;
import com.jetbrains.objc.psi.OCArraySelectionExpression;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCBlockExpression;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCCaseStatement;
import com.jetbrains.objc.psi.OCCastExpression;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCConditionalExpression;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarationOrExpression;
import com.jetbrains.objc.psi.OCDeclarationStatement;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCExpressionStatement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCForeachStatement;
import com.jetbrains.objc.psi.OCFunctionDefinition;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCMacroCallArgument;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCQualifiedExpression;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCReturnStatement;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCStatement;
import com.jetbrains.objc.psi.OCSwitchStatement;
import com.jetbrains.objc.psi.OCUnaryExpression;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.ARCAttribute;
import com.jetbrains.objc.psi.types.OCArrayType;
import com.jetbrains.objc.psi.types.OCCppReferenceType;
import com.jetbrains.objc.psi.types.OCEllipsisType;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCRealType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCTollFreeBridges;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCVoidType;
import com.jetbrains.objc.psi.types.visitors.OCArrayToPointerChanger;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCFieldVisibility;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMacroSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCNonStaticOperatorType;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbolWithParent;
import com.jetbrains.objc.symbols.OCTypeGuesser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCOperatorsChecker extends OCAnnotator {
  /**
   * Checks one binary expression; element is the whole expression and anchors the messages. Any
   * null input ends the check silently. There are three paths. Plain '=' gets the assignment
   * checks, the '=' used as a condition warning and the self-assignment warning. Operand pairs
   * that the cascade below accepts outright get nothing. Everything else tries C++ operator
   * overloads and the pointer rules before a generic error is reported.
   */
  public void checkBinaryOperatorApplicable(final OCExpression lOperand, final OCExpression rOperand,
                                            OCElementType operator, final OCExpression element) {
    if (lOperand == null || rOperand == null || operator == null || element == null) return;

    // For '=' and compound assignments the left side must be writable first. checkAssignable has
    // already reported any problem it found when it returns false, so stopping here keeps a type
    // error from piling onto a not-assignable error.
    if (OCTokenTypes.ASSIGNMENT_OPERATIONS.contains(operator)) {
      if (!checkAssignable(lOperand)) return;
    }

    // The guessed form of each resolved type is compared, and a C++ reference T& is replaced by T,
    // so 'int& + int' is checked exactly like 'int + int'.
    OCType lType = lOperand.getResolvedType().getGuessedType();
    if (lType instanceof OCCppReferenceType) lType = ((OCCppReferenceType)lType).getRefType();
    OCType rType = rOperand.getResolvedType().getGuessedType();
    if (rType instanceof OCCppReferenceType) rType = ((OCCppReferenceType)rType).getRefType();

    OCFile containingFile = element.getContainingOCFile();
    // Unknown or magic types end the check without a message, so code whose types could not be
    // resolved is never flagged by the operator rules below.
    if (lType.isUnknownOrMagic() || rType.isUnknownOrMagic()) return;
    // a name the symbol tables do not resolve (a typedef of a file outside the project, as size_t) is not known either
    if (lType instanceof OCReferenceType || rType instanceof OCReferenceType) return;

    if (operator == OCTokenTypes.EQ) {
      final PsiElement parent = element.getParent();
      // '=' is flagged when the place expects a bool and the assignment is not wrapped in
      // parentheses, not itself the value of another assignment, and not a declarator's
      // initializer. Example: 'if (x = 5)' warns, while 'if ((x = 5))' does not, because its
      // parent is a parenthesized expression.
      if (OCIntType.isBool(OCExpectedTypeUtil.getExpectedType(element)) &&
          !(parent instanceof OCParenthesizedExpression) &&
          !(parent instanceof OCAssignmentExpression) &&
          !(parent instanceof OCDeclarator)) {
        Class<? extends OCInspection> inspectionClass = OCInspections.EqualityInConditionalOperator.class;
        String message = "Using '=' in conditional expression";
        // A left side spelled exactly "self", as in 'if (self = [super init])', is reported under
        // its own inspection class with a longer message, so that form can be configured apart
        // from the general case.
        if ("self".equals(lOperand.getText())) {
          inspectionClass = OCInspections.EqualityInConditionalOperatorWithSelf.class;
          message += " with \"self\"";
        }
        Annotation annotation = addWarningAnnotation(element, inspectionClass, message);
        // The first fix replaces the expression's text, macro text included, with the same text in
        // parentheses, starting at the element's text offset. The second fix pulls the assignment
        // out of the condition.
        String text = element.getTextWithMacros();
        registerQuickFix(annotation, new OCChangeTextIntentionAction(containingFile, element.getTextOffset(),
                                                                     text.length(), '(' + text + ')',
                                                                     "Place parentheses around"));
        registerQuickFix(annotation, new OCExtractAssignmentIntentionAction(element, lOperand));
      }

      // Inside a method whose selector starts with the word "init", assigning a compatible value
      // to self is accepted as written. The rest of the '=' checks, including the self-assignment
      // warning, are skipped.
      if (lOperand instanceof OCReferenceExpression &&
          ((OCReferenceExpression) lOperand).getSelfSuperToken() == OCElementTypes.SelfSuperToken.SELF) {
        OCMethod containingMethod = PsiTreeUtil.getParentOfType(element, OCMethod.class);
        if (containingMethod != null &&
            OCElementUtil.startsWithWord(containingMethod.getSelector(), "init") &&
            rType.isCompatible(lType, lOperand)) return;
      }

      // The lvalue visitor walks the left side and records the symbol being written and how many
      // times it was dereferenced.
      OCLValueVisitor lvalueVisitor = new OCLValueVisitor();
      lOperand.accept(lvalueVisitor);

      // Derives the type the written symbol would need: the right type with arrays turned into
      // pointers, wrapped in one pointer level per dereference. Example: for '*p = n' with n an
      // int, one dereference gives 'int *'. For 'q = arr' with arr an 'int[4]', zero dereferences
      // give 'int *'.
      OCType symbolRequiredType = OCPointerType.to(rType.transformType(OCArrayToPointerChanger.INSTANCE),
                                                   lvalueVisitor.getNumOfDereferences());
      checkAssignment(rOperand, element, lType, rType, lvalueVisitor.getSymbol(), symbolRequiredType);

      // Two bare references with the same name make a self-assignment such as 'x = x', which is
      // shown like an unused symbol. The non-empty test keeps two nameless references from
      // counting as a match.
      if (lOperand instanceof OCReferenceExpression && rOperand instanceof OCReferenceExpression) {
        OCReferenceElement refElement1 = ((OCReferenceExpression)lOperand).getReferenceElement();
        OCReferenceElement refElement2 = ((OCReferenceExpression)rOperand).getReferenceElement();
        if (refElement1 != null && refElement2 != null && !refElement1.getName().isEmpty() &&
            refElement1.getName().equals(refElement2.getName())) {

          String message = "Variable '" + refElement1.getName() + "' is assigned to itself";
          addWarningAnnotation(element, OCInspections.UnusedValue.class, message, ProblemHighlightType.LIKE_UNUSED_SYMBOL);
        }
      }
    }
    else if ((OCTokenTypes.ARITHMETIC_OPERATIONS.contains(operator) || OCTokenTypes.LOGIC_OPERATIONS.contains(operator)) &&
             !OCTokenTypes.ONLY_INTEGER_ARITHMETIC_OPERATIONS.contains(operator) &&
             lType.isNumberCompatible() && rType.isNumberCompatible()) {
      //nothing
    }
    else if (OCTokenTypes.LOGIC_OPERATIONS.contains(operator) && lType.isScalarOrConvertibleToScalar(element) &&
             rType.isScalarOrConvertibleToScalar(element)) {
    }
    else if ((OCTokenTypes.BITLOGIC_OPERATIONS.contains(operator) || OCTokenTypes.ONLY_INTEGER_ARITHMETIC_OPERATIONS.contains(operator)) &&
             lType.isIntegerCompatible() && rType.isIntegerCompatible()) {}
    else {
      // an operator that the C++ class of the left operand declares for the right one applies
      if (lType instanceof OCStructType &&
          OCNonStaticOperatorType.resolveBinaryOperator((OCStructType)lType, operator.getName(), rType, containingFile) != null) return;
      // so does a free one (C++) that takes the operands, if one is a class or an enum
      if ((lType instanceof OCStructType || rType instanceof OCStructType) && containingFile.isCpp() &&
          OCNonStaticOperatorType.resolveFreeBinaryOperator(element, operator.getName(), lType, rType) != null) return;
      // Reached only when none of the accepted pairings above matched and no member or free
      // operator overload was found. Those pairings are numeric operands for arithmetic and logic
      // operators outside the integer-only set, scalars for logic operators, and integers for
      // bitwise and integer-only operators. message, once set, is a candidate diagnostic that is
      // still subject to the compatibility test below.
      String message = null;
      // Handles comparisons between two pointer-compatible operands. Pointer against integer is
      // tested first, then two real OCPointerTypes. Any other pointer-compatible pair is accepted
      // by returning. Example: 'p == 5' gives "Comparison between pointer and integer".
      if (OCTokenTypes.COMPARISON_OPERATIONS.contains(operator) && lType.isPointerCompatible() && rType.isPointerCompatible()) {
        if (lType.isIntegerCompatible() || rType.isIntegerCompatible()) {
          message = "Comparison between pointer and integer";
        }
        else if (lType instanceof OCPointerType && rType instanceof OCPointerType) {
          message = "Comparison between distinct pointer types";
        }
        else return;
      }
      else if (operator == OCTokenTypes.EQEQ || operator == OCTokenTypes.EXCLEQ) {
        // A class or struct that can't convert to a scalar can't be compared with '==' or '!='.
        // This is a hard error and nothing else is reported. Otherwise the candidate message names
        // both types.
        if (lType instanceof OCStructType && !lType.isScalarOrConvertibleToScalar(element) ||
            rType instanceof OCStructType && !rType.isScalarOrConvertibleToScalar(element)) {
          addErrorAnnotation(element, "Can't compare structures");
          return;
        }
        message = "Types '" + lType.getName(lOperand) + "' and '" + rType.getName(rOperand) + "' are not compatible";
      }

      if (message != null) {
        // The candidate message is dropped when the right type is compatible with the left one at
        // this place. Otherwise checkAssignment compares the two types and uses the message for
        // what it reports.
        if (rType.isCompatible(lType, lOperand, element)) return;
        checkAssignment(rOperand, element, lType, rType, message);
        return;
      }

      // Pointer arithmetic accepted here: ptr + int, int + ptr, ptr - int, ptr += int, ptr -= int,
      // and ptr - ptr when both pointees are the same after resolving in this file. Example: with
      // 'int *a, *b; char *c;' the forms 'a + 1' and 'a - b' pass, while 'a - c' falls through to
      // the generic error below.
      boolean ptrAndInt = (lType.isPointerCompatible() && rType.isIntegerCompatible());
      boolean intAndPtr = (lType.isIntegerCompatible() && rType.isPointerCompatible());

      if (operator == OCTokenTypes.PLUS &&
          (ptrAndInt || intAndPtr) ||
          operator == OCTokenTypes.MINUS &&
          lType instanceof OCPointerType &&
          rType instanceof OCPointerType &&
          ((OCPointerType)lType).getRefType().equalsAfterResolving(((OCPointerType)rType).getRefType(), element.getContainingFile()) ||
          (operator == OCTokenTypes.MINUS || operator == OCTokenTypes.PLUSEQ || operator == OCTokenTypes.MINUSEQ) &&
          ptrAndInt) {

        // Under ARC, even an accepted pointer arithmetic form is an error when either side is an
        // object pointer. The return follows either way, so no generic error is added.
        if (OCCompilerSettings.isArcEnabled(containingFile) && (lType.isPointerToObjectCompatible() || rType.isPointerToObjectCompatible())) {
          addErrorAnnotation(element, OCInspections.ARCIssues.class, "Object pointer arithmetic is forbidden in ARC");
        }

        return;
      }

      // Any other pair gets the generic error, for example "Binary operator '*' can't be applied
      // to the expressions of type 'char *' and 'int'".
      addErrorAnnotation(element,
                         "Binary operator '" +
                           operator.getName() +
                           "' can't be applied to the expressions of type '" +
                           lType.getName(lOperand) + "' and '" + rType.getName(rOperand) + "'");
    }
  }

  /**
   * Checks one unary operation; operand supplies the type and element receives most of the errors.
   * Unlike the binary check, it uses the resolved type without guessing, after unwrapping a C++
   * reference.
   */
  public void checkUnaryOperatorApplicable(final OCExpression operand, OCElementType operator, PsiElement element) {
    if (operand == null || operator == null || element == null) return;

    OCType type = operand.getResolvedType();

    if (type instanceof OCCppReferenceType) type = ((OCCppReferenceType)type).getRefType();

    OCFile containingFile = operand.getContainingOCFile();

    // '*' is handled before the unknown-type guard because it has its own rule for unknowns. A
    // pointer to an unknown, non-magic type is an error on the operand, and a 'void *' pointee is
    // an error on the whole expression. A known non-pointer type needs a pointer. Every '*' case
    // returns here.
    if (operator == OCTokenTypes.MUL) {
      if (type instanceof OCPointerType) {
        OCType refType = ((OCPointerType)type).getRefType();
        if (refType.isUnknown() && !refType.isMagic()) {
          addErrorAnnotation(operand, OCInspections.CannotResolve.class, "Dereferencing pointer to unknown type");
        }
        else if (refType instanceof OCVoidType) {
          addErrorAnnotation(element, "Dereferencing 'void *' pointer");
        }
        return;
      }
      else if (!type.isUnknownOrMagic()) {
        addErrorAnnotation(element, OCInspections.PointerTypeRequired.class, "Pointer type is required");
      }
      return;
    }

    // For all other operators, unknown, magic or unresolved named types give no message.
    if (type.isUnknownOrMagic() || type instanceof OCReferenceType) {
      return;
    }

    // '++' and '--' first need a writable operand. Under ARC an object pointer gets only the ARC
    // error, because that test comes before the numeric-or-pointer test. Without ARC, any number
    // or OCPointerType passes.
    if (operator == OCTokenTypes.PLUSPLUS || operator == OCTokenTypes.MINUSMINUS) {
      if (!checkAssignable(operand)) return;
      if (OCCompilerSettings.isArcEnabled(containingFile) && type.isPointerToObjectCompatible()) {
        addErrorAnnotation(operand, OCInspections.ARCIssues.class, "Object pointer arithmetic is forbidden in ARC");
      }
      else if (!type.isNumberCompatible() && !(type instanceof OCPointerType)) {
        addErrorAnnotation(operand, OCInspections.IntegerTypeRequired.class,
                           "Expression of type '" + type.getName(operand) + "' is neither numeric nor a pointer");
      }
    }
    else if (operator == OCTokenTypes.PLUS || operator == OCTokenTypes.MINUS) {
      // Unary '+' and '-' take only numeric operands, so a pointer is rejected here although '++'
      // accepts it.
      if (!type.isNumberCompatible()) {
        addErrorAnnotation(operand, OCInspections.IntegerTypeRequired.class,
                           "Expression of type '" + type.getName(operand) + "' is not numeric");
      }
    }
    else if (operator == OCTokenTypes.AND) {
      // Address-of needs an lvalue, and OCLValueVisitor.isLvalue alone decides this; the type is
      // not consulted.
      if (!OCLValueVisitor.isLvalue(operand)) {
        addErrorAnnotation(operand, OCInspections.NotAssignable.class, "Address expression must be lvalue");
      }
    }
    else if (operator == OCTokenTypes.EXCL) {
      // '!' takes scalars and C++ class types that convert to a scalar.
      if (type.isScalar() || type.isCppStructType() && type.isScalarOrConvertibleToScalar(operand)) return;
      else {
        addErrorAnnotation(element, "Unary operator '" + operator.getName() +
                                    "' can't be applied to the expression of type '" + type.getName(operand) + "'");
      }
    }
    else if (operator == OCTokenTypes.TILDE) {
      // '~' needs an integer-compatible operand.
      if (type.isIntegerCompatible()) return;
      else {
        addErrorAnnotation(element, "Unary operator '" + operator.getName() +
                                    "' can't be applied to the expression of type '" + type.getName(operand) + "'");
      }
    }
    else if (operator == OCTokenTypes.__IMAG__KEYWORD || operator == OCTokenTypes.__REAL__KEYWORD) {
      // '__real__' and '__imag__' need an OCRealType operand.
      if (type instanceof OCRealType) return;
      else {
        addErrorAnnotation(element, "Unary operator '" + operator.getName() +
                                    "' can't be applied to the expression of type '" + type.getName(operand) + "'");
      }
    }
    else {
      // Any operator not matched above is reported for every operand type.
      addErrorAnnotation(element, "Unary operator '" + operator.getName() +
                                  "' can't be applied to the expression of type '" + type.getName(operand) + "'");
    }
  }

  /**
   * Checks a C-style cast in stages. Bridge-cast keywords are validated and end the check.
   * Otherwise ARC pointer lifetime and type compatibility are checked. A cast that passes may
   * still be reported as converting between unrelated classes or as redundant.
   */
  public void checkCastExperssion(final OCCastExpression expression) {
    OCExpression operand = expression.getOperand();
    if (operand == null) return;

    // The target type is resolved in this file. The operand's guessed type is used for the bridge
    // and compatibility checks.
    OCType lType = expression.getCastType().resolve(expression.getContainingFile());
    OCType rType = operand.getResolvedType().getGuessedType();

    PsiElement bridgeCastModifier = expression.getBridgeCastModifier();
    String rTypeName = rType.getName(expression);

    if (bridgeCastModifier != null) {
      OCElementType bridgeType = (OCElementType)OCElementUtil.getElementType(bridgeCastModifier);
      String bridgeTypeName = bridgeType.getName();

      // The compiler-support error depends on a project-wide setting and does not stop the checks
      // below. It comes with a fix that deletes the keyword.
      if (!OCCompilerSettings.isClang3OrHigher(expression.getProject())) {
        Annotation annotation = addErrorAnnotation(bridgeCastModifier, OCInspections.BridgeCastIssues.class,
                                                   "'" + bridgeTypeName + "' is not supported by the compiler");
        registerQuickFix(annotation, new OCRemoveElementsIntentionAction(bridgeCastModifier,
                                                                         "Remove '" + bridgeTypeName + "'",
                                                                         "Remove the bridge cast"));
      }

      // Each side is classed as an object pointer, a CF pointer (any OCPointerType that is not
      // object-compatible), or neither. Example: for '(__bridge id)ref' with ref a CF pointer,
      // lIsObjectPtr and rIsCFPtr are true.
      boolean lIsObjectPtr = lType.isPointerToObjectCompatible();
      boolean lIsCFPtr = !lIsObjectPtr && lType instanceof OCPointerType;
      boolean rIsObjectPtr = rType.isPointerToObjectCompatible();
      boolean rIsCFPtr = !rIsObjectPtr && rType instanceof OCPointerType;

      // __bridge_retained needs a CF pointer target and an object pointer operand. The two sides
      // are checked separately, so both errors can appear on one cast.
      if (bridgeType == OCTokenTypes.BRIDGE_RETAINED_KEYWORD) {
        if (!lIsCFPtr) {
          addErrorAnnotation(expression.getTypeElement(), OCInspections.BridgeCastIssues.class,
                             bridgeTypeName + " requires CF pointer type");
        }
        if (!rIsObjectPtr) {
          addErrorAnnotation(expression.getOperand(), OCInspections.BridgeCastIssues.class,
                             bridgeTypeName + " requires object pointer type instead of '" + rTypeName + "'");
        }
      }
      else if (bridgeType == OCTokenTypes.BRIDGE_TRANSFER_KEYWORD) {
        if (!lIsObjectPtr) {
          addErrorAnnotation(expression.getTypeElement(), OCInspections.BridgeCastIssues.class,
                             bridgeTypeName + " requires object pointer type");
        }
        if (!rIsCFPtr) {
          addErrorAnnotation(expression.getOperand(), OCInspections.BridgeCastIssues.class,
                             bridgeTypeName + " requires CF pointer type instead of '" + rTypeName + "'");
        }
      }
      else if (bridgeType == OCTokenTypes.BRIDGE_KEYWORD) {
        // Plain __bridge accepts either direction, object to CF or CF to object, and the second
        // condition is false only for those two pairings. Example: '(__bridge id)obj' with both
        // sides object pointers fails both pairings. Since the target is an object pointer, the
        // message asks for a CF operand.
        if (!lIsObjectPtr && !lIsCFPtr) {
          addErrorAnnotation(expression.getTypeElement(), OCInspections.BridgeCastIssues.class,
                             bridgeTypeName + " requires object or CF pointer type");
        }
        if ((!lIsCFPtr || !rIsObjectPtr) && (!lIsObjectPtr || !rIsCFPtr)) {
          String message = bridgeTypeName + " requires " + (lIsObjectPtr ? "CF" : "object") +
                           " pointer type instead of '" + rTypeName + "'";
          addErrorAnnotation(expression.getOperand(), OCInspections.BridgeCastIssues.class, message);
        }
      }

      // A bridged cast gets none of the checks below.
      return;
    }

    // No symbol is passed, so an ARC lifetime error here comes without fixes, and false ends the
    // check.
    if (!checkARCPointerTypes(lType, expression.getTypeElement(), null)) return;
    // a cast to void takes any expression
    if (lType.isVoid()) return;

    OCType.TypeCheckResult typeCheckResult = lType.checkCompatible(rType, operand, expression);
    String lTypeName = lType.getName(expression);

    // A failed compatibility check is reported on the type in the cast. It gets a fix that changes
    // the operand's type, plus any fixes the check result carries.
    if (typeCheckResult.getState() == OCType.TypeCheckState.ERROR) {
      String message = "Expression of type '" + rTypeName + "' can't be casted to type '" + lTypeName + "': " + typeCheckResult.getMessage();
      Annotation annotation = addErrorAnnotation(expression.getTypeElement(), typeCheckResult.getInspectionClass(), message);
      registerQuickFix(annotation, OCChangeTypeIntentionAction.getAction(operand, lType));
      IntentionAction[] quickFixes = typeCheckResult.getQuickFixes();
      if (quickFixes != null) {
        for (IntentionAction fix : quickFixes) {
          registerQuickFix(annotation, fix);
        }
      }
      return;
    }

    // Two object pointers whose classes are unrelated in both directions get a warning, while
    // upcasts and downcasts pass. Example: casting an 'NSString *' to 'NSArray *' warns, and
    // casting it to 'NSObject *' does not.
    if (lType.isPointerToObject() && rType.isPointerToObject()) {
      OCObjectType lObjectType = (OCObjectType)lType.getTerminalType();
      OCObjectType rObjectType = (OCObjectType)rType.getTerminalType();
      if (!lObjectType.isAncestorOf(rObjectType) && !rObjectType.isAncestorOf(lObjectType)) {
        String message = "Casting expression of type '" + rTypeName + "' to incompatible type '" + lTypeName + "'";
        addWarningAnnotation(expression.getTypeElement(), OCInspections.IncompatiblePointers.class, message);
        return;
      }
    }

    // Redundancy is judged only when neither type is written through a typedef name and the
    // operand is not a literal, so such casts are never called redundant.
    if (lType.getAliasName() == null && rType.getAliasName() == null &&
        !(operand instanceof OCLiteralExpression)) {
      // From here on, the operand's resolved type is used without guessing, so redundancy is
      // judged on the declared type.
      rType = operand.getResolvedType();
      // A cast from id is never called redundant unless the target is a plain id without
      // protocols. Example: '(NSString *)someId' is skipped, while '(id)someId' is examined.
      if (!rType.isPointerToID() || lType.isPointerToID() &&
                                    ((OCObjectType)lType.getTerminalType()).getAllProtocols().isEmpty()) {

        Annotation annotation = null;
        // A cast to a specific class pointer that the type check already rates OK is redundant,
        // unless the operand is a 'void *'. Example: '(NSObject *)str' with str an 'NSString *'
        // warns. Outside this case, only a cast to exactly the operand's own type is redundant.
        if (lType.isPointerToObject() &&
            !lType.isPointerToID() &&
            typeCheckResult.getState() == OCType.TypeCheckState.OK &&
            (!(rType instanceof OCPointerType) || !(((OCPointerType)rType).getRefType() instanceof OCVoidType))) {

          String message = "Casting expression of type '" + rTypeName + "' to '" + lTypeName + "' is redundant";
          annotation = addWarningAnnotation(expression.getTypeElement(), OCInspections.RedundantCast.class,
                                            message, ProblemHighlightType.LIKE_UNUSED_SYMBOL);
        }
        else if (lType.equals(rType)) {
          String message = "Casting expression to '" + lTypeName + "' is redundant";
          annotation = addWarningAnnotation(expression.getTypeElement(), OCInspections.RedundantCast.class,
                                            message, ProblemHighlightType.LIKE_UNUSED_SYMBOL);
        }
        if (annotation != null) {
          registerQuickFix(annotation, new OCRemoveElementsIntentionAction(expression.getTypeElement(), "Remove redundant cast"));
        }
      }
    }
  }

  /**
   * Returns false after reporting when ARC is on and lType is a pointer to an object pointer whose
   * inner pointer has no explicit ARC lifetime. It returns true in all other cases, including a
   * null element or ARC off. symbol, when given, receives the quick fixes, and a parameter symbol
   * is exempt.
   */
  public boolean checkARCPointerTypes(@Nullable OCType lType, @Nullable PsiElement element, @Nullable OCSymbol symbol) {
    if (element == null || !OCCompilerSettings.isArcEnabled(element.getContainingFile())) return true;

    if (lType instanceof OCPointerType && lType.getTerminalType() instanceof OCObjectType) {
      OCPointerType pointerType = (OCPointerType)lType;
      // The loop peels outer pointer levels until pointerType is the level directly above the
      // object pointer, counting the peeled levels. Example: for 'NSObject ***' one level is
      // peeled, numOfExtraRefs is 1, and pointerType is 'NSObject **'. wasNotArray is set when a
      // peeled level is a real pointer rather than an array.
      int numOfExtraRefs = 0;
      boolean wasNotArray = false;

      while (pointerType.getRefType() instanceof OCPointerType &&
             ((OCPointerType)pointerType.getRefType()).getRefType() instanceof OCPointerType) {
        if (!(pointerType instanceof OCArrayType)) wasNotArray = true;
        pointerType = (OCPointerType)pointerType.getRefType();
        numOfExtraRefs++;
      }

      // An array of object pointers such as 'NSString *arr[3]' is exempt unless an outer level is
      // a real pointer. A const pointee, an explicit ARC attribute on the inner pointer, or a
      // parameter symbol also exempt it. A local 'NSString **p' is reported.
      if ((!(pointerType instanceof OCArrayType) || wasNotArray) &&
          pointerType.getRefType() instanceof OCPointerType &&
          !(pointerType.isPointerToConst()) &&
          ((OCPointerType)pointerType.getRefType()).getARCAttribute() == null &&
          (symbol == null || symbol.getKind() != OCSymbolKind.PARAMETER)) {
        Annotation annotation = addErrorAnnotation(element, OCInspections.ARCIssues.class,
                                                   "Pointer to non-const type '" + lType.getName(element) + "' with no explicit lifetime");
        if (symbol != null) {
          // One fix makes the inner object pointer const and rebuilds the extra levels. The others
          // set an ARC attribute on the symbol, one fix per ARCAttribute value.
          registerQuickFix(annotation, new OCChangeTypeIntentionAction(symbol,
                                                                       OCPointerType.to(OCPointerType.to(pointerType.getRefType().cloneWithConstModifier(), null),
                                                                                        numOfExtraRefs)));
          for (ARCAttribute attribute : ARCAttribute.values()) {
            registerQuickFix(annotation, new OCChangeARCAttributeIntentionAction(symbol, attribute));
          }
        }
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true when expression can be written to or is null. When it returns false, a
   * not-assignable error has usually been added. The exceptions are a magic type, which returns
   * false silently, and a readonly setter call, which returns false after a warning from
   * checkReadonlyAccess.
   */
  private boolean checkAssignable(@Nullable OCExpression expression) {
    if (expression == null) return true;

    // The type is read before parentheses and casts are stripped, so the const-reference test
    // below sees the type of the expression as written.
    OCType resolvedType = expression.getResolvedType();
    expression = OCParenthesesUtils.diveIntoParenthesesAndCasts(expression);

    if (resolvedType.isMagic()) return false;

    // In C++ a conditional expression is writable when both branches are. Example: for '(c ? a :
    // b) = 1', a is checked first, and b is checked only when a passes; each reports its own
    // error.
    if (expression instanceof OCConditionalExpression && expression.getContainingOCFile().isCpp()) {
      return checkAssignable(((OCConditionalExpression)expression).getPositiveExpression()) &&
             checkAssignable(((OCConditionalExpression)expression).getNegativeExpression());
    }

    OCLValueVisitor visitor = new OCLValueVisitor();
    expression.accept(visitor);

    OCSymbol symbol = visitor.getSymbol();
    // This applies to a non-mutable struct field reached through qualification. With '.', the
    // object must itself be writable, checked recursively, so 's.f = 1' on a const s is reported
    // at s. With '->', a pointer to const is reported at the qualifier. A mutable field skips both
    // tests.
    if (symbol != null && symbol instanceof OCDeclaratorSymbol &&
        symbol.getKind() == OCSymbolKind.STRUCT_FIELD &&
        expression instanceof OCQualifiedExpression &&
        !((OCDeclaratorSymbol)symbol).isMutable()) {
      OCQualifiedExpression qualifiedExpression = (OCQualifiedExpression)expression;

      if (qualifiedExpression.getQualifyingTokenKind() == OCTokenTypes.DOT) {
        if (!checkAssignable(qualifiedExpression.getQualifier())) return false;
      }
      else {
        OCType qualifierType = qualifiedExpression.getQualifier().getResolvedType();
        if (qualifierType instanceof OCPointerType && ((OCPointerType)qualifierType).isPointerToConst()) {
          addErrorAnnotation(qualifiedExpression.getQualifier(), OCInspections.NotAssignable.class, "Expression is not assignable");
          return false;
        }
      }
    }

    // Each branch below may set isAssignable, replace the message and supply fixes. The test for
    // dereferencing a const pointer, after the branches, can still turn a true result into false.
    boolean isAssignable = false;
    List<IntentionAction> quickfixes = null;
    String message = "Expression is not assignable";

    // Any dereference on the written path, as in '*p' or 'p[i]', makes the target writable without
    // looking at the symbol.
    if (visitor.getNumOfDereferences() > 0) {
      isAssignable = true;
    }
    else if (symbol instanceof OCPropertySymbol) {
      // A property is writable unless it is readonly and no class extension seen from here
      // redeclares it readwrite. The fixes are built for every property but are attached only when
      // the result is false. The private-category fix is added only when the code sits in an
      // implementation whose interface owns the property.
      isAssignable = !((OCPropertySymbol)symbol).isReadonly() || isRedeclaredReadwrite((OCPropertySymbol)symbol, expression);
      quickfixes = new ArrayList<IntentionAction>(2);
      quickfixes.add(new OCChangePropertyAttributeIntentionAction((OCPropertySymbol)symbol, OCPropertySymbol.PropertyAttribute.READONLY, null, null));
      OCClassDeclaration containingClass = (OCClassDeclaration)PsiTreeUtil.getContextOfType(expression, OCImplementation.class);
      if (containingClass != null) {
        OCClassSymbol classSymbol = containingClass.getSymbol();
        if (classSymbol != null && ((OCPropertySymbol)symbol).getParent().equals(classSymbol.getInterface())) {
          // The candidate is pinned to this property, and selectResult does nothing, so applying
          // the fix leaves the editor selection alone.
          quickfixes.add(new OCDeclarePropertyInPrivateCategoryIntentionAction() {
            @Override
            protected OCPropertySymbol locateCandidate(@NotNull Project project, Editor editor, PsiFile file) {
              return (OCPropertySymbol)symbol;
            }

            @Override protected void selectResult(@NotNull PsiFile file, RangeMarker rangeMarker) {}
          });
        }
      }
    }
    else if (symbol instanceof OCMethodSymbol) {
      // A method target is writable only when its name is a setter name. A call to the setter of a
      // readonly property returns false with checkReadonlyAccess's warning instead of an error.
      isAssignable = OCCodeInsightUtil.isSetter(symbol.getName());
      if (!checkReadonlyAccess(Collections.<PsiElement>singletonList(expression), (OCMethodSymbol)symbol, "Calling")) return false;
    }
    else if (symbol instanceof OCInstanceVariableSymbol) {
      isAssignable = true;
    }
    else if (symbol instanceof OCStructSymbol) {
      // A class or struct value is writable only when an assignment operator resolves for its type
      // with a null argument type.
      OCFile file = expression.getContainingOCFile();
      OCStructType structType = new OCStructType((OCStructSymbol)symbol);
      OCFunctionSymbol assignment = OCNonStaticOperatorType.resolveAssignmentOperator(structType, null, file);
      isAssignable = assignment != null;
    }
    else if (symbol instanceof OCFunctionSymbol) {
      // For a function symbol, the effective resolved type decides. Unknown, magic or a C++
      // reference is writable, and a class type needs an assignment operator. Any other type, such
      // as int, stays not writable with the default message.
      OCType returnType = symbol.getEffectiveResolvedType();
      if (returnType.isUnknownOrMagic() || returnType instanceof OCCppReferenceType) {
        isAssignable = true;
      }
      else if (returnType instanceof OCStructType) {
        OCFile file = expression.getContainingOCFile();
        OCFunctionSymbol assignment = OCNonStaticOperatorType.resolveAssignmentOperator((OCStructType)returnType, null, file);
        isAssignable = assignment != null;
      }
    }
    else if (symbol instanceof OCDeclaratorSymbol) {
      // A declarator symbol starts as writable, and any array length other than -1 makes it an
      // array, which is not. Example: 'int a[4]' has lengths [4], so 'a = b' gives "Array is not
      // assignable".
      OCDeclaratorSymbol declaratorSymbol = (OCDeclaratorSymbol)symbol;
      isAssignable = true;

      for (int length : declaratorSymbol.getArrayLengths()) {
        if (length != -1) {
          isAssignable = false;
          message = "Array is not assignable";
        }
      }

      if (isAssignable) {
        // The tests run in order and the first match wins: typedef names, const declarations,
        // references to const, locals written inside a block, then fields written in const member
        // functions.
        if (declaratorSymbol.getKind() == OCSymbolKind.TYPEDEF) {
          isAssignable = false;
        }
        else if (declaratorSymbol.isConst()) {
          isAssignable = false;
          message = "Variable is declared constant and is not assignable";
          // The fix removes the const modifier from the declaration.
          quickfixes = Collections.<IntentionAction>singletonList(new OCRemoveTypeModifierIntentionAction(declaratorSymbol,
                                                                                                          OCTokenTypes.CONST_KEYWORD));
        }
        else if (resolvedType instanceof OCCppReferenceType && ((OCCppReferenceType)resolvedType).isReferenceToConst()) {
          // The fix changes the declared type to a plain reference to the same referred type.
          isAssignable = false;
          message = "Reference is declared constant and is not assignable";
          OCType type = OCCppReferenceType.to(((OCCppReferenceType)resolvedType).getRefType());
          quickfixes = Collections.<IntentionAction>singletonList(new OCChangeTypeIntentionAction(symbol, type, true));
        }
        else if (declaratorSymbol.getKind().isLocal() &&
                 !declaratorSymbol.isBlockModifiable() &&
                 !declaratorSymbol.isStatic()) {
          // A local that is neither __block nor static can't be written inside a block expression
          // that does not contain its scope, and an unknown scope counts as outside. Example: 'int
          // n = 0; ^{ n = 1; };' is reported, with a fix adding __block to n.
          OCBlockExpression block = (OCBlockExpression)PsiTreeUtil.getContextOfType(expression, OCBlockExpression.class);
          if (block != null) {
            TextRange scope = declaratorSymbol.getScope();
            if (scope == null || !block.getRangeWithMacros().contains(scope)) {
              isAssignable = false;
              message = "Variable is declared outside the block and is not assignable";
              quickfixes = Collections.<IntentionAction>singletonList(
                new OCAddTypeModifierIntentionAction(declaratorSymbol, OCTokenTypes.BLOCK_KEYWORD));
            }
          }
        }
        else if (declaratorSymbol.getKind() == OCSymbolKind.STRUCT_FIELD &&
                 !declaratorSymbol.isStatic() &&
                 !declaratorSymbol.isMutable()) {
          // A non-static, non-mutable field written in a const member function is reported when it
          // is named bare or through 'this', and the fix makes the function non-const. Fields of
          // other objects, as in 'other.x', are not caught by this test.
          OCFunctionDefinition function = (OCFunctionDefinition)PsiTreeUtil.getParentOfType(expression, OCFunctionDefinition.class);
          OCFunctionSymbol functionSymbol = function != null ? function.getSymbol() : null;
          if (functionSymbol != null && functionSymbol.isConst() && isCppMemberAccess(expression)) {
            isAssignable = false;
            message = declaratorSymbol.getNameWithKindUppercase() + " is assigned inside a const function";
            quickfixes = Collections.<IntentionAction>singletonList(changeFunctionConstQuickFix(functionSymbol, false));
          }
        }
      }
    }
    else if (visitor.wasUnresolvedSymbol()) {
      // A symbol that could not be resolved is taken as writable, so no error rests on missing
      // information.
      isAssignable = true;
    }

    OCExpression operand = null;
    // For '*p' and 'a[i]', the pointer operand is inspected, and a pointer to const makes the
    // target not writable even if a branch above said otherwise. The fix rebuilds the symbol's
    // type without const: the pointee, wrapped in one level fewer than the dereference count, then
    // one more pointer level. Example: for 'const int *p; *p = 1;' the count is 1, so the new type
    // is 'int *'.
    if (expression instanceof OCUnaryExpression && ((OCUnaryExpression)expression).getOperationSign() == OCTokenTypes.MUL) {
      operand = ((OCUnaryExpression)expression).getOperand();
    }
    else if (expression instanceof OCArraySelectionExpression) {
      operand = ((OCArraySelectionExpression)expression).getArrayExpression();
    }

    if (operand != null) {
      OCType operandType = operand.getResolvedType();
      if (operandType instanceof OCPointerType && ((OCPointerType)operandType).isPointerToConst()) {
        isAssignable = false;
        message = "Can't dereference '" + operandType.getName(operand) + "'";
        if (symbol != null) {
          OCType type = OCPointerType.to(
            ((OCPointerType)operandType).getRefType().cloneWithoutConstModifier(), visitor.getNumOfDereferences() - 1
          );
          quickfixes = Collections.<IntentionAction>singletonList(
            new OCChangeTypeIntentionAction(symbol, OCPointerType.to(type.cloneWithoutConstModifier()), true));
        }
      }
    }

    if (!isAssignable) {
      // The error goes on the expression with parentheses and casts stripped, together with
      // whichever fixes the matching branch prepared.
      Annotation annotation = addErrorAnnotation(expression, OCInspections.NotAssignable.class, message);
      if (quickfixes != null) {
        for (IntentionAction quickfix : quickfixes) {
          registerQuickFix(annotation, quickfix);
        }
      }
    }

    return isAssignable;
  }

  /**
   * Builds a fix that keeps the function's return type, argument types and argument names, and
   * only sets the const flag to isConst. Its text is "Make " followed by the symbol's name with
   * its kind, then " const" or " non const".
   */
  public OCChangeTypeIntentionAction changeFunctionConstQuickFix(final OCFunctionSymbol functionSymbol, final boolean isConst) {
    OCFunctionType oldType = functionSymbol.getType();
    OCType newType = new OCFunctionType(oldType.getReturnType(), oldType.getArgumentTypes(), oldType.getArgumentNames(), isConst);
    return new OCChangeTypeIntentionAction(functionSymbol, newType) {
      @Override
      protected String getTextInternal() {
        return "Make " + functionSymbol.getNameWithKindLowercase() + (isConst ? " const" : " non const");
      }
      @NotNull
      @Override
      public String getFamilyName() {
        return "Change the const attribute";
      }
    };
  }

  /**
   * True for any bare name, and for a member reached through a qualifier that is the C++ 'this'.
   * It does not check that a bare name is a member; checkAssignable pairs it with a struct-field
   * symbol.
   */
  public static boolean isCppMemberAccess(OCExpression expression) {
    return expression instanceof OCReferenceExpression ||
           (expression instanceof OCQualifiedExpression &&
            ((OCQualifiedExpression)expression).getQualifier() instanceof OCReferenceExpression &&
            ((OCReferenceExpression)((OCQualifiedExpression)expression).getQualifier()).isCppThis());
  }

  /**
   * Returns false after warning on each element when symbol is the setter of a readonly property
   * of its interface or protocol. The property is found by converting the setter name to its
   * getter name. Writing is allowed inside the implementation of that same interface. elements
   * must be non-empty whenever such a property exists, since its first entry locates the
   * containing class.
   */
  public boolean checkReadonlyAccess(List<? extends PsiElement> elements, OCMethodSymbol symbol, String accessKind) {
    OCClassSymbol parent = symbol.getParent().getInterfaceOrProtocol();
    if (parent == null) return true;

    CommonProcessors.FindFirstProcessor<OCPropertySymbol> propFinder = new CommonProcessors.FindFirstProcessor<OCPropertySymbol>();
    if (symbol.isSetter()) {
      String getter = OCCodeInsightUtil.getGetterFromSetter(symbol.getName());
      if (getter != null) {
        parent.processMembers(getter, OCPropertySymbol.class, propFinder);
      }
    }

    if (propFinder.isFound() && propFinder.getFoundValue().isReadonly()) {
      OCClassDeclaration containingClass = (OCClassDeclaration)PsiTreeUtil.getContextOfType(elements.get(0), OCImplementation.class);
      if (containingClass != null) {
        OCClassSymbol classSymbol = containingClass.getSymbol();
        if (classSymbol != null && parent.equals(classSymbol.getInterface())) return true;
      }

      String message = accessKind + " the setter method for readonly " + propFinder.getFoundValue().getNameWithKindLowercase();
      List<Annotation> annotations = addWarningAnnotations(elements, OCInspections.SetterForReadonlyProperty.class, message);
      registerQuickFixes(annotations, new OCChangePropertyAttributeIntentionAction(propFinder.getFoundValue(), OCPropertySymbol.PropertyAttribute.READONLY, null, null));
      return false;
    }

    return true;
  }

  /**
   * Checks a function call. The callee's type is unwrapped from C++ references, operator() objects
   * and function pointers down to a function type. Then the argument count is checked, then each
   * argument against its parameter, then format specifiers. Unknown or magic callee types end the
   * check silently.
   */
  public void checkCallExpression(final OCCallExpression expr) {
    OCExpression function = expr.getFunctionReferenceExpression();
    OCType funcType = function.getResolvedType();
    if (funcType instanceof OCCppReferenceType) {
      funcType = ((OCCppReferenceType)funcType).getRefType();
    }
    final List<OCType> actualTypes = expr.getArgumentTypes();

    OCSymbol functionSymbol = null;

    if (expr.getContainingOCFile().isCpp()) {
      // In C++ a callee that resolves to a type, as in 'T(x)', is a construction rather than a
      // call and is not checked here.
      if (function instanceof OCReferenceExpression) {
        OCSymbol symbol = ((OCReferenceExpression)function).resolveToSymbol();
        if (symbol != null && symbol.getKind().isType()) return;
      }

      // A class instance being called resolves its operator() by the actual argument types, and
      // that operator's type replaces the callee type.
      if (funcType instanceof OCStructType) {
        functionSymbol = OCNonStaticOperatorType.resolveCallOperator((OCStructType)funcType, actualTypes, expr.getContainingOCFile());
        if (functionSymbol != null) {
          funcType = functionSymbol.getResolvedType();
        }
      }
    }

    if (funcType instanceof OCPointerType) {
      funcType = ((OCPointerType)funcType).getRefType();
    }

    if (funcType.isUnknownOrMagic()) return;

    if (!(funcType instanceof OCFunctionType)) {
      addErrorAnnotation(function, "Called object is not a function");
      return;
    }

    if (functionSymbol == null) {
      // Without operator(), the symbol comes from walking the callee expression, and it may stay
      // null.
      OCLValueVisitor visitor = new OCLValueVisitor();
      function.accept(visitor);
      functionSymbol = visitor.getSymbol();
    }

    final List<? extends OCType> argumentTypes = ((OCFunctionType)funcType).getArgumentTypes();
    final List<OCExpression> actualArguments = expr.getArguments();
    final List<Annotation> annotations = new LinkedList<Annotation>();
    // Counts start from the declared parameter list, and a function symbol lowers the required
    // count to the parameters without default values. A vararg callee drops one more for the
    // ellipsis entry. Example: 'f(int a, int b = 0)' needs 1 argument and takes at most 2;
    // 'printf(const char *, ...)' needs at least 1 and has no maximum.
    int requiredArgumentsCnt = argumentTypes.size();
    int maxArgumentsCnt = requiredArgumentsCnt;
    boolean variableArgs = false;

    if (functionSymbol instanceof OCFunctionSymbol) {
      requiredArgumentsCnt = ((OCFunctionSymbol)functionSymbol).getNonInitializedParameters();
      maxArgumentsCnt = argumentTypes.size();
    }

    if (((OCFunctionType)funcType).isVararg() || functionSymbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)functionSymbol).isVararg()) {
      requiredArgumentsCnt--;
      variableArgs = true;
    }

    if (actualArguments.size() < requiredArgumentsCnt) {
      annotations.add(addErrorAnnotation(expr, OCInspections.ParameterCountMismatch.class,
                                         "Too few arguments, expected " + (variableArgs ? "at least " : "") + requiredArgumentsCnt));
    }

    // Too many arguments is reported only when the callee is not vararg.
    if (!variableArgs && actualArguments.size() > maxArgumentsCnt) {
      annotations.add(addErrorAnnotation(expr, OCInspections.ParameterCountMismatch.class,
                                         "Too many arguments, expected " + requiredArgumentsCnt));
    }

    // Argument types are compared only when both count checks passed. Parameter symbols are passed
    // along only when their count equals the argument count, so index i always names the matching
    // parameter.
    if (annotations.size() == 0) {
      List<OCDeclaratorSymbol> paramSymbols = null;
      if (functionSymbol instanceof OCFunctionSymbol) {
        OCFunctionSymbol symbol = (OCFunctionSymbol)functionSymbol;
        if (symbol.getParameterSymbols().size() == actualArguments.size()) {
          paramSymbols = symbol.getParameterSymbols();
        }
      }

      for (int i = 0; i < Math.min(actualArguments.size(), argumentTypes.size()); i++) {
        final OCExpression argument = actualArguments.get(i);
        final OCType actualType = actualTypes.get(i).getGuessedType();
        final OCType declType = argumentTypes.get(i).resolve(expr.getContainingFile());

        // The loop stops at the ellipsis entry, so later arguments are not type-checked. A void
        // value as the first variadic argument is an error that also ends the whole check, so the
        // format and signature steps below do not run.
        if (declType instanceof OCEllipsisType) {
          if (actualType.isVoid()) {
            addErrorAnnotation(argument, "Invalid use of void expression");
            return;
          }
          break;
        }

        checkAssignment(
          argument, argument, declType, actualType, paramSymbols != null ? paramSymbols.get(i) : null, "Parameter type mismatch: "
        );
      }
    }

    // annotations holds only the count errors, so the signature fix, which rewrites the function
    // type to the actual argument types, is offered only on those.
    if (functionSymbol != null) {
      checkFormatSpecifiers(functionSymbol, actualArguments, actualTypes);
      OCFunctionType newFunctionType = new OCFunctionType(((OCFunctionType)funcType).getReturnType(), actualTypes);
      registerQuickFixes(annotations, new OCChangeFunctionSignatureIntentionAction(functionSymbol, newFunctionType));
    }
  }

  /**
   * Checks the argument count of a function-like macro call. Calls with no text, and calls to
   * macros without a parameter list, are skipped.
   */
  public void checkMacroCall(OCMacroCall macroCall) {
    if (macroCall.getTextLength() == 0) return;
    OCMacroSymbol symbol = macroCall.resolveToSymbol();
    if (symbol == null || !symbol.hasParameterList()) return;

    boolean variableArgs = false;
    final List<OCMacroCallArgument> arguments = macroCall.getArguments();
    int requiredArgumentsCnt = symbol.getParameterNames().size();

    if (symbol.isVararg()) {
      requiredArgumentsCnt--;
      variableArgs = true;
    }

    if (arguments.size() < requiredArgumentsCnt) {
      addErrorAnnotation(macroCall, OCInspections.ParameterCountMismatch.class,
                         "Too few arguments for a macro call, expected " + (variableArgs ? "at least " : "") + requiredArgumentsCnt);
    }
    if (!variableArgs && arguments.size() > requiredArgumentsCnt) {
      // A call such as 'F( )' to a macro with no parameters passes one whitespace argument, which
      // is not counted as too many. Example: with '#define F() 1', 'F( )' is accepted and 'F(x)'
      // is reported.
      boolean isEmptyArgument = arguments.size() == 1 && OCElementUtil.isWhitespace(arguments.get(0));
      if (requiredArgumentsCnt != 0 || !isEmptyArgument) {
        addErrorAnnotation(macroCall, OCInspections.ParameterCountMismatch.class,
                           "Too many arguments for a macro call, expected " + requiredArgumentsCnt);
      }
    }
  }

  /**
   * Finds the format-string argument and the first formatted argument of a known formatting
   * callable, highlights each specifier, and matches specifiers against arguments by position.
   * Callables without format information are skipped, and so are calls too short to contain the
   * format string.
   */
  private void checkFormatSpecifiers(OCSymbol callable, List<OCExpression> arguments, List<OCType> actualTypes) {
    final Pair<Integer, Integer> argumentIndices = OCType.isFunctionsWithFormatSpecifiers(callable);
    if (argumentIndices == null) {
      return;
    }

    final int formatStringIndex = argumentIndices.first;
    final int argumentsIndex = argumentIndices.second;
    String callableName = callable.getName();

    if (formatStringIndex < argumentsIndex && formatStringIndex < arguments.size()) {
      OCExpression formatStringArg = arguments.get(formatStringIndex);
      List<OCCodeInsightUtil.SpecifierUsage> formatQualifiers = OCCodeInsightUtil.collectFormatSpecifiers(formatStringArg, callableName);
      if (formatQualifiers == null) return;

      // Highlighting needs a document offset for the format string. That is its own start
      // normally, the mapped start when it sits in a macro call and maps to the macro's arguments,
      // and -1 otherwise, in which case nothing is highlighted.
      int start = formatStringArg.getTextRange().getStartOffset();
      OCMacroRange macroRange = OCElementUtil.getRangeInMacroCall(formatStringArg);
      if (macroRange != null) {
        start = macroRange.mapsToArguments() ? macroRange.getStartOffset() : -1;
      }

      if (start != -1) {
        for (OCCodeInsightUtil.SpecifierUsage qualifier : formatQualifiers) {
          highlight(TextRange.from(start + qualifier.getOffset(), qualifier.getLengthWithFormat()), OCHighlightingKeys.OC_FORMAT_STRING_TOKEN);
        }
      }

      // Argument i pairs with specifier i - argumentsIndex. Example: with the format at 0,
      // arguments from 1, two specifiers and four arguments, the argument at index 3 has no
      // specifier and gets a warning with a fix that removes it.
      for (int i = argumentsIndex; i < arguments.size(); i++) {
        final OCExpression argument = arguments.get(i);
        final OCType actualType = actualTypes.get(i);

        if (i - argumentsIndex >= formatQualifiers.size()) {
          String message = "Arguments count is more than format specifiers count (" + formatQualifiers.size() +
                           ") in '" + callableName + "'";
          Annotation annotation = addWarningAnnotation(argument, OCInspections.FormatSpecifiers.class, message);
          registerQuickFix(annotation, new OCRemoveElementsIntentionAction(argument, "Remove the argument"));
        }
        else {
          OCCodeInsightUtil.SpecifierUsage specifier = formatQualifiers.get(i - argumentsIndex);
          String actualSpecifier = actualType.getFormatString(callableName);
          OCType requiredType = OCType.getTypeForFormatSpecifier(specifier.getName(), callableName, argument);

          // A mismatch is reported only when the argument's specifier and the specifier's required
          // type are both known and the two specifiers are incompatible. '%@' given a type that
          // has an NS toll-free counterpart is not reported.
          if (actualSpecifier != null && requiredType != null &&
              !OCType.isCompatibleSpecifiers(specifier.getName(), actualSpecifier) &&
              !(specifier.getName().equals("%@") && OCTollFreeBridges.getNSCounterpart(actualType.getName()) != null)) {
            String message = "Format specifier '" + specifier.getName() + "' requires the type '" +
                             requiredType.getName(argument) + "' instead of '" + actualType.getName(argument) + "'";
            Annotation annotation = addWarningAnnotation(argument, OCInspections.FormatSpecifiers.class, message);
            // The text fix swaps in the argument's own specifier unless that value is "<pointer
            // type required>". Its offset is the format string's text offset plus the specifier
            // offset. The cast and change-type fixes are left out for '%@'.
            if (!actualSpecifier.equals("<pointer type required>")) {
              registerQuickFix(annotation, new OCChangeTextIntentionAction(argument.getContainingFile(),
                                                                           formatStringArg.getTextOffset() + specifier.getOffset(),
                                                                           specifier.getLengthWithFormat(),
                                                                           actualSpecifier,
                                                                           "Change the format specifier to '" +
                                                                           actualSpecifier + "'",
                                                                           "Change the format specifier"));
            }
            if (!specifier.getName().equals("%@")) {
              registerQuickFix(annotation, new OCInsertCastIntentionAction(argument, requiredType));
              registerQuickFix(annotation, OCChangeTypeIntentionAction.getAction(argument, requiredType));
            }
            registerQuickFix(annotation, new OCConvertTypeIntentionAction(argument, requiredType));
            registerQuickFix(annotation, new OCConvertLiteralIntentionAction(argument, requiredType, actualType));
          }
        }
      }

      // Fewer arguments than specifiers give a warning on the format string. Example: arguments
      // starting at index 1, two specifiers and two arguments in all give 1 + 2 > 2.
      if (argumentsIndex + formatQualifiers.size() > arguments.size()) {
        addWarningAnnotation(
          formatStringArg, OCInspections.FormatSpecifiers.class,
          "Format specifiers count (" + formatQualifiers.size() + ") is more than arguments count"
        );
      }
    }
  }

  /**
   * Checks one Objective-C message send. A missing selector, a class-versus-instance mismatch and
   * vararg misuse each end the check early. Otherwise the likely target method is chosen, its
   * visibility and arguments are checked, and the ARC and dealloc/release rules are applied. Last,
   * a call to a readonly property's setter gets a warning.
   */
  public void checkSendMessageExpression(final OCSendMessageExpression expr) {
    OCSendMessageExpression.ProbableResponders responders = expr.getProbableResponders();
    OCExpression receiver = expr.getReceiverExpression();

    if (expr.getArguments().size() == 0) {
      addErrorAnnotation(expr, OCInspections.ParameterCountMismatch.class, "Message selector expected");
      return;
    }

    if (responders.isStaticnessMismatch()) {
      String message = responders.isStaticContext() ?
                       "Instance method is called from the class context" :
                       "Class method is called from the instance context";
      Annotation annotation = addErrorAnnotation(expr, OCInspections.StaticnessMismatch.class, message);

      // Fixes are offered only for a single responder. One makes that method match the calling
      // context; when the receiver is self or super inside a method, another flips the containing
      // method instead.
      if (responders.getAllResponders().size() == 1) {
        OCMethodSymbol responder = responders.getAllResponders().get(0);
        registerQuickFix(annotation, new OCChangeMethodStaticnessIntentionAction(responder, responders.isStaticContext()));

        OCMethod containingMethod = (OCMethod)PsiTreeUtil.getContextOfType(expr, OCMethod.class);
        if (receiver instanceof OCReferenceExpression && containingMethod != null &&
            ((OCReferenceExpression)receiver).getSelfSuperToken() != null) {
          registerQuickFix(annotation, new OCChangeMethodStaticnessIntentionAction(containingMethod.getSymbol(),
                                                                                   !responders.isStaticContext()));
        }
      }
      return;
    }

    OCMethodSymbol knownResponder = responders.getKnownResponder();

    // A known responder that is not vararg can't take extra comma-separated arguments.
    if (knownResponder != null && expr.isVarargCall() && !knownResponder.isVararg()) {
      addErrorAnnotation(expr, OCInspections.ParameterCountMismatch.class,
                         knownResponder.getNameWithKindUppercase() + " is not a vararg method");
      return;
    }

    String messageSelector = expr.getMessageSelector();

    // The target is chosen among the responders that match the call's staticness, narrowed by
    // argument types in findTargetMethod.
    final OCMethodSymbol target = findTargetMethod(expr, responders.getFilteredByStaticnessResponders());

    if (responders.getKnownResponder() == null) {
      // the actual responder is unknown, so every candidate counts as used
      for (OCMethodSymbol responder : responders.getAllResponders()) {
        expr.getContainingOCFile().markSymbolAsUsed(responder);
      }
    }

    // Without a target, nothing more is checked.
    if (target == null) return;
    checkResponderIsKnown(expr, responders, target);
    checkSendMessageArguments(expr, target);

    if (OCCompilerSettings.isArcEnabled(expr.getContainingFile())) {
      // Under ARC, a method that ARC forbids, or any 'dealloc' send, is an error. One fix migrates
      // this expression and another the whole file.
      if (target.isForbiddenByARC() || messageSelector.equals("dealloc")) {
        String error_template = "explicit usage of '" + messageSelector + "' is forbidden in ARC";
        Annotation annotation = addErrorAnnotation(expr, OCInspections.ARCIssues.class, error_template);
        registerQuickFix(annotation, new OCMigrateToARCIntentionAction(expr));
        registerQuickFix(annotation, new OCMigrateToARCIntentionAction(expr.getContainingOCFile()));
      }
    }
    else {
      // Without ARC, '[super dealloc]' inside a 'dealloc' method is the expected form and returns
      // early, which also skips the readonly setter check at the end. Any other 'dealloc' send
      // warns, with a fix that replaces the first selector's "dealloc" text by "release".
      if (messageSelector.equals("dealloc")) {
        OCMethod containingMethod = (OCMethod)PsiTreeUtil.getContextOfType(expr, OCMethod.class);
        if (containingMethod != null && containingMethod.getSelector().equals("dealloc") &&
            receiver instanceof OCReferenceExpression && ((OCReferenceExpression)receiver).getSelfSuperToken() == OCElementTypes.SelfSuperToken.SUPER) {
          return;
        }

        Annotation annotation = addWarningAnnotation(expr, OCInspections.CallDealloc.class, "Sending 'dealloc' directly");

        int selectorOffset = expr.getArgumentSelectors().get(0).getTextOffset();
        String message = "Send \"release\" message instead of \"dealloc\"";
        registerQuickFix(annotation, new OCChangeTextIntentionAction(expr.getContainingFile(), selectorOffset,
                                                                     "dealloc".length(), "release", message));
      }
      else if (OCElementUtil.isReleaseSelector(messageSelector)) {
        // A release-style message to a writable assign property warns, with fixes changing assign
        // to retain or to copy. The property may be reached by name, by qualification, or through
        // the instance variable that backs it.
        OCSymbol receiverSymbol = null;

        if (receiver instanceof OCReferenceExpression) {
          receiverSymbol = (((OCReferenceExpression)receiver).resolveToSymbol());
        }
        else if (receiver instanceof OCQualifiedExpression) {
          receiverSymbol = ((OCQualifiedExpression)receiver).resolveToSymbol(OCQualifiedExpression.StaticMode.FILTER);
        }

        if (receiverSymbol instanceof OCInstanceVariableSymbol) {
          receiverSymbol = ((OCInstanceVariableSymbol)receiverSymbol).getAssociatedProperty();
        }

        if (receiverSymbol instanceof OCPropertySymbol && !((OCPropertySymbol)receiverSymbol).isReadonly() &&
            ((OCPropertySymbol)receiverSymbol).getAttributeOfGroup(OCPropertySymbol.PropertyAttribute.ASSIGN) ==
            OCPropertySymbol.PropertyAttribute.ASSIGN) {
          Annotation annotation = addWarningAnnotation(expr, OCInspections.ReleasingOfAssignProperties.class,
                                                       "Releasing of the property with 'assign' attribute");
          registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction((OCPropertySymbol)receiverSymbol, OCPropertySymbol.PropertyAttribute.ASSIGN,
                                                                                    OCPropertySymbol.PropertyAttribute.RETAIN, null));
          registerQuickFix(annotation, new OCChangePropertyAttributeIntentionAction((OCPropertySymbol)receiverSymbol, OCPropertySymbol.PropertyAttribute.ASSIGN,
                                                                                    OCPropertySymbol.PropertyAttribute.COPY, null));
        }
      }
    }
    checkReadonlyAccess(expr.getArgumentSelectors(), target, "Calling");
  }

  /**
   * Checks each message argument against the selector part it belongs to, then format specifiers,
   * then the trailing nil that some methods need. argPos counts only fixed selector parts. An
   * argument without an expression advances neither argPos nor argumentTypes.
   */
  private void checkSendMessageArguments(OCSendMessageExpression expr, OCMethodSymbol target) {
    List<OCMessageArgument> arguments = expr.getArguments();
    List<OCType> argumentTypes = new ArrayList<OCType>();
    boolean requiresNil = OCType.isFunctionRequiringNil(target);

    int argPos = 0;
    for (OCMessageArgument arg : arguments) {
      OCExpression argument = arg.getArgumentExpression();
      if (argument == null) continue;

      final OCType argumentType = argument.getResolvedType().getGuessedType();
      argumentTypes.add(argumentType);

      // Arguments past the selector parts of a vararg method form the variadic tail, where a void
      // value is an error. For a nil-terminated method whose selector contains "Objects", a
      // non-object value is checked as if assigned to id. Example: in '[NSArray
      // arrayWithObjects:a, 5, nil]' the 5 is checked against id.
      if (target.isVararg() && argPos >= target.getSelectors().size()) {
        if (argumentType.isVoid()) {
          addErrorAnnotation(argument, "Invalid use of void expression");
          continue;
        }

        if (requiresNil && expr.getMessageSelector().contains("Objects") && !argumentType.isPointerToObjectCompatible()) {
          checkAssignment(
            argument, null, argument, OCIdType.pointerToID(argument.getProject()), argumentType, null, argumentType, true, null,
            "Parameter type mismatch: "
          );
        }

        continue;
      }

      OCMethodSymbol.SelectorPartSymbol selector = target.getSelectors().get(argPos++);
      OCDeclaratorSymbol parameter = selector.getParameter();
      if (parameter == null) continue;

      OCType declType = parameter.getType().resolve(expr.getContainingFile());
      checkAssignment(argument, argument, declType, argumentType, parameter, "Parameter type mismatch: ");
    }

    checkFormatSpecifiers(target, expr.getArgumentExpressions(), argumentTypes);

    // For a nil-terminated method, the last argument's text, macros included, must look like a
    // null value. Otherwise the fix appends ", nil" at the end of that argument.
    if (requiresNil && arguments.size() > 0) {
      OCMessageArgument lastArgument = arguments.get(arguments.size() - 1);
      OCExpression expression = lastArgument.getArgumentExpression();
      String text = expression != null ? expression.getTextWithMacros() : null;

      if (!OCCodeInsightUtil.isLikeNull(text)) {
        String message = "Last argument must be \"nil\"";
        Annotation annotation = addWarningAnnotation(lastArgument, OCInspections.LastArgumentMustBeNull.class, message);
        registerQuickFix(annotation, new OCChangeTextIntentionAction(
          lastArgument.getContainingOCFile(), lastArgument.getTextRange().getEndOffset(), 0, ", nil", "Append \"nil\" argument"
        ));
      }
    }
  }

  /**
   * Marks the target used and the receiver's class as needing an import. When no responder is
   * known for certain, it explains why the target is not visible: a predefined receiver class, a
   * method found on an unrelated or subclass type, or a defining class the file has not imported.
   */
  private void checkResponderIsKnown(OCSendMessageExpression expr, OCSendMessageExpression.ProbableResponders responders,
                                     OCMethodSymbol target) {
    OCFile file = expr.getContainingOCFile();
    OCExpression receiver = expr.getReceiverExpression();
    file.markSymbolAsUsed(target);

    OCObjectType receiverType = responders.getReceiverType();
    OCType receiverOriginalType = responders.getReceiverOriginalType();
    OCClassSymbol receiverClass = receiverType != null ? receiverType.getInterface() : null;

    // Only a class with a full definition is marked as needing an import; a predefinition is
    // handled below.
    if (receiverClass != null && !receiverClass.isPredefinition()) {
      file.markImportNeeded(receiverClass);
    }

    if (responders.getKnownResponder() != null) {
      return;
    }

    // A receiver class that is only predefined gets an error and a fix importing its definition.
    if (receiverClass != null && receiverClass.isPredefinition()) {
      String message = receiverClass.getNameWithKindUppercase() + " definition is not visible";
      Annotation annotation = addErrorAnnotation(receiver, OCInspections.MemberVisibility.class, message);
      registerQuickFix(annotation, new OCImportSymbolFix(receiver, receiverClass.getDefinitionSymbol()));
    }
    else if (!(receiverType instanceof OCIdType) &&
             (receiverOriginalType == null || !receiverOriginalType.isClassType())) {
      // This branch covers a typed receiver that is neither id nor a class type. When the target's
      // class is a subclass of the receiver class and its name differs, the message says so.
      // Example: a receiver typed 'NSObject *' and a target declared in 'NSString' give "... is
      // defined in subclass 'NSString'". Other cases say the method is not visible.
      final boolean isSameClassName = receiverClass != null && receiverClass.getName().equals(target.getParent().getName());

      String message;
      if (receiverClass != null && !isSameClassName && target.getParent().isSubclass(receiverClass)) {
        message = target.getNameWithKindUppercase() +
                  " is defined in subclass '" + target.getParent().getPresentableName() + "'";
      }
      else {
        message = target.getNameWithKindUppercase() +
                  " is defined in class '" + target.getParent().getPresentableName() + "' and is not visible";
      }

      // The same message is an error with Clang 3 or later and a warning otherwise.
      Annotation annotation = OCCompilerSettings.isClang3OrHigher(expr.getProject()) ?
                              addErrorAnnotation(expr, OCInspections.NotInHierarchyMessage.class, message) :
                              addWarningAnnotation(expr, OCInspections.NotInHierarchyMessage.class, message);
      registerQuickFix(annotation, new OCImportSymbolFix(receiver, target.getParent()));
      OCClassDeclaration containingClass =
        (OCClassDeclaration)PsiTreeUtil.getContextOfType(expr, OCClassDeclaration.class);

      final OCSymbol containingClassSymbol = containingClass != null ? containingClass.getSymbol() : null;

      if (receiverClass != null) {
        // The anonymous fixes pin the target method and the receiver class's definition, and are
        // available only when the target belongs to the project.
        registerQuickFix(annotation, new OCDeclareMethodInInterfaceIntentionAction() {
          @NotNull
          @Override
          public String getText() {
            return "Declare method in " + receiverClass.getNameWithKindLowercase();
          }

          @Override
          protected OCClassDeclaration getClassDeclaration(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
            return (OCClassDeclaration)receiverClass.locateDefinition();
          }

          @Override
          public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
            return OCCodeInsightUtil.isInProject(target);
          }

          @Override protected OCMethodSymbol locateCandidate(@NotNull Project project, Editor editor, PsiFile file) {
            return target;
          }
        });
        // Fixes that cast or retype the receiver to a pointer to the target's class are offered
        // only when that class has a different name.
        if (receiver != null && !isSameClassName) {
          OCType targetType = OCPointerType.to(target.getParent().getType().resolve(file));
          registerQuickFix(annotation, new OCInsertCastIntentionAction(receiver, targetType));
          registerQuickFix(annotation, OCChangeTypeIntentionAction.getAction(receiver, targetType));
          registerQuickFix(annotation, new OCConvertTypeIntentionAction(receiver, targetType));
          registerQuickFix(annotation, new OCConvertLiteralIntentionAction(receiver, targetType, receiverType));
        }
      }

      // The private-category fix needs the code to sit in the receiver class's own implementation.
      if (receiverClass != null && containingClassSymbol != null &&
          receiverClass.getImplementation() == containingClassSymbol) {
        registerQuickFix(annotation, new OCDeclareMethodInPrivateCategoryIntentionAction() {
          @Override
          protected OCClassDeclaration getClassDeclaration(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
            return (OCClassDeclaration)receiverClass.locateDefinition();
          }

          @Override
          public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
            return OCCodeInsightUtil.isInProject(target);
          }

          @Override protected OCMethodSymbol locateCandidate(@NotNull Project project, Editor editor, PsiFile file) {
            return target;
          }
        });
      }
    }
    else if (!file.isSymbolImported(target.getParent())) {
      // An id or class receiver whose target comes from a class the file has not imported gets a
      // not-visible error with an import fix.
      Annotation annotation = addErrorAnnotation(expr, OCInspections.MemberVisibility.class,
                                                 target.getNameWithKindUppercase() + " is not visible");
      registerQuickFix(annotation, new OCImportSymbolFix(receiver, target.getParent()));
    }
  }

  /**
   * Checks a for-in loop or C++11 range loop. The loop variable, given either as an existing
   * expression or as a declaration, must be an object pointer in an Objective-C loop. The
   * collection must respond to the fast-enumeration selector.
   */
  public void checkForeach(OCForeachStatement statement) {
    OCElement varExprElement = statement.getVariableExpression();

    // A statement wrapper is unwrapped to its expression, and a declaration statement to its
    // declaration.
    final OCExpression varExpr = varExprElement instanceof OCExpressionStatement ?
                                 ((OCExpressionStatement)varExprElement).getExpression() :
                                 ((OCExpression)varExprElement);
    final OCExpression collExpr = statement.getCollectionExpression();

    OCElement varDeclElement = statement.getVariableDeclaration();
    final OCDeclaration varDecl = varDeclElement instanceof OCDeclarationStatement ?
                                  ((OCDeclarationStatement)varDeclElement).getDeclaration_2() :
                                  ((OCDeclaration)varDeclElement);

    if (varExpr != null) {
      // An existing variable must be writable; when it is not, the collection is not checked
      // either.
      if (!checkAssignable(varExpr)) return;
      final OCType lType = varExpr.getResolvedType();
      if (!statement.isCpp11Foreach() && !lType.isUnknownOrMagic() && !lType.isPointerToObjectCompatible()) {
        addErrorAnnotation(varExpr, "Expression has non-object type '" + lType.getName(varExpr) + "'");
      }
    }
    else if (varDecl != null) {
      // A declaration must have exactly one declarator. Each extra declarator gets its own removal
      // fix, registered from the last back to the second.
      if (varDecl.getDeclarators().size() != 1) {
        Annotation annotation = addErrorAnnotation(varDecl, "Only one variable declarator is allowed");
        for (int i = varDecl.getDeclarators().size() - 1; i >= 1; i--) {
          registerQuickFix(annotation, new OCRemoveElementsIntentionAction(varDecl.getDeclarators().get(i), "Remove extra declarators"));
        }
      }
      else {
        OCDeclarator declarator = varDecl.getDeclarators().get(0);
        OCType lType = declarator.getResolvedType();
        // An initializer in the loop variable's declaration is an error, and the type test is then
        // skipped.
        if (declarator.getInitializer() != null) {
          addErrorAnnotation(declarator.getInitializer(), OCInspections.InitializerIssues.class, "Initializer is not allowed here");
        }
        else if (!statement.isCpp11Foreach() && !lType.isUnknownOrMagic() && !lType.isPointerToObjectCompatible()) {
          addErrorAnnotation(declarator, "Variable has non-object type '" + lType.getName(varExpr) + "'");
        }
      }
    }

    // The collection test applies only to Objective-C loops and is skipped for unknown types.
    if (collExpr != null && !statement.isCpp11Foreach()) {
      final OCType rType = collExpr.getResolvedType().getGuessedType();
      if (rType.isUnknownOrMagic()) {
        return;
      }

      String enumFunction = "countByEnumeratingWithState:objects:count:";
      if (!rType.isPointerToObjectCompatible()) {
        addErrorAnnotation(collExpr, "Expression has non-object type '" + rType.getName(collExpr) + "'");
      }
      else {
        final OCType refType = ((OCPointerType)rType).getRefType();
        // A pointer whose pointee is not an object type returns without any message.
        if (!(refType instanceof OCObjectType)) {
          return;
        }
        final OCObjectType objectType = (OCObjectType)refType;
        // A plain id with no protocols is not checked, because it may respond to anything. A class
        // type, or an id with protocols, must have the enumeration method. When there is an
        // interface, the fix adds the NSFastEnumeration protocol to it.
        if ((!(objectType instanceof OCIdType) || !objectType.getAllProtocols().isEmpty()) &&
            objectType.findMember(enumFunction, OCMethodSymbol.class) == null) {
          String message = "Collection expression of type '" + rType.getName(collExpr) +
                           "' doesn't respond to '" + enumFunction + "'";
          final Annotation annotation = addWarningAnnotation(
            collExpr, OCInspections.UnresolvedCollectionMessage.class, message
          );
          if (objectType.getInterface() != null) {
            registerQuickFix(annotation, new OCAddSuperProtocolIntentionAction(objectType.getInterface(), "NSFastEnumeration", false));
          }
        }
      }
    }
  }

  /** Whether a class extension of the property's class that the file sees redeclares it readwrite. */
  private static boolean isRedeclaredReadwrite(@NotNull final OCPropertySymbol property, @NotNull PsiElement place) {
    // Accepts the first property of the name that is not readonly; once one is found, processing
    // stops.
    final CommonProcessors.FindFirstProcessor<OCPropertySymbol> readwrite = new CommonProcessors.FindFirstProcessor<OCPropertySymbol>() {
      @Override
      protected boolean accept(OCPropertySymbol each) {
        return !each.isReadonly();
      }
    };
    // Every global symbol named like the property's class is visited. Symbols that fail the
    // interface and category-name test return true and are passed over. A matching one is searched
    // for a property of the same name, and that search returns false once found, which stops the
    // walk.
    OCResolveUtil.processGlobalSymbols(property.getParent().getName(), place, new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        return !(symbol instanceof OCInterfaceSymbol && "".equals(((OCClassSymbol)symbol).getCategoryName()))
               || ((OCClassSymbol)symbol).processMembers(property.getName(), OCPropertySymbol.class, readwrite);
      }
    });
    return readwrite.isFound();
  }

  /**
   * Picks the method a message send most likely calls by narrowing a copy of the candidate list
   * argument by argument. Non-vararg candidates with a different number of parts are dropped. A
   * candidate whose parameter rejects the argument type is dropped only while more than one
   * remains, so a type mismatch alone never empties the list.
   */
  @Nullable
  private static OCMethodSymbol findTargetMethod(OCSendMessageExpression expr, List<OCMethodSymbol> targets) {
    List<OCMessageArgument> arguments = expr.getArguments();
    targets = new ArrayList<OCMethodSymbol>(targets);

    int argPos = 0;
    for (OCMessageArgument arg : arguments) {
      OCExpression argument = arg.getArgumentExpression();
      if (argument == null) continue;

      OCType argumentType = argument.getResolvedType();

      Iterator<OCMethodSymbol> itr = targets.iterator();
      while (itr.hasNext()) {
        OCMethodSymbol target = itr.next();
        List<OCMethodSymbol.SelectorPartSymbol> parameters = target.getSelectors();

        // Arguments past a vararg candidate's parts do not constrain it.
        if (target.isVararg()) {
          if (argPos >= parameters.size()) {continue;}
        }
        else {
          if (parameters.size() != arguments.size()) {
            itr.remove();
            continue;
          }
        }

        OCDeclaratorSymbol parameter = parameters.get(argPos).getParameter();

        if (parameter == null) continue;

        OCType declType = parameter.getType().resolve(expr.getContainingFile());
        if (declType.checkCompatible(argumentType, argument, argument).getState() == OCType.TypeCheckState.ERROR) {
          // Example: with candidates '-f:(int)' and '-f:(NSString *)' and an '@"x"' argument, if
          // the int check reports an error while two remain, that candidate is removed and the
          // NSString one is returned.
          if (targets.size() > 1) {
            itr.remove();
          }
        }
      }

      argPos++;
    }

    // With several left, the first whose class the file imports wins, then simply the first. The
    // result is null only when no candidate survives the part-count test.
    if (targets.size() == 1) return targets.get(0);
    for (OCMethodSymbol target : targets) {
      if (expr.getContainingOCFile().isSymbolImported(target.getParent())) return target;
    }
    return !targets.isEmpty() ? targets.get(0) : null;
  }

  /**
   * Checks a member access through '.' or '->'. The qualifier must have a type that allows the
   * access, the member must be used from the right class or instance context, and it must be
   * visible from here. Unknown or magic qualifier types end the check.
   */
  public void checkQualifiedExpression(OCQualifiedExpression expression) {
    OCType type = expression.getQualifier().getResolvedType();
    if (type.isUnknownOrMagic()) return;

    if (type instanceof OCCppReferenceType) {
      type = ((OCCppReferenceType)type).getRefType();
    }

    OCFile file = expression.getContainingOCFile();

    // '->' needs a pointer or a C++ class with operator->. The pointee, or the operator's result
    // with one pointer level removed, becomes the type to check. Otherwise the error offers, for
    // class and object types, a fix turning the qualifier into a pointer.
    if (expression.getQualifyingTokenKind() == OCTokenTypes.DEREF) {
      OCType derefType = null;
      if (type instanceof OCPointerType) {
        derefType = ((OCPointerType)type).getRefType().resolve(expression.getContainingFile());
      }
      else if (type instanceof OCStructType) {
        OCFunctionSymbol operator = OCNonStaticOperatorType.resolveDerefOperator((OCStructType)type, file);
        if (operator != null) {
          derefType = operator.getEffectiveResolvedType();
          if (derefType instanceof OCPointerType) {
            derefType = ((OCPointerType)derefType).getRefType();
          }
        }
      }
      if (derefType == null) {
        String message = "Applying '->' operator to '" + type.getName(expression) + "' instead of a pointer";
        Annotation annotation = addErrorAnnotation(expression.getQualifier(), OCInspections.PointerTypeRequired.class, message);
        if (type instanceof OCStructType || type instanceof OCObjectType) {
          registerQuickFix(annotation, OCChangeTypeIntentionAction.getAction(expression.getQualifier(), OCPointerType.to(type)));
        }
        return;
      }
      // processTargets is run here only to fill qualifierType. When it sets a type, that type is
      // checked instead of the dereferenced one.
      Ref<OCType> qualifierType = new Ref<OCType>();
      expression.processTargets(expression.getName(), new CommonProcessors.CollectProcessor<OCSymbol>(),
                                OCQualifiedExpression.StaticMode.DONT_FILTER, false, false, false, qualifierType);
      type = qualifierType.isNull() ? derefType : qualifierType.get();
    }

    // The qualifier's type must be a struct or class type, an object type, or, with '.', an object
    // pointer as in property dot syntax. Example: 'int x; x.y' gives "Structure type required
    // instead of 'int'".
    if (!type.isUnknown() && !(type instanceof OCStructType) && !type.isClassType() && !(type instanceof OCObjectType) &&
        (expression.getQualifyingTokenKind() != OCTokenTypes.DOT || !type.isPointerToObject())) {
      addErrorAnnotation(expression.getQualifier(),
                         "Structure type required instead of '" + type.getName(expression) + "'");
      return;
    }

    OCSymbol symbol = expression.resolveToSymbol(OCQualifiedExpression.StaticMode.DONT_FILTER);
    file.markSymbolAsUsed(symbol);

    // A member found without filtering but not with staticness filtering is used from the wrong
    // context, and a FORCE_STATIC resolution tells whether it is class-level. The fixes flip the
    // member's staticness, or the containing method's when the qualifier is self or super.
    if (symbol != null && expression.resolveToSymbol(OCQualifiedExpression.StaticMode.FILTER) == null) {
      final boolean isStatic = expression.resolveToSymbol(OCQualifiedExpression.StaticMode.FORCE_STATIC) != null;
      Annotation annotation = addErrorAnnotation(
        expression, OCInspections.StaticnessMismatch.class, isStatic ?
                                                            "Class " + symbol.getNameWithKindLowercase() + " is accessed from the instance context" :
                                                            "Instance " + symbol.getNameWithKindLowercase() + " is accessed from the class context");
      OCMethod containingMethod = (OCMethod)PsiTreeUtil.getContextOfType(expression, OCMethod.class);
      OCExpression qualifier = expression.getQualifier();

      if (symbol instanceof OCMethodSymbol) {
        registerQuickFix(annotation, new OCChangeMethodStaticnessIntentionAction((OCMethodSymbol)symbol, !isStatic));
      }

      if (containingMethod != null && qualifier instanceof OCReferenceExpression &&
          ((OCReferenceExpression)qualifier).getSelfSuperToken() != null) {
        registerQuickFix(annotation, new OCChangeMethodStaticnessIntentionAction(containingMethod.getSymbol(), isStatic));
      }
      return;
    }

    checkFieldVisibility(symbol, expression, type);
  }

  /**
   * Returns true when field has no parent, has no declared visibility, or the access level
   * available at element is at least the declared one, comparing OCFieldVisibility constants by
   * their declaration order. Otherwise it reports the member as inaccessible and returns false.
   */
  public boolean checkFieldVisibility(final OCSymbol field, PsiElement element, @Nullable OCType qualifierType) {
    if (!(field instanceof OCSymbolWithParent)) return true;
    final OCSymbolWithParent symbol = ((OCSymbolWithParent)field);

    final OCFieldVisibility declaredVisibility = OCFieldVisibility.getDeclaredVisibility(symbol);
    if (declaredVisibility == null) return true;

    final OCFieldVisibility visibility = OCFieldVisibility.getFieldVisibility(symbol, element, qualifierType);
    if (visibility.ordinal() >= declaredVisibility.ordinal()) return true;

    Annotation annotation = addErrorAnnotation(
      element, OCInspections.MemberVisibility.class, declaredVisibility + " '" + symbol.getNameWithParent() + "' is inaccessible"
    );
    // Fixes change the declared visibility to levels the place can reach: public when it reaches
    // public, package for instance variables, and protected when it reaches protected. At the
    // protected level, an instance variable also gets a fix moving its definition into the
    // interface of the current implementation.
    if (visibility.ordinal() >= OCFieldVisibility.PUBLIC.ordinal()) {
      registerQuickFix(annotation, new OCChangeFieldVisibilityIntentionAction(symbol, OCFieldVisibility.PUBLIC));
    }
    if (symbol instanceof OCInstanceVariableSymbol) {
      registerQuickFix(annotation, new OCChangeFieldVisibilityIntentionAction(symbol, OCFieldVisibility.PACKAGE));
    }
    if (visibility.ordinal() >= OCFieldVisibility.PROTECTED.ordinal()) {
      registerQuickFix(annotation, new OCChangeFieldVisibilityIntentionAction(symbol, OCFieldVisibility.PROTECTED));
      if (symbol instanceof OCInstanceVariableSymbol) {
        OCImplementation clazz = (OCImplementation)PsiTreeUtil.getContextOfType(element, OCImplementation.class);
        OCImplementationSymbol implSymbol = clazz.getSymbol();
        OCInterfaceSymbol intfSymbol = implSymbol != null ? implSymbol.getInterface() : null;
        if (implSymbol != null) {
          registerQuickFix(annotation, new OCMoveDefinitionIntentionAction(symbol.getKind(), element, intfSymbol, symbol));
        }
      }
    }
    return false;
  }

  /**
   * Checks a return against the nearest enclosing function, method or block, and a constructor
   * counts as returning void. A bare return from a non-void callable warns, with a fix making it
   * void. A value returned from a void callable warns, with a fix changing the return type to the
   * value's type. Other values go to checkAssignment.
   */
  public void checkReturnStatement(OCReturnStatement stmt) {
    OCCallable callable = (OCCallable)PsiTreeUtil.getContextOfType(stmt, OCCallable.class);
    OCExpression expr = stmt.getExpression();
    // This text is used only when the callable has no symbol; otherwise the symbol's kind name
    // replaces it.
    String callableKind = "function/method/block";

    if (callable == null) {
      addErrorAnnotation(stmt, OCInspections.ConstructionIsNotAllowed.class,
                         "Return statement is outside of a " + callableKind + " declaration");
      return;
    }

    OCSymbol symbol = callable.getSymbol();
    OCType returnType = callable.getReturnType().resolve(stmt.getContainingFile());

    if (symbol != null) {
      callableKind = symbol.getKind().getNameLowercase();
      if (symbol.getKind().isConstructor()) returnType = OCVoidType.INSTANCE;
    }

    if (expr == null) {
      if (!(returnType instanceof OCVoidType)) {
        String message = "Returning 'void' from a " + callableKind + " returning '" + returnType.getName(stmt) + "'";
        Annotation annotation = addWarningAnnotation(stmt, null, message);
        if (symbol != null) {
          registerQuickFix(annotation, new OCChangeTypeIntentionAction(symbol, OCVoidType.INSTANCE));
        }
      }
      return;
    }

    OCType rType = expr.getResolvedType().getGuessedType();
    String message = "Returning '" + rType.getName(stmt) + "' from a " + callableKind + " returning '" + returnType.getName(stmt) + "'";

    if (returnType instanceof OCVoidType && !(rType instanceof OCVoidType)) {
      Annotation annotation = addWarningAnnotation(stmt, null, message);
      registerQuickFix(annotation, new OCChangeTypeIntentionAction(symbol, rType, true));
    }
    else {
      checkAssignment(expr, stmt, returnType, rType, symbol, message + ": ");
    }
  }

  /**
   * Checks a switch statement. The case labels are evaluated first, and the controlling expression
   * must be integer-compatible. When there is no default and every case could be evaluated, each
   * enum constant not covered by a case is reported.
   */
  public void checkSwitchStatement(OCSwitchStatement stmt) {
    OCDeclarationOrExpression expr = stmt.getExpression();
    OCBlockStatement body = stmt.getBody();
    final List<TextRange> ranges = new ArrayList<TextRange>();
    // Starts true, so a switch without a body gets no completeness check.
    boolean wasDefaultOrUnresolved = true;

    if (body != null) {
      wasDefaultOrUnresolved = evaluateCaseRanges(body, ranges);
    }

    if (expr != null) {
      OCType type = expr.getResolvedType();
      if (!type.isUnknown() && !type.isIntegerCompatible()) {
        String message = "Integer expression is required in switch instead of '" + type.getName(stmt) + "'";
        Annotation annotation = addErrorAnnotation(stmt, OCInspections.IntegerTypeRequired.class, message);
        OCExpression expression = expr.getExpression();
        if (expression != null) {
          registerQuickFix(annotation, OCChangeTypeIntentionAction.getAction(expression, OCIntType.CHAR));
        }
      }

      if (wasDefaultOrUnresolved) return;

      final List<OCDeclaratorSymbol> missingCases = new ArrayList<OCDeclaratorSymbol>();
      final Ref<Boolean> wasField = Ref.create(false);

      Processor<OCSymbol> processor = new Processor<OCSymbol>() {
        @Override
        public boolean process(OCSymbol field) {
          // Each constant's value is matched against the case ranges with both ends inclusive, and
          // constants whose value can't be evaluated are ignored. Example: 'case 3 ... 5' is
          // stored as (3, 5) and covers a constant of value 5.
          Integer value = OCExpressionEvaluator.evaluateEnumConst(field);
          boolean wasHandled = false;
          wasField.set(true);

          if (value != null) {
            for (TextRange range : ranges) {
              if (range.containsOffset(value)) {
                wasHandled = true;
                break;
              }
            }
            if (!wasHandled) {
              missingCases.add((OCDeclaratorSymbol)field);
            }
            return true;
          }

          return true;
        }
      };

      // For a struct terminal type, its fields are treated as the constants, and no default
      // warning is given on this path.
      if (type.getTerminalType() instanceof OCStructType) {
        OCStructType structType = (OCStructType)type.getTerminalType();

        for (OCDeclaratorSymbol field : structType.getFields()) {
          processor.process(field);
        }
      }
      else {
        // An integer terminal type lists the guessed enum constants. When none are found for a
        // known type, the missing default is reported.
        if (type.getTerminalType() instanceof OCIntType) {
          OCTypeGuesser.processGuessedEnumConsts((OCIntType)type.getTerminalType(), processor, stmt, true);
        }

        if (!wasField.get() && !type.isUnknown()) {
          Annotation annotation = addWarningAnnotation(stmt.getSwitchToken(), OCInspections.MissingSwitchCase.class,
                                                       "Default case is not handled");
          registerQuickFix(annotation, new OCCreateMissingSwitchCasesIntentionAction(body));
        }
      }

      // Example: for constants A=0, B=1, C=2 with cases for A and B, C is missing and the fix
      // creates its case.
      if (!missingCases.isEmpty()) {
        Annotation annotation = addWarningAnnotation(stmt.getSwitchToken(), OCInspections.MissingSwitchCase.class,
                                                     "Not all switch cases were handled");
        registerQuickFix(annotation, new OCCreateMissingSwitchCasesIntentionAction(body, missingCases));
      }
    }
  }

  /**
   * Collects the value range of each evaluable case into ranges and reports label-level problems
   * along the way. Returns true when a default label exists or any case value could not be
   * evaluated; either one makes a completeness check meaningless.
   */
  private boolean evaluateCaseRanges(OCBlockStatement body, List<TextRange> ranges) {
    List<OCCaseStatement> caseStmts = new ArrayList<OCCaseStatement>();
    OCStatement prevStatement = null;
    boolean wasDefault = false;
    boolean wasUnresolved = false;

    for (OCStatement statement : body.getStatements()) {
      // In plain C, a declaration directly after a case label is an error with a removal fix.
      if (statement instanceof OCDeclarationStatement
            && prevStatement instanceof OCCaseStatement
            && OCCodeInsightUtil.isInPlainOldC(statement)) {
        Annotation annotation = addErrorAnnotation(statement, "Declaration is not allowed here");
        registerQuickFix(annotation, new OCRemoveElementsIntentionAction(statement, "Remove the statement"));
      }

      if (statement instanceof OCCaseStatement) {
        OCCaseStatement caseStmt = (OCCaseStatement)statement;
        TextRange range = null;

        if (caseStmt.getExpression() != null) {
          Integer integer = OCExpressionEvaluator.evaluate(caseStmt.getExpression());
          if (integer != null) {
            // A single value v is stored as the range (v, v), and a GNU range 'case a ... b' as
            // (a, b).
            range = new TextRange(integer, integer);
          }
          else {
            wasUnresolved = true;
          }
        }
        else if (caseStmt.getRangeFirst() != null && caseStmt.getRangeSecond() != null) {
          Integer first = OCExpressionEvaluator.evaluate(caseStmt.getRangeFirst());
          Integer second = OCExpressionEvaluator.evaluate(caseStmt.getRangeSecond());
          if (first != null && second != null) {
            range = new TextRange(first, second);
          }
          else {
            wasUnresolved = true;
          }
        }
        else if (caseStmt.isDefault()) {
          // A second default label is an error; the first one sets wasDefault.
          if (wasDefault) {
            addErrorAnnotation(caseStmt, OCInspections.DuplicateSwitchCase.class, "Duplicate default label");
          }
          else {
            wasDefault = true;
          }
        }

        // ranges and caseStmts grow together, so index i of one matches index i of the other.
        if (range != null) {
          ranges.add(range);
          caseStmts.add((OCCaseStatement)statement);
        }
      }
      prevStatement = statement;
    }

    // A case label as the last statement has nothing to label.
    if (prevStatement instanceof OCCaseStatement) {
      addErrorAnnotation(prevStatement, "Statement is expected");
    }

    // Every case is compared by identity with every other, and each one that overlaps another gets
    // one warning, so both members of a clash are marked. Example: 'case 1:' and 'case 1 ... 3:'
    // intersect, giving "Duplicate case value" on the first and "Overlapping case range" on the
    // second.
    for (int i = 0; i < ranges.size(); i++) {
      TextRange range = ranges.get(i);
      OCCaseStatement caseStatement = caseStmts.get(i);

      for (TextRange anotherRange : ranges) {
        if (range != anotherRange && anotherRange.intersects(range)) {
          String message = range.getStartOffset() == range.getEndOffset() ?
                           "Duplicate case value" :
                           "Overlapping case range";

          addWarningAnnotation(caseStatement, OCInspections.DuplicateSwitchCase.class, message);
          break;
        }
      }
    }

    return wasDefault || wasUnresolved;
  }
}
