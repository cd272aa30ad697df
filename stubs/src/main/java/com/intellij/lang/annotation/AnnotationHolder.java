// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Collects the annotations an annotator makes.
package com.intellij.lang.annotation;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/**
 * AnnotationHolder is an interface in the IDE platform, but this stub is a concrete class that
 * keeps every annotation made, in creation order, and returns them from getAnnotations.
 */
public class AnnotationHolder {
  private final List<Annotation> myAnnotations = new ArrayList<Annotation>();

  public Annotation createInfoAnnotation(PsiElement element, String message) {
    return add(element.getTextRange(), HighlightSeverity.INFORMATION, message);
  }

  private Annotation add(TextRange range, HighlightSeverity severity, String message) {
    Annotation annotation = new Annotation(range, severity, message);
    myAnnotations.add(annotation);
    return annotation;
  }

  public List<Annotation> getAnnotations() {
    return myAnnotations;
  }

  public Annotation createErrorAnnotation(TextRange range, String message) {
    return add(range, HighlightSeverity.ERROR, message);
  }

  public Annotation createWarningAnnotation(TextRange range, String message) {
    return add(range, HighlightSeverity.WARNING, message);
  }

  public Annotation createInfoAnnotation(TextRange range, String message) {
    return add(range, HighlightSeverity.INFORMATION, message);
  }

  public Annotation createErrorAnnotation(PsiElement element, String message) {
    return add(element.getTextRange(), HighlightSeverity.ERROR, message);
  }

  public Annotation createWarningAnnotation(PsiElement element, String message) {
    return add(element.getTextRange(), HighlightSeverity.WARNING, message);
  }

  public Annotation createErrorAnnotation(com.intellij.lang.ASTNode node, String message) {
    return createErrorAnnotation(node.getTextRange(), message);
  }
}
