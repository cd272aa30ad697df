// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IFileElementType extends ILazyParseableElementType {
  public IFileElementType(Language language) {
    this("FILE", language);
  }

  public IFileElementType(String debugName, Language language) {
    super(debugName, language);
  }

  /** As the platform does for a file type of no parsing of its own: the language's lexer and parser build the children. */
  public com.intellij.lang.ASTNode parseContents(com.intellij.lang.ASTNode chameleon) {
    com.intellij.lang.ParserDefinition definition = com.intellij.lang.LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
    // The parser gets a null project here; the platform passes the file's project.
    com.intellij.lang.PsiParser parser = definition == null ? null : definition.createParser(null);
    if (parser == null) return null;
    com.intellij.psi.PsiElement psi = chameleon.getPsi();
    com.intellij.openapi.project.Project project = psi == null || psi.getContainingFile() == null ? null : psi.getContainingFile().getProject();
    com.intellij.lang.PsiBuilder builder = com.intellij.lang.PsiBuilderFactory.getInstance()
      .createBuilder(project, chameleon, definition.createLexer(project), getLanguage(), chameleon.getChars());
    return parser.parse(this, builder).getFirstChildNode();
  }
}
