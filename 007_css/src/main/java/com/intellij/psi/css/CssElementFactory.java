package com.intellij.psi.css;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFileFactory;

import org.jetbrains.annotations.NonNls;

/**
 * Makes CSS elements from text, by parsing it as a small CSS file.
 */
public class CssElementFactory {
  private final Project myProject;

  private CssElementFactory(Project project) {
    myProject = project;
  }

  public static CssElementFactory getInstance(Project project) {
    // Each call gives a new factory, which holds only the project.
    return new CssElementFactory(project);
  }

  /** The first ruleset of the text, e.g. "a { color: red; }". */
  public CssRuleset createRuleset(@NonNls String text) {
    // The text is parsed as a file named dummy.css. Text without a ruleset fails at the index.
    CssFile file = (CssFile)PsiFileFactory.getInstance(myProject).createFileFromText("dummy.css", CssFileType.INSTANCE, text);
    return file.getStylesheet().getRulesets()[0];
  }
}
