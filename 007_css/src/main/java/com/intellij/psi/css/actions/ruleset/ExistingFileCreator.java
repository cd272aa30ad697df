/*
 * Creates the rule for a class or id in a chosen style sheet, using the StyleCreator base for the
 * rule text and for navigation; the sheet's file name is passed to the base as the creator's name,
 * which the quick fix shows.
 */
package com.intellij.psi.css.actions.ruleset;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssElementFactory;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.impl.util.references.HtmlCssClassOrIdReference;
import com.intellij.util.IncorrectOperationException;

/**
 * Creates the rule in a style sheet that already exists.
 */
public class ExistingFileCreator extends StyleCreator {
  private final CssFile myCssFile;

  public ExistingFileCreator(CssFile cssFile) {
    super(cssFile.getName());
    myCssFile = cssFile;
  }

  public void createStyle(PsiFile file, Editor editor, HtmlCssClassOrIdReference classOrIdReference) {
    // The file and editor passed in are not used: the rule always goes into myCssFile, and
    // navigateTo then moves to what createStyleInFile returns.
    navigateTo(createStyleInFile(classOrIdReference, myCssFile));
  }

  public void createStyleDeclaration(String styleName, PsiFile file, CssBlock cssBlock) throws IncorrectOperationException {
    StringBuilder text = new StringBuilder();
    createNewStyle(text, styleName, cssBlock);
    // The text is parsed as the first ruleset of a scratch CSS file, and a copy of it is added at
    // the end of the stylesheet; the factory takes the project of the file passed in.
    myCssFile.getStylesheet().addRuleset(CssElementFactory.getInstance(file.getProject()).createRuleset(text.toString()));
  }
}
