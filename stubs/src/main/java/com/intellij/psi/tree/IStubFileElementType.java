// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The root of a file that keeps a stub tree. Its text is parsed by the parser the parser
// definition of its language creates; the children of the root that parser builds become the
// file's children.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.StubBuilder;
import com.intellij.psi.stubs.DefaultStubBuilder;

public class IStubFileElementType extends IFileElementType {
  public IStubFileElementType(Language language) {
    super(language);
  }

  public ASTNode parseContents(ASTNode chameleon) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
    Project project = chameleon.getPsi().getProject();
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, definition.createLexer(project), getLanguage(), chameleon.getChars());
    return definition.createParser(project).parse(this, builder).getFirstChildNode();
  }

  public String getExternalId() {
    return getLanguage() + ":" + this;
  }

  public boolean shouldBuildStubFor(VirtualFile file) {
    return true;
  }

  public int getStubVersion() {
    return 0;
  }

  public StubBuilder getBuilder() {
    return new DefaultStubBuilder();
  }
}
