/*
 * Defines the token types of the lexer as JSElementType constants, reusing the platform's shared
 * whitespace and bad-character types, and groups them into TokenSets: comments, whitespace and
 * strings for the parser definition, keywords for the lexer and the name validator, and operator
 * classes joined into OPERATIONS.
 */
package com.intellij.lang.javascript;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * The tokens of the JavaScript lexer, and the sets the parser and highlighter group them in.
 */
public interface JSTokenTypes {
  /**
   * Aliases of the platform types, not new ones, so the lexer's whitespace and unknown characters
   * are of the kinds the platform itself recognizes.
   */
  IElementType WHITE_SPACE = TokenType.WHITE_SPACE;
  IElementType BAD_CHARACTER = TokenType.BAD_CHARACTER;

  /**
   * The lexer emits STRING_LITERAL with or without its closing quote, and REGEXP_LITERAL only
   * where an operand is expected.
   */
  IElementType IDENTIFIER = new JSElementType("IDENTIFIER");
  IElementType NUMERIC_LITERAL = new JSElementType("NUMERIC_LITERAL");
  IElementType STRING_LITERAL = new JSElementType("STRING_LITERAL");
  IElementType REGEXP_LITERAL = new JSElementType("REGEXP_LITERAL");

  IElementType END_OF_LINE_COMMENT = new JSElementType("END_OF_LINE_COMMENT");
  IElementType C_STYLE_COMMENT = new JSElementType("C_STYLE_COMMENT");
  IElementType DOC_COMMENT = new JSElementType("DOC_COMMENT");

  // keywords
  IElementType BREAK_KEYWORD = new JSElementType("BREAK_KEYWORD");
  /**
   * A keyword's source text is its debug name before _KEYWORD in lower case, e.g.
   * INSTANCEOF_KEYWORD gives instanceof; the lexer builds its table this way, so changing a debug
   * name changes the word it recognizes.
   */
  IElementType CASE_KEYWORD = new JSElementType("CASE_KEYWORD");
  IElementType CATCH_KEYWORD = new JSElementType("CATCH_KEYWORD");
  IElementType CONST_KEYWORD = new JSElementType("CONST_KEYWORD");
  IElementType CONTINUE_KEYWORD = new JSElementType("CONTINUE_KEYWORD");
  IElementType DEFAULT_KEYWORD = new JSElementType("DEFAULT_KEYWORD");
  IElementType DELETE_KEYWORD = new JSElementType("DELETE_KEYWORD");
  IElementType DO_KEYWORD = new JSElementType("DO_KEYWORD");
  IElementType ELSE_KEYWORD = new JSElementType("ELSE_KEYWORD");
  IElementType FINALLY_KEYWORD = new JSElementType("FINALLY_KEYWORD");
  IElementType FOR_KEYWORD = new JSElementType("FOR_KEYWORD");
  IElementType FUNCTION_KEYWORD = new JSElementType("FUNCTION_KEYWORD");
  IElementType IF_KEYWORD = new JSElementType("IF_KEYWORD");
  IElementType IN_KEYWORD = new JSElementType("IN_KEYWORD");
  IElementType INSTANCEOF_KEYWORD = new JSElementType("INSTANCEOF_KEYWORD");
  IElementType NEW_KEYWORD = new JSElementType("NEW_KEYWORD");
  IElementType RETURN_KEYWORD = new JSElementType("RETURN_KEYWORD");
  IElementType SWITCH_KEYWORD = new JSElementType("SWITCH_KEYWORD");
  IElementType THIS_KEYWORD = new JSElementType("THIS_KEYWORD");
  IElementType THROW_KEYWORD = new JSElementType("THROW_KEYWORD");
  IElementType TRY_KEYWORD = new JSElementType("TRY_KEYWORD");
  IElementType TYPEOF_KEYWORD = new JSElementType("TYPEOF_KEYWORD");
  IElementType VAR_KEYWORD = new JSElementType("VAR_KEYWORD");
  IElementType VOID_KEYWORD = new JSElementType("VOID_KEYWORD");
  IElementType WHILE_KEYWORD = new JSElementType("WHILE_KEYWORD");
  IElementType WITH_KEYWORD = new JSElementType("WITH_KEYWORD");
  IElementType NULL_KEYWORD = new JSElementType("NULL_KEYWORD");
  IElementType TRUE_KEYWORD = new JSElementType("TRUE_KEYWORD");
  IElementType FALSE_KEYWORD = new JSElementType("FALSE_KEYWORD");
  // JavaScript 1.7: let and yield; 1.6: for each (each is read as an identifier)
  IElementType LET_KEYWORD = new JSElementType("LET_KEYWORD");
  IElementType YIELD_KEYWORD = new JSElementType("YIELD_KEYWORD");
  IElementType EACH_KEYWORD = new JSElementType("EACH_KEYWORD");
  // ECMAScript 5: get and set before an accessor's name in an object literal (read as identifiers elsewhere)
  IElementType GET_KEYWORD = new JSElementType("GET_KEYWORD");
  IElementType SET_KEYWORD = new JSElementType("SET_KEYWORD");

