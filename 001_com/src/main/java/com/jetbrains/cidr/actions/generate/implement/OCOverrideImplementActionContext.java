/*
 * Narrows the shared extended-class action context to method symbols and object types for the
 * override and implement action.
 */
package com.jetbrains.cidr.actions.generate.implement;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.actions.generate.OCExtendedClassActionContext;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

public class OCOverrideImplementActionContext extends OCExtendedClassActionContext<OCMethodSymbol, OCObjectType> {

  public OCOverrideImplementActionContext(@NotNull OCClassSymbol currentClassSymbol,
                                          @Nullable OCObjectType currentClassType,
                                          @NotNull PsiElement place) {
    super(currentClassSymbol, currentClassType, place);
  }

  @Override
  public boolean isValid() {
    // On top of the base checks, the context counts as valid only once its data has been set.
    return super.isValid() && getData() != null;
  }

  @Override
  public List<OCClassSymbol> getSymbolsToModify() {
    // Edits always target exactly one class, the implementation symbol held by the base context,
    // so the result is a single-element list.
    return Collections.singletonList(myImplementationSymbol);
  }

  @Override
  protected Class<OCMethodSymbol> getMemberSymbolClass() {
    return OCMethodSymbol.class;
  }
}
