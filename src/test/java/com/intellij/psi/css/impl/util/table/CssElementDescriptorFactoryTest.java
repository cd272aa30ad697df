/*
 * Checks the property table behind CssElementDescriptorFactory: name lookup, value checks on
 * single terms, shorthand expansion and detection of vendor prefixes. The terms helper parses a
 * rule holding one declaration and returns that declaration's value terms. Each test can therefore
 * ask a descriptor about parsed terms rather than plain strings.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssTerm;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The property table: which properties it knows and which values it takes.
 */
public class CssElementDescriptorFactoryTest {
  /**
   * Wraps the declaration in 'a { ... }' and returns the terms of the first declaration of the
   * first ruleset; text that yields no ruleset or declaration makes the indexing fail.
   */
  private static CssTerm[] terms(String declaration) {
    CssFile file = (CssFile)PsiFileFactory.getInstance(new ProjectImpl("test", null))
      .createFileFromText("a.css", CssFileType.INSTANCE, "a { " + declaration + " }");
    return file.getStylesheet().getRulesets()[0].getBlock().getDeclarations()[0].getValue().getTerms();
  }

  @Test
  public void knowsPropertiesInAnyCase() {
    assertNotNull(CssElementDescriptorFactory.getDescriptor("color"));
    // 'Font-Size' is found, so lookup ignores case.
    assertNotNull(CssElementDescriptorFactory.getDescriptor("Font-Size"));
    assertNull(CssElementDescriptorFactory.getDescriptor("colr"));
  }

  @Test
  public void valuesFollowTheTable() {
    CssPropertyDescriptor width = CssElementDescriptorFactory.getDescriptor("width");
    CssTerm[] terms = terms("width: 10px auto 50% thin inherit");
    assertTrue(width.isValidValue(terms[0]));
    assertTrue(width.isValidValue(terms[1]));
    assertTrue(width.isValidValue(terms[2]));
    // 'thin' is rejected for width, while the keyword 'inherit' is accepted.
    assertFalse(width.isValidValue(terms[3]));
    assertTrue(width.isValidValue(terms[4]));
    CssPropertyDescriptor color = CssElementDescriptorFactory.getDescriptor("color");
    CssTerm[] colors = terms("color: #abc rgb(1, 2, 3) navy bold");
    assertTrue(color.isValidValue(colors[0]) && color.isValidValue(colors[1]) && color.isValidValue(colors[2]));
    assertFalse(color.isValidValue(colors[3]));
  }

  @Test
  public void shorthandSplitsItsValue() {
    CssTerm term = terms("border: 1px solid red")[2];
    // The term's parent is the value and that value's parent the declaration, so two steps up
    // reach border.
    CssDeclaration border = (CssDeclaration)term.getParent().getParent();
    assertEquals(Arrays.asList("border-width", "border-style", "border-color"), Arrays.asList(border.expandShorthandProperty()));
    // The third term, red, is the part of the value that maps to border-color.
    assertEquals(Arrays.asList(term), Arrays.asList(border.getShorthandPsiValue("border-color")));
  }

  @Test
  public void vendorPrefixesAreRecognized() {
    assertTrue(CssElementDescriptorFactory.isVendorSpecificElement("-moz-border-radius"));
    assertFalse(CssElementDescriptorFactory.isVendorSpecificElement("border-radius"));
  }
}
