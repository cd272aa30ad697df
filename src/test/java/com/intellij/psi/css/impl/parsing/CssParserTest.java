/*
 * Parses CSS text through the platform file factory and checks the resulting tree. The file text
 * comes back unchanged, and rulesets, selectors and declarations can be reached. The first error
 * element carries the expected message, and parsing goes on past it.
 */
package com.intellij.psi.css.impl.parsing;

import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.util.PsiTreeUtil;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The CSS parser through the registered parser definition: the tree it builds keeps all the text
 * and it recovers from errors at the next declaration or rule.
 */
public class CssParserTest {
  /**
   * Each call makes a new project and an in-memory a.css file; the CSS file type is passed, which
   * the cast relies on.
   */
  private static CssFile parse(String text) {
    return (CssFile)PsiFileFactory.getInstance(new ProjectImpl("test", null)).createFileFromText("a.css", CssFileType.INSTANCE, text);
  }

  /**
   * Gives the description of the first error element found anywhere below the file, or null when
   * the text has no error.
   */
  private static String firstError(CssFile file) {
    PsiErrorElement error = PsiTreeUtil.findChildOfType(file, PsiErrorElement.class);
    return error == null ? null : error.getErrorDescription();
  }

  @Test
  public void treeHoldsTheWholeText() {
    String text = "/* c */\n@import \"x.css\";\na, .b > #c:hover { color: red; margin: 0 auto !important }\n";
    CssFile file = parse(text);
    assertEquals(text, file.getText());
    assertNull(firstError(file));
    CssRuleset ruleset = file.getStylesheet().getRulesets()[0];
    assertEquals(2, ruleset.getSelectors().length);
    // Index 1 is the second declaration of the block; its '!important' is what sets isImportant.
    assertEquals("margin", ruleset.getBlock().getDeclarations()[1].getPropertyName());
    assertTrue(ruleset.getBlock().getDeclarations()[1].isImportant());
  }

  @Test
  public void missingValueRecoversAtTheNextDeclaration() {
    CssFile file = parse("a { color: ; margin: 0 }");
    assertEquals("a term expected", firstError(file));
    assertEquals("margin", file.getStylesheet().getRulesets()[0].getBlock().getDeclarations()[1].getPropertyName());
  }

  @Test
  public void strayBraceIsAnErrorAndTheNextRuleStillParses() {
    CssFile file = parse("} b { color: red }");
    assertEquals("'{' expected", firstError(file));
    // Only 'b { color: red }' becomes a ruleset; the stray brace produces an error and no ruleset.
    assertEquals(1, file.getStylesheet().getRulesets().length);
  }

  @Test
  public void missingColonIsReported() {
    assertEquals("':' expected", firstError(parse("a { color red }")));
  }
}
