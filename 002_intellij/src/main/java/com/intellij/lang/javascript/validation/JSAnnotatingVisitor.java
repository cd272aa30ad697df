/*
 * Highlights JavaScript names. annotate stores the holder and a highlighter for the element's
 * language in fields, then lets the element dispatch to a visit method. Each of the four visit
 * methods passes its reference, variable, parameter or property node to JSSemanticHighlightingUtil
 * together with that stored state.
 */
package com.intellij.lang.javascript.validation;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.highlighting.JSHighlighter;
import com.intellij.lang.javascript.highlighting.JSSemanticHighlightingUtil;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;

/**
 * The annotator of JavaScript files: the semantic highlighting of names by what they declare or
 * resolve to (local variable, parameter, global function, member, ...).
 */
public class JSAnnotatingVisitor extends JSElementVisitor implements Annotator {
  private AnnotationHolder myHolder;
  private JSHighlighter myHighlighter;

  /**
   * The method is synchronized because the holder and highlighter live in fields shared by every
   * call on this instance; without it, a second annotate could swap them in the middle of a visit.
   */
  public synchronized void annotate(PsiElement element, AnnotationHolder holder) {
    myHolder = holder;
    // A language that is not a JSLanguageDialect falls back to a highlighter built with the plain
    // JavaScript dialect options.
    myHighlighter = element.getLanguage() instanceof JSLanguageDialect ? ((JSLanguageDialect)element.getLanguage()).getHighlighter()
                                                                        : new JSHighlighter(JavascriptLanguage.DIALECT_OPTION_HOLDER);
    element.accept(this);
  }

  public void visitJSReferenceExpression(JSReferenceExpression node) {
    JSSemanticHighlightingUtil.highlight(node, myHighlighter, myHolder);
  }

  public void visitJSVariable(JSVariable node) {
    JSSemanticHighlightingUtil.highlight(node, myHighlighter, myHolder);
  }

  public void visitJSParameter(JSParameter node) {
    JSSemanticHighlightingUtil.highlight(node, myHighlighter, myHolder);
  }

  public void visitJSProperty(JSProperty node) {
    JSSemanticHighlightingUtil.highlight(node, myHighlighter, myHolder);
  }
}
