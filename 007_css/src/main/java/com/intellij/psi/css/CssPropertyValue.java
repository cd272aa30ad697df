package com.intellij.psi.css;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.impl.util.table.CssCompletionContext;
import com.intellij.psi.css.impl.util.table.CssTableValue;

import java.util.List;

/**
 * A node of a property's value grammar, as validation and completion use it.
 */
public interface CssPropertyValue extends CssTableValue<CssPropertyValue, Object> {
  /** The property whose values this node stands for, or null. */
  String getRefName();

  int getMaxCompletionContextLength();

  int getCompletionCount(CssCompletionContext context);

  boolean isCompleted(CssCompletionContext context);

  /** True when the term (or other element) is a value this node allows. */
  boolean isValueBelongs(PsiElement element);

  /**
   * What completion may offer at contextElement in the given context.
   */
  List<? extends CssPropertyValue> getVariants(CssCompletionContext context, PsiElement contextElement);
}
