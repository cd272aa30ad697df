package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiWhiteSpace;

/**
 * Trees made from text, to be put into a file by the refactorings.
 */
public class JSChangeUtil {
  /** The first statement of the text parsed as a file of the dialect (plain JavaScript when null). */
  public static ASTNode createJSTreeFromText(Project project, String text, JSLanguageDialect dialect) {
    Language language = dialect != null ? dialect : JavascriptLanguage.INSTANCE;
    // The file name only labels the in-memory file. The language argument decides which parser
    // runs.
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.js", language, text);
    PsiElement first = file.getFirstChild();
    while (first instanceof PsiWhiteSpace) first = first.getNextSibling();
    return first == null ? null : first.getNode();
  }

  public static ASTNode createStatementFromText(Project project, String text, JSLanguageDialect dialect) {
    return createJSTreeFromText(project, text, dialect);
  }

  /** The expression of the text, parsed as an expression statement. */
  public static ASTNode createExpressionFromText(Project project, String text, JSLanguageDialect dialect) {
    // The added semicolon makes the text a whole expression statement. Text that does not parse as
    // one fails the cast.
    ASTNode statement = createJSTreeFromText(project, text + ";", dialect);
    return ((JSExpressionStatement)statement.getPsi()).getExpression().getNode();
  }

  /** The identifier of the name, to be put in place of another (rename). */
  public static PsiElement createNameIdentifier(Project project, String name) {
    // The name is parsed as a bare reference and its identifier is taken, so the name has to parse
    // as a reference expression.
    return ((JSReferenceExpression)createExpressionFromText(project, name, null).getPsi()).getReferenceNameElement();
  }

  /** What ends a statement that the refactorings write. */
  public static String getSemicolon(Project project) {
    // Always a semicolon, whatever the project.
    return ";";
  }
}
