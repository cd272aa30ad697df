/*
 * Defines a separate XML-derived language with the identifier "XIB", so XIB and storyboard files
 * can be handled apart from plain XML while keeping XML parsing. Its constructor registers the
 * standard XML syntax highlighter for it.
 */
package com.jetbrains.cidr.xib;

import com.intellij.ide.highlighter.XmlFileHighlighter;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.SingleLazyInstanceSyntaxHighlighterFactory;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;

import org.jetbrains.annotations.NotNull;

public class XibLanguage extends XMLLanguage {

  /**
   * The constructor is private and runs only for this instance, so the highlighter extension is
   * registered once.
   */
  public static XibLanguage INSTANCE = new XibLanguage();

  private XibLanguage() {
    super(XMLLanguage.INSTANCE, "XIB");
    // The explicit extension supplies plain XML highlighting for this language; the lazy factory
    // builds the highlighter on first request.
    SyntaxHighlighterFactory.LANGUAGE_FACTORY.addExplicitExtension(this, new SingleLazyInstanceSyntaxHighlighterFactory() {
      @NotNull
      protected SyntaxHighlighter createHighlighter() {
        return new XmlFileHighlighter();
      }
    });
  }
}