  // punctuation
  IElementType LBRACE = new JSElementType("LBRACE");
  IElementType RBRACE = new JSElementType("RBRACE");
  IElementType LPAR = new JSElementType("LPAR");
  IElementType RPAR = new JSElementType("RPAR");
  IElementType LBRACKET = new JSElementType("LBRACKET");
  IElementType RBRACKET = new JSElementType("RBRACKET");
  IElementType DOT = new JSElementType("DOT");
  IElementType SEMICOLON = new JSElementType("SEMICOLON");
  IElementType COMMA = new JSElementType("COMMA");
  IElementType QUEST = new JSElementType("QUEST");
  IElementType COLON = new JSElementType("COLON");

  // operators
  IElementType LT = new JSElementType("LT");
  IElementType GT = new JSElementType("GT");
  IElementType LE = new JSElementType("LE");
  IElementType GE = new JSElementType("GE");
  IElementType EQEQ = new JSElementType("EQEQ");
  IElementType NE = new JSElementType("NE");
  IElementType EQEQEQ = new JSElementType("EQEQEQ");
  IElementType NEQEQ = new JSElementType("NEQEQ");
  IElementType PLUS = new JSElementType("PLUS");
  IElementType MINUS = new JSElementType("MINUS");
  IElementType MULT = new JSElementType("MULT");
  IElementType DIV = new JSElementType("DIV");
  IElementType PERC = new JSElementType("PERC");
  IElementType PLUSPLUS = new JSElementType("PLUSPLUS");
  IElementType MINUSMINUS = new JSElementType("MINUSMINUS");
  IElementType LTLT = new JSElementType("LTLT");
  IElementType GTGT = new JSElementType("GTGT");
  IElementType GTGTGT = new JSElementType("GTGTGT");
  IElementType AND = new JSElementType("AND");
  IElementType OR = new JSElementType("OR");
  IElementType XOR = new JSElementType("XOR");
  IElementType EXCL = new JSElementType("EXCL");
  IElementType TILDE = new JSElementType("TILDE");
  IElementType ANDAND = new JSElementType("ANDAND");
  IElementType OROR = new JSElementType("OROR");
  IElementType EQ = new JSElementType("EQ");
  IElementType PLUSEQ = new JSElementType("PLUSEQ");
  IElementType MINUSEQ = new JSElementType("MINUSEQ");
  IElementType MULTEQ = new JSElementType("MULTEQ");
  IElementType DIVEQ = new JSElementType("DIVEQ");
  IElementType PERCEQ = new JSElementType("PERCEQ");
  IElementType LTLTEQ = new JSElementType("LTLTEQ");
  IElementType GTGTEQ = new JSElementType("GTGTEQ");
  IElementType GTGTGTEQ = new JSElementType("GTGTGTEQ");
  IElementType ANDEQ = new JSElementType("ANDEQ");
  IElementType OREQ = new JSElementType("OREQ");
  IElementType XOREQ = new JSElementType("XOREQ");

