// Stand-in for the IDE platform's class of this name: only the members this project calls.
// XML is parsed into the same tree HTML is (HtmlParsing), with the file node of the subclass's file
// and the character data of tags in XmlText elements.
package com.intellij.lang.xml;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.html.HTMLParserDefinition;
import com.intellij.lang.html.HtmlParsing;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;

public class XMLParserDefinition extends HTMLParserDefinition {
  public PsiParser createParser(com.intellij.openapi.project.Project project) {
    return new PsiParser() {
      public ASTNode parse(IElementType root, PsiBuilder builder) {
        CompositeElement result = new CompositeElement(root);
        // Parses the text itself and leaves the builder's tokens unused; the platform's parser
        // works through the builder.
        result.rawAddChildren(new HtmlParsing(builder.getOriginalText()).parseXmlDocument());
        return result;
      }
    };
  }
}
