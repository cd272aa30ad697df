/*
 * Finds import optimization for Objective-C files by running the error annotator over every
 * visited element and keeping the quick fix it offers under ACTION_NAME. Scanning happens when
 * processFile is called, while the captured fix is applied only later, when the returned Runnable
 * runs.
 */
package com.jetbrains.objc.refactoring;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ImportOptimizer;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.daemon.OCErrorAnnotator;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCRecursiveVisitor;

import org.jetbrains.annotations.NotNull;

public class OCImportsOptimizer implements ImportOptimizer {
  // Text of the quick fix picked up from the error annotator
  public static final String ACTION_NAME = "Optimize imports";

  @Override
  public boolean supports(PsiFile file) {
    return file instanceof OCFile;
  }

  @Override
  @NotNull
  public Runnable processFile(final PsiFile file) {
    // A one-slot array lets the anonymous annotator store the action; a later matching fix
    // overwrites an earlier one.
    final IntentionAction[] optimizeAction = new IntentionAction[]{null};
    final OCErrorAnnotator annotator = new OCErrorAnnotator() {
      @Override
      public void registerQuickFix(Annotation annotation, IntentionAction action) {
        // Other quick fixes from the annotator are dropped.
        if (ACTION_NAME.equals(action.getText())) {
          optimizeAction[0] = action;
        } 
      }
    };
    final AnnotationSession session = new AnnotationSession(file);
    file.accept(new OCRecursiveVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        super.visitElement(element);
        annotator.annotate(element, null, session);
      }
    });

    return new Runnable() {
      @Override
      public void run() {
        // If no element produced the fix, running does nothing.
        if (optimizeAction[0] != null) {
          // The action is invoked with no editor.
          optimizeAction[0].invoke(file.getProject(), null, file);
        }
      }
    };
  }
}
