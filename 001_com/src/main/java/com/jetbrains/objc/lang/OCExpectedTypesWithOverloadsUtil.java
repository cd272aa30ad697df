/*
 * Collects the types an expression's place accepts, in the order they are found and without
 * duplicates. It climbs out of parentheses, then tries the right side of an assignment, a
 * declarator's initializer, and an argument of a call. For a call it first gathers the parameter
 * type at the argument's index from each global function symbol of the callee's name. Only when
 * none is found does it fall back to the callee's own function or function-pointer type. When all
 * of these add nothing, it uses the truth-value type from OCExpectedTypeUtil, if that type is
 * known.
 */
package com.jetbrains.objc.lang;

import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The types an expression's place may take: the type of the variable it is assigned to or
 * initializes; as an argument of a call, the parameter type at its index of every function of the
 * called name (all its overloads, or the function pointer called); else the type
 * {@link OCExpectedTypeUtil} gives the place, when it knows one.
 */
public class OCExpectedTypesWithOverloadsUtil {
  private OCExpectedTypesWithOverloadsUtil() {
  }

  @NotNull
  public static Collection<OCType> getExpectedTypes(@NotNull OCExpression expression) {
    // The set keeps insertion order and drops equal types, so two overloads with the same
    // parameter type give that type once.
    final Set<OCType> result = new LinkedHashSet<OCType>();
    PsiElement place = expression;
    while (place.getParent() instanceof OCParenthesizedExpression) place = place.getParent();
    PsiElement parent = place.getParent();
    // Only the source side counts: in "a = b", b gets a's type, and a gets nothing from this
    // branch.
    if (parent instanceof OCAssignmentExpression && ((OCAssignmentExpression)parent).getSourceExpression() == place) {
      OCExpression receiver = ((OCAssignmentExpression)parent).getReceiverExpression();
      if (receiver != null) result.add(receiver.getResolvedType());
    }
    else if (parent instanceof OCDeclarator && ((OCDeclarator)parent).getInitializer() == place) {
      result.add(((OCDeclarator)parent).getResolvedType());
    }
    else if (parent != null && parent.getParent() instanceof OCCallExpression) {
      OCCallExpression call = (OCCallExpression)parent.getParent();
      // The lookup uses place rather than the expression, so "f((x))" still finds index 0. The
      // index is -1 when the place is not among the arguments.
      final int index = call.getArguments().indexOf(place);
      OCExpression callee = call.getFunctionReferenceExpression();
      if (index >= 0 && callee instanceof OCReferenceExpression && ((OCReferenceExpression)callee).getReferenceElement() != null) {
        // Each global symbol with the callee's name is visited, and returning true keeps the
        // search going so that every overload is seen.
        OCResolveUtil.processGlobalSymbols(((OCReferenceExpression)callee).getReferenceElement().getCanonicalText(), callee, new Processor<OCSymbol>() {
          @Override
          public boolean process(OCSymbol symbol) {
            if (symbol instanceof OCFunctionSymbol) addArgumentType(((OCFunctionSymbol)symbol).getType(), index, call, result);
            return true;
          }
        });
      }
      // This runs only when no symbol matched. A pointer is unwrapped first, so a call through
      // "void (*fp)(int)" gives int for argument 0.
      if (index >= 0 && callee != null && result.isEmpty()) {
        OCType calleeType = callee.getResolvedType();
        if (calleeType instanceof OCPointerType) calleeType = ((OCPointerType)calleeType).getRefType();
        if (calleeType instanceof OCFunctionType) addArgumentType((OCFunctionType)calleeType, index, call, result);
      }
    }
    // This is reached when nothing above applied, as for "!x" or the condition of an if.
    if (result.isEmpty() && !OCExpectedTypeUtil.getExpectedType(expression).isUnknown()) {
      result.add(OCExpectedTypeUtil.getExpectedType(expression));
    }
    return result;
  }

  /**
   * The parameter type is resolved in the call's file. An overload with too few parameters adds
   * nothing: for the second argument of "f(a, b)", an overload taking one parameter is skipped.
   */
  private static void addArgumentType(OCFunctionType type, int index, PsiElement place, Collection<OCType> result) {
    List<OCType> arguments = type.getArgumentTypes();
    if (arguments != null && index < arguments.size()) result.add(arguments.get(index).resolve(place.getContainingFile()));
  }
}
