/*
 * Holds assignability logic shared by JSType implementations and a type-hierarchy search.
 * isDirectlyAssignableTypeCommon tries fixed cases in order: the any type, null, undefined in ECMA
 * files, union members, typedef expansion, and decorated types reduced to their base type. For
 * unwrapped forms it calls back into thisOperand.isDirectlyAssignableType, so the two recurse.
 * AssignableResult pairs each verdict with whether it is certain, though the callers shown read
 * only isAssignable.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.index.JSTypeEvaluateManager;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import gnu.trove.THashSet;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class JSTypeCastUtil {
    /**
     * STRICTLY_* values are certain answers, while POSSIBLY_* values mean the check could not
     * decide; both POSSIBLY values still carry a yes/no in isAssignable.
     */
    enum AssignableResult {
          STRICTLY_ASSIGNABLE(true,true),
          STRICTLY_NOT_ASSIGNABLE(false,true),
          POSSIBLY_ASSIGNABLE(true,false),
          POSSIBLY_NOT_ASSIGNABLE(false,false);

          private boolean myStrict;
          private boolean myAssignable;

          AssignableResult(boolean assignable, boolean strict) {
            myStrict = strict;
            myAssignable = assignable;
          }

          public boolean isAssignable() {
            return myAssignable;
          }

          public boolean isStrict() {
            return myStrict;
          }
    }

    /**
     * Note: for internal use only
     */
    static AssignableResult isDirectlyAssignableTypeCommon(JSType thisOperand, JSType rOperand, ProcessingContext processingContext) {
            // The any type and null are accepted by every type that reaches this method.
            if (rOperand == JSType.ANY ||
                    rOperand instanceof JSPrimitiveTypeImpl.JSNullType) {
                return AssignableResult.STRICTLY_ASSIGNABLE;
            }

          if (rOperand instanceof JSPrimitiveTypeImpl.JSUndefinedType && ((JSPrimitiveTypeImpl)rOperand).ecma) {
            return AssignableResult.STRICTLY_ASSIGNABLE;
          }

          if (rOperand instanceof JSCompositeTypeImpl) {
            for(JSType jsType:((JSCompositeTypeImpl)rOperand).getTypes()) {
              // For a union, this operand is asked whether it accepts each member.
              if (thisOperand.isDirectlyAssignableType(jsType, processingContext)) return AssignableResult.STRICTLY_ASSIGNABLE;
            }
            // A union none of whose members fit is a definite no, not a fall-through to
            // equivalence.
            return AssignableResult.STRICTLY_NOT_ASSIGNABLE;
          }
          if (rOperand instanceof  JSTypeImpl) {
            final PsiElement scope = ((JSTypeImpl)rOperand).scope;
            String typedefValue;

            // When the text names a typedef visible from scope, the typedef's value is parsed into
            // a type and tested instead.
            if ( (typedefValue = JSTypeEvaluateManager.getTypedefValue(scope, rOperand.getTypeText())) != null) {
              return thisOperand.isDirectlyAssignableType(JSTypeUtils.createType(typedefValue, new JSTypeSource(scope)),processingContext) ?
                AssignableResult.STRICTLY_ASSIGNABLE : AssignableResult.STRICTLY_NOT_ASSIGNABLE;
            }
          } else if (rOperand instanceof JSDecoratedTypeImpl) {
              final JSDecoratedTypeImpl decoratedType = new JSDecoratedTypeImpl((JSDecoratedTypeImpl)rOperand);
              // Only ARRAY is retained. Example: decorations {NULLABLE} lose it and become empty,
              // so the underlying type is retested. Decorations containing ARRAY, or none at all,
              // skip the retest and go to the equivalence check.
              final boolean typeChanged = decoratedType.getDecorations().retainAll(EnumSet.of(JSTypeVisitor.TypeDecoration.ARRAY));

              if (typeChanged && decoratedType.getDecorations().isEmpty()) {
                return thisOperand.isDirectlyAssignableType(decoratedType.getType(), processingContext) ?
                  AssignableResult.STRICTLY_ASSIGNABLE : AssignableResult.STRICTLY_NOT_ASSIGNABLE;
              }
          } 
            // Anything left is assignable only when equivalent; otherwise the answer is an
            // uncertain no, which isAssignable reports as false.
            return thisOperand.isEquivalentTo(rOperand) ?
              AssignableResult.STRICTLY_ASSIGNABLE : AssignableResult.POSSIBLY_NOT_ASSIGNABLE;
    }

    static boolean isParentInTypeHierarchy(final String expectedParent, String expectedChild, @Nullable PsiElement context) {
        if (context == null) {
            // Without a context there is nothing to search, so only exact name equality counts.
            return expectedParent.equals(expectedChild);
        }

        boolean result = JSTypeEvaluateManager.iterateTypeHierarchy(context, expectedChild, new JSTypeEvaluateManager.NamespaceProcessor() {
          final Set<String> visited = new THashSet<String>();

          // Returning false stops the walk once expectedParent is seen, and the visited set keeps
          // repeated names from being tested twice; the method returns the negation of the walk's
          // result.
          public boolean process(final String qName, VirtualFile file) {

            if (!visited.contains(qName)) {
              visited.add(qName);
              return !expectedParent.equals(qName);
            }
            return true;
          }
        });
        return !result;
    }
}
