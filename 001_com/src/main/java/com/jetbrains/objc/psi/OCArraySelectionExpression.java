package com.jetbrains.objc.psi;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A subscript: an array (or pointer) expression and its index in brackets.
 */
public interface OCArraySelectionExpression extends OCExpression {
  OCExpression getIndexExpression();

  /** The expression before the brackets: the array, pointer or collection subscripted. */
  @Nullable
  default OCExpression getArrayExpression() {
    // The first expression child is the one before the brackets.
    return PsiTreeUtil.getChildOfType(this, OCExpression.class);
  }

  /**
   * The method an Objective-C object subscript calls: by an integer index or by an object key,
   * reading or writing.
   */
  @NotNull
  default String getArraySubscriptAccessorName(@NotNull OCType indexType, @NotNull ReadWriteAccessDetector.Access access) {
    // An integer-compatible index uses the indexed methods, any other the keyed ones.
    boolean indexed = indexType.isIntegerCompatible();
    // Only Write counts as writing; Read and ReadWrite use the getter.
    boolean write = access == ReadWriteAccessDetector.Access.Write;
    return indexed ? (write ? "setObject:atIndexedSubscript:" : "objectAtIndexedSubscript:")
                   : (write ? "setObject:forKeyedSubscript:" : "objectForKeyedSubscript:");
  }

  /** The signature of that method after its return type, as "objectAtIndexedSubscript:(NSUInteger)idx". */
  @NotNull
  default String getArraySubscriptMethodSignature(@NotNull OCType indexType, @NotNull ReadWriteAccessDetector.Access access) {
    boolean indexed = indexType.isIntegerCompatible();
    // E.g. writing with an object key gives "setObject:(id)obj forKeyedSubscript:(id)key".
    String key = indexed ? "(NSUInteger)idx" : "(id)key";
    return access == ReadWriteAccessDetector.Access.Write
           ? (indexed ? "setObject:(id)obj atIndexedSubscript:" : "setObject:(id)obj forKeyedSubscript:") + key
           : (indexed ? "objectAtIndexedSubscript:" : "objectForKeyedSubscript:") + key;
  }
}
