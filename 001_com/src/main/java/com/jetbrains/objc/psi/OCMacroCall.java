package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;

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
}
