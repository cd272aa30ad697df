package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.symbols.OCMacroSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A use of a macro with its arguments; the tokens of its expansion follow it as foreign leaves.
 */
public interface OCMacroCall extends OCElement {
  @Nullable
  OCReferenceElement getMacroReferenceElement();

  @NotNull
  List<OCMacroCallArgument> getArguments();

  /**
   * The first token of the expansion; null when the macro expands to nothing.
   */
  @Nullable
  PsiElement getFirstExpansionLeaf();

  /** The macro the call expands. */
  @Nullable
  default OCMacroSymbol resolveToSymbol() {
    OCReferenceElement reference = getMacroReferenceElement();
    if (reference == null) return null;
    // Keeps the first macro symbol of the name and skips any function, variable or type that
    // shares it.
    CommonProcessors.FindFirstProcessor<OCSymbol> processor = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol symbol) {
        return symbol instanceof OCMacroSymbol;
      }
    };
    // Only the global symbols of the name are searched, not the scopes around the call.
    OCResolveUtil.processGlobalSymbols(reference.getCanonicalText(), this, processor);
    // The cast holds because accept lets only macro symbols through; null when none is found.
    return (OCMacroSymbol)processor.getFoundValue();
  }
}
