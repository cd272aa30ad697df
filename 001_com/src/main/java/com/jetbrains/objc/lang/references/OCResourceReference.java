/*
 * Declares a reference to a resource that can also supply its own completion lookup elements.
 */
package com.jetbrains.objc.lang.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiReference;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface OCResourceReference extends PsiReference { 
  @NotNull
  List<LookupElement> getLookupElements(boolean adapter);
}
