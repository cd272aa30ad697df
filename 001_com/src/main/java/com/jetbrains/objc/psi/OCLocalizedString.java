package com.jetbrains.objc.psi;

import com.intellij.psi.PsiNamedElement;
import com.jetbrains.objc.symbols.OCLocalizedStringSymbol;

import org.jetbrains.annotations.NotNull;

/**
 * Represent
 * NSString *title = NSLocalizedString(@"Profile", @"A screen with profile witch photo and ener");
 */
public interface OCLocalizedString extends PsiNamedElement,
                                           OCSymbolDeclarator<OCLocalizedStringSymbol> {
  /**
   * Never null; the key is the first argument of the localized string call.
   */
  @NotNull
  String getKey();

  @NotNull
  String getValue();
}
