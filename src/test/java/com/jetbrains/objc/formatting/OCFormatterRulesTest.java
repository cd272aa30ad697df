/*
 * Checks which brace-placement category OCFormatterUtil picks for a node and whether an identifier
 * counts as an access specifier. kind runs processBraced with a processor whose callbacks each
 * return a fixed label, so every assertion reads as the category chosen, or null when none
 * applies. child builds a one-node tree so that the identifier under test has a parent of the
 * chosen type.
 */
package com.jetbrains.objc.formatting;

import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;

import org.junit.Test;

import static org.junit.Assert.*;

/** Which brace-placement option governs a brace: the rule both the indents and the line breaks rest on. */
public class OCFormatterRulesTest {
  private static String kind(IElementType parent, IElementType type, boolean isBrace) {
    // The parent type is wrapped in an empty-text leaf so processBraced sees a node of that type.
    // A null parent is passed on as null, which the instance-variable and declaration cases rely
    // on.
    return OCFormatterUtil.processBraced(parent == null ? null : new LeafElement(parent, ""), type, isBrace,
                                         new OCFormatterUtil.LeftBracesProcessor<String>() {
      // Each callback names its own category. A null result, asserted in the second test, means no
      // callback was taken.
      public String processNamespace() { return "namespace"; }
      public String processInterfaceOrStructure() { return "class"; }
      public String processMethod() { return "method"; }
      public String processFunctionOrBlock() { return "function"; }
      public String processGeneral() { return "general"; }
      public String processIfStatement() { return "if"; }
    });
  }

  @Test
  public void theBodyOfAConstructTakesItsOwnBracePlacement() {
    assertEquals("method", kind(OCElementTypes.METHOD, OCElementTypes.BLOCK_STATEMENT, true));
    // With isBrace false this still gives the function category, so the flag does not decide this
    // case.
    assertEquals("function", kind(OCElementTypes.FUNCTION_DEFINITION, OCElementTypes.BLOCK_STATEMENT, false));
    assertEquals("function", kind(OCElementTypes.BLOCK_EXPRESSION, OCElementTypes.BLOCK_STATEMENT, true));
    assertEquals("if", kind(OCElementTypes.IF_STATEMENT, OCElementTypes.BLOCK_STATEMENT, true));
    assertEquals("general", kind(OCElementTypes.WHILE_STATEMENT, OCElementTypes.BLOCK_STATEMENT, true));
    // A block nested in a block falls to the general placement, like a while body.
    assertEquals("general", kind(OCElementTypes.BLOCK_STATEMENT, OCElementTypes.BLOCK_STATEMENT, true));
  }

  @Test
  public void theBracesOfClassesStructuresAndNamespacesFollowTheirOwner() {
    assertEquals("class", kind(OCElementTypes.STRUCT, OCTokenTypes.LBRACE, true));
    assertEquals("class", kind(null, OCElementTypes.INSTANCE_VARIABLES_LIST, false));
    assertEquals("namespace", kind(OCElementTypes.CPP_NAMESPACE, OCTokenTypes.LBRACE, true));
    // An identifier inside a struct is no brace, so no placement applies.
    assertNull(kind(OCElementTypes.STRUCT, OCTokenTypes.IDENTIFIER, true));
    assertNull(kind(null, OCElementTypes.DECLARATION, false));
  }

  /** "public" before its colon in a class is an access specifier, on a line of its own; a member named so elsewhere is not. */
  @Test
  public void anAccessSpecifierIsAVisibilityNamedInAClass() {
    assertTrue(OCFormatterUtil.isAccessSpecifier(child(OCElementTypes.STRUCT, "public")));
    assertFalse(OCFormatterUtil.isAccessSpecifier(child(OCElementTypes.STRUCT, "Gear")));
    // The text is the same as in the first case but the parent is a declarator, so the parent's
    // type decides the result, not the text.
    assertFalse(OCFormatterUtil.isAccessSpecifier(child(OCElementTypes.DECLARATOR, "public")));
  }

  private static LeafElement child(IElementType parent, String name) {
    LeafElement identifier = new LeafElement(OCTokenTypes.IDENTIFIER, name);
    // The leaf needs a parent because the check depends on the node around it. The composite
    // exists only to hold it.
    new CompositeElement(parent).rawAddChildren(identifier);
    return identifier;
  }
}
