// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;

public class Annotation {
  private final TextRange myRange;
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private GutterIconRenderer myGutterIconRenderer;

  public Annotation(TextRange range, HighlightSeverity severity, String message) {
    myRange = range;
    mySeverity = severity;
    myMessage = message;
  }

  public TextRange getTextRange() {
    return myRange;
  }

  public HighlightSeverity getSeverity() {
    return mySeverity;
  }

  public String getMessage() {
    return myMessage;
  }

  public GutterIconRenderer getGutterIconRenderer() {
    return myGutterIconRenderer;
  }

  public void setGutterIconRenderer(GutterIconRenderer renderer) {
    myGutterIconRenderer = renderer;
  }

  private final java.util.List<com.intellij.codeInsight.intention.IntentionAction> myFixes = new java.util.ArrayList<com.intellij.codeInsight.intention.IntentionAction>();

  /** A fix offered with Alt+Enter in the annotation's range. */
  public void registerFix(com.intellij.codeInsight.intention.IntentionAction fix) {
    myFixes.add(fix);
  }

  private com.intellij.openapi.editor.colors.TextAttributesKey myTextAttributes;

  /** The colors the text gets (semantic highlighting). */
  public void setTextAttributes(com.intellij.openapi.editor.colors.TextAttributesKey key) {
    myTextAttributes = key;
  }

  public com.intellij.openapi.editor.colors.TextAttributesKey getTextAttributes() {
    return myTextAttributes;
  }

  /**
   * An empty list when no fix is registered; the platform gives null.
   */
  public java.util.List<com.intellij.codeInsight.intention.IntentionAction> getQuickFixes() {
    return myFixes;
  }

  /**
   * Null until set here; the platform starts at GENERIC_ERROR_OR_WARNING.
   */
  private com.intellij.codeInspection.ProblemHighlightType myHighlightType;

  public void setHighlightType(com.intellij.codeInspection.ProblemHighlightType type) {
    myHighlightType = type;
  }

  public com.intellij.codeInspection.ProblemHighlightType getHighlightType() {
    return myHighlightType;
  }

  private boolean myAfterEndOfLine;

  /** Shown after the end of the line (a problem of a line's end, as an unterminated literal). */
  public void setAfterEndOfLine(boolean afterEndOfLine) {
    myAfterEndOfLine = afterEndOfLine;
  }

  public boolean isAfterEndOfLine() {
    return myAfterEndOfLine;
  }
}
