package com.jetbrains.objc.lang.completion;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Smart completion: the variants whose type is the one the place expects.
 */
public class OCSmartCompletionContributor extends OCCompletionContributorBase {

  /**
   * Accepts the symbols whose type, resolved in the file, is the expected type.
   */
  public static class TypeMatchingCondition<T extends OCSymbol> implements Condition<T> {
    private final OCFile myFile;
    private final PsiElement myPlace;
    private final OCType myExpectedType;
    private final boolean myAcceptUnknown;
    @Nullable private final Set<String> myExcludedNames;

    /**
     * @param acceptUnknown  a symbol whose type does not resolve matches too
     * @param excludedNames  names never accepted, or null
     */
    public TypeMatchingCondition(OCFile file, PsiElement place, OCType expectedType, boolean acceptUnknown, @Nullable Set<String> excludedNames) {
      myFile = file;
      myPlace = place;
      myExpectedType = expectedType;
      myAcceptUnknown = acceptUnknown;
      myExcludedNames = excludedNames;
    }

    @Override
    public boolean value(T symbol) {
      // An excluded name is refused before its type is resolved.
      if (myExcludedNames != null && myExcludedNames.contains(symbol.getName())) return false;
      OCType type = symbol.getType().resolve(myFile);
      // A type that does not resolve matches only when acceptUnknown is set, whatever the expected
      // type.
      if (type instanceof OCUnknownType) return myAcceptUnknown;
      // Two types match when their canonical names, computed for the place, are equal strings.
      return myExpectedType.getCanonicalName(true, myPlace).equals(type.getCanonicalName(true, myPlace));
    }
  }
}
