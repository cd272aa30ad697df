package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;

/**
 * Files made from text that stand at a place of another file.
 */
public class JSElementFactory {
  /** What completion offers at the top level of a code fragment. */
  public enum TopLevelCompletion { NO, LIMITED, YES }

  /**
   * A JavaScript file of the text (in the dialect, plain JavaScript when null) whose names resolve
   * as at the context.
   */
  public static JSFile createExpressionCodeFragment(Project project, CharSequence text, PsiElement context, boolean isPhysical,
                                                    JSLanguageDialect dialect, String expectedType, TopLevelCompletion completion,
                                                    PsiElement anchor) {
    // The cast expects the dialect's parser to yield a JSFile, so a dialect passed here must be a
    // JavaScript one.
    JSFile file = (JSFile)PsiFileFactory.getInstance(project).createFileFromText("fragment.js", dialect != null ? dialect : JavascriptLanguage.INSTANCE,
                                                                                 text.toString());
    // Storing the context under this key is what lets names in the fragment resolve as they would
    // at the context.
    file.putUserData(JSResolveUtil.contextKey, context);
    return file;
  }
}
