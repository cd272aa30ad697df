package com.intellij.psi.css;

import com.intellij.psi.XmlElementVisitor;

/**
 * Visitor of CSS trees: each CSS element calls the method for its kind, CSS tokens call
 * visitXmlToken; the defaults go on to visitElement.
 */
public class CssElementVisitor extends XmlElementVisitor {
  /**
   * Each default below ends here, so overriding this covers every CSS kind whose own method is not
   * overridden.
   */
  public void visitCssElement(CssElement element) {
    visitElement(element);
  }

  /**
   * Each specific method falls back to visitCssElement, and from there to visitElement.
   */
  public void visitCssStylesheet(CssStylesheet stylesheet) {
    visitCssElement(stylesheet);
  }

  public void visitCssRulesetList(CssRulesetList rulesetList) {
    visitCssElement(rulesetList);
  }

  public void visitCssRuleset(CssRuleset ruleset) {
    visitCssElement(ruleset);
  }

  public void visitCssSelector(CssSelector selector) {
    visitCssElement(selector);
  }

  public void visitCssBlock(CssBlock block) {
    visitCssElement(block);
  }

  public void visitCssDeclaration(CssDeclaration declaration) {
    visitCssElement(declaration);
  }

  public void visitCssTermList(CssTermList termList) {
    visitCssElement(termList);
  }

  public void visitCssTerm(CssTerm term) {
    visitCssElement(term);
  }

  public void visitCssString(CssString string) {
    visitCssElement(string);
  }

  public void visitCssImport(CssImport cssImport) {
    visitCssElement(cssImport);
  }
}
