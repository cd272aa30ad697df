/*
 * Parses short JavaScript texts and checks the printed tree for the node kinds and error elements
 * each rule should produce. The helper tree runs the lexer and parser over a text with the given
 * dialect options and flattens the result into one string; each test then looks for substrings in
 * it. The last test instead builds comment types from text and checks how they print and which
 * types a nullable union accepts.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.parsing.JSParser;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The parser's rules: semicolons where a line ends, regular expressions where an operand is due,
 * and the syntax only some language levels accept.
 */
public class JSParserTest {
  private static String tree(String text, DialectOptionHolder options) {
    // The lexer is always built with the default dialect option holder; only the parser gets the
    // options under test, where null is the level that, as the tests below show, rejects let, for
    // each, generators and accessors.
    PsiBuilder builder = new PsiBuilderImpl(null, JSTokenTypes.WHITE_SPACES, JSTokenTypes.COMMENTS,
                                            new JSFlexAdapter(JavascriptLanguage.DIALECT_OPTION_HOLDER), text);
    StringBuilder result = new StringBuilder();
    // The root element type is named ROOT, which is why expected trees begin with "ROOT(".
    print(JSParser.parseJS(new JSCompositeElementType("ROOT"), builder, options), result);
    return result.toString();
  }

  /**
   * Prints each node as its element type followed by its children inside parentheses; an error
   * element prints as ERROR instead of its type, so contains("ERROR") finds a failed parse
   * anywhere in the tree.
   */
  private static void print(ASTNode node, StringBuilder result) {
    IElementType type = node.getElementType();
    // Whitespace nodes are dropped so expected strings need no spacing: "let (" becomes
    // LET_KEYWORD()LPAR().
    if (type == JSTokenTypes.WHITE_SPACE) return;
    result.append(node.getPsi() instanceof com.intellij.psi.PsiErrorElement ? "ERROR" : type.toString()).append('(');
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) print(child, result);
    result.append(')');
  }

  @Test
  public void aLineEndEndsAStatementWithoutSemicolon() {
    assertFalse(tree("a = 1\nb = 2", null).contains("ERROR"));
    // The same two statements on one line: there is no line end to stand in for the semicolon, so
    // the parse fails.
    assertTrue(tree("a = 1 b = 2", null).contains("ERROR"));
  }

  @Test
  public void aSlashIsARegularExpressionOnlyWhereAnOperandIsDue() {
    // After "=" an operand is due, so /a+b/g lexes as one literal; after the operand a, each slash
    // is division.
    assertTrue(tree("x = /a+b/g.test(s);", null).contains("REGEXP_LITERAL"));
    assertFalse(tree("x = a / b / c;", null).contains("REGEXP_LITERAL"));
  }

  @Test
  public void letForEachYieldAndAccessorsNeedTheirLanguageLevel() {
    String let = "let x = 1;";
    assertTrue(tree(let, null).contains("ERROR"));
    assertTrue(tree(let, new DialectOptionHolder(false, JSLanguageFeature.LET_DEFINITIONS)).startsWith("ROOT(LET_STATEMENT"));
    String forEach = "for each (var v in o) f(v);";
    assertTrue(tree(forEach, null).contains("ERROR"));
    assertTrue(tree(forEach, new DialectOptionHolder(false, JSLanguageFeature.FOR_EACH_IN)).contains("FOR_IN_STATEMENT(FOR_KEYWORD()EACH_KEYWORD()"));
    String letBlock = "let (a = 1, b = 2) { f(a + b); }", yield = "function g() { var received = yield 1; }";
    DialectOptionHolder js17 = new DialectOptionHolder(false, JSLanguageFeature.LET_DEFINITIONS, JSLanguageFeature.GENERATORS);
    // Without options the let block and yield are both rejected; with LET_DEFINITIONS and
    // GENERATORS both parse without error.
    assertTrue(tree(letBlock, null).contains("ERROR") && tree(yield, null).contains("ERROR"));
    assertTrue(tree(letBlock, js17).startsWith("ROOT(LET_STATEMENT(LET_KEYWORD()LPAR()VARIABLE(") && !tree(letBlock, js17).contains("ERROR"));
    // yield is parsed as the initializer expression of received, not as a statement.
    assertTrue(tree(yield, js17).contains("LOCAL_VARIABLE(IDENTIFIER()EQ()YIELD_EXPRESSION(YIELD_KEYWORD()LITERAL_EXPRESSION(") && !tree(yield, js17).contains("ERROR"));
    String accessors = "var box = { get area() { return 4; }, set area(v) {}, get: 1 };";
    assertTrue(tree(accessors, null).contains("ERROR"));
    String es5 = tree(accessors, new DialectOptionHolder(false, JSLanguageFeature.ACCESSORS));
    // get: 1 is an ordinary property named get and must not be taken for an accessor; the tree is
    // the failure message.
    assertTrue(es5, es5.contains("PROPERTY(GET_KEYWORD()IDENTIFIER()FUNCTION_EXPRESSION(PARAMETER_LIST(") &&
                    es5.contains("PROPERTY(SET_KEYWORD()IDENTIFIER()FUNCTION_EXPRESSION(") && !es5.contains("ERROR"));
  }

  @Test
  public void aUnionOfCommentTypesAcceptsWhatOneOfItsMembersAccepts() {
    JSType type = JSTypeUtils.createType("?Array|string", null);
    assertEquals("?Array|string", type.getTypeText());
    // Decorations around a union print with parentheses, as getTypeText of the decorated type adds
    // them.
    assertEquals("?(Array|string)[]", JSTypeUtils.createType("?(Array|string)[]", null).getTypeText());
    ProcessingContext context = new ProcessingContext();
    // Per the test's name a union accepts a value when one of its members does: int[] and XML
    // pass, Number does not.
    assertTrue(type.isDirectlyAssignableType(JSTypeUtils.createType("int[]", null), context));
    assertTrue(type.isDirectlyAssignableType(JSTypeUtils.createType("XML", null), context));
    assertFalse(type.isDirectlyAssignableType(JSTypeUtils.createType("Number", null), context));
  }
}