  /**
   * These three sets are what the parser definition reports to the platform; the lexer also uses
   * COMMENTS to skip comments when deciding whether a slash begins a regular expression.
   */
  TokenSet COMMENTS = TokenSet.create(END_OF_LINE_COMMENT, C_STYLE_COMMENT, DOC_COMMENT);
  TokenSet WHITE_SPACES = TokenSet.create(WHITE_SPACE);
  TokenSet STRINGS = TokenSet.create(STRING_LITERAL);
  /**
   * Holds 32 types; the lexer's keyword table and JSNamesValidator.isKeyword both come from this
   * set, so a keyword constant left out of it is read as an identifier.
   */
  TokenSet KEYWORDS = TokenSet.create(BREAK_KEYWORD, CASE_KEYWORD, CATCH_KEYWORD, CONST_KEYWORD, CONTINUE_KEYWORD, DEFAULT_KEYWORD,
                                      DELETE_KEYWORD, DO_KEYWORD, ELSE_KEYWORD, FINALLY_KEYWORD, FOR_KEYWORD, FUNCTION_KEYWORD,
                                      IF_KEYWORD, IN_KEYWORD, INSTANCEOF_KEYWORD, NEW_KEYWORD, RETURN_KEYWORD, SWITCH_KEYWORD,
                                      THIS_KEYWORD, THROW_KEYWORD, TRY_KEYWORD, TYPEOF_KEYWORD, VAR_KEYWORD, VOID_KEYWORD,
                                      WHILE_KEYWORD, WITH_KEYWORD, NULL_KEYWORD, TRUE_KEYWORD, FALSE_KEYWORD, LET_KEYWORD,
                                      YIELD_KEYWORD, EACH_KEYWORD);
  TokenSet ASSIGNMENT_OPERATIONS = TokenSet.create(EQ, PLUSEQ, MINUSEQ, MULTEQ, DIVEQ, PERCEQ, LTLTEQ, GTGTEQ, GTGTGTEQ, ANDEQ, OREQ, XOREQ);
  TokenSet EQUALITY_OPERATIONS = TokenSet.create(EQEQ, NE, EQEQEQ, NEQEQ);
  /**
   * instanceof and in are keyword tokens yet count as relational operators here.
   */
  TokenSet RELATIONAL_OPERATIONS = TokenSet.create(LT, GT, LE, GE, INSTANCEOF_KEYWORD, IN_KEYWORD);
  TokenSet SHIFT_OPERATIONS = TokenSet.create(LTLT, GTGT, GTGTGT);
  TokenSet ADDITIVE_OPERATIONS = TokenSet.create(PLUS, MINUS);
  TokenSet MULTIPLICATIVE_OPERATIONS = TokenSet.create(MULT, DIV, PERC);
  /**
   * PLUS and MINUS are both here and in ADDITIVE_OPERATIONS, so membership alone does not tell a
   * unary use from a binary one.
   */
  TokenSet UNARY_OPERATIONS = TokenSet.create(PLUS, MINUS, PLUSPLUS, MINUSMINUS, TILDE, EXCL, TYPEOF_KEYWORD, VOID_KEYWORD, DELETE_KEYWORD);
  /**
   * The union of the sets above plus the bitwise and logical operators and the conditional's ? and
   * :, which are in no narrower set; COLON is thus both punctuation and an operation.
   */
  TokenSet OPERATIONS = TokenSet.orSet(ASSIGNMENT_OPERATIONS, EQUALITY_OPERATIONS, RELATIONAL_OPERATIONS, SHIFT_OPERATIONS,
                                       ADDITIVE_OPERATIONS, MULTIPLICATIVE_OPERATIONS, UNARY_OPERATIONS,
                                       TokenSet.create(AND, OR, XOR, ANDAND, OROR, QUEST, COLON));
}
