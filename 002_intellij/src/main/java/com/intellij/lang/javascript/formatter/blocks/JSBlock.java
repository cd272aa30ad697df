/*
 * Builds the formatter's block tree lazily from the AST, one JSBlock per child that is neither
 * whitespace nor empty, each carrying the indent childIndent picks from the parent's and child's
 * types. getSpacing is asked about each adjacent pair of child blocks and checks its rules in a
 * fixed order: comments, statement lists, object literals, switch and property colons, unbraced
 * bodies, else/while/catch/finally, punctuation, braces, lists, keywords and operators. The first
 * rule that matches wins, so moving a rule changes the result for every later case. braceStyle
 * gives the brace style both childIndent and getSpacing rely on.
 */
package com.intellij.lang.javascript.formatter.blocks;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.formatter.JavascriptFormattingModelBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of the JavaScript formatter over one tree node. The statements of a file, a block and a
 * case clause go on lines of their own, one indent in from the braces; so do the properties of an
 * object literal and a statement that is the body of if, for or while without braces. The
 * spaces between two tokens follow the common code style settings of JavaScript and the colon
 * options of JSCodeStyleSettings; the braces of statements and functions go where their brace styles put them.
 */
public class JSBlock implements ASTBlock {
  /**
   * The file root is treated as a statement list too, by testing for a missing tree parent.
   */
  private static final TokenSet STATEMENT_HOLDERS = TokenSet.create(JSElementTypes.BLOCK_STATEMENT, JSElementTypes.CASE_CLAUSE);
  /**
   * Statements whose body may be one unbraced statement; isBody finds that body.
   */
  private static final TokenSet BODY_HOLDERS = TokenSet.create(JSElementTypes.IF_STATEMENT, JSElementTypes.FOR_STATEMENT, JSElementTypes.FOR_IN_STATEMENT,
                                                               JSElementTypes.WHILE_STATEMENT, JSElementTypes.DOWHILE_STATEMENT, JSElementTypes.WITH_STATEMENT);
  /**
   * In getSpacing's keyword rule, WITH and EACH fall to its last branch and use the for setting,
   * so "for each (x in o)" follows SPACE_BEFORE_FOR_PARENTHESES.
   */
  private static final TokenSet PARENTHESES_KEYWORDS = TokenSet.create(JSTokenTypes.IF_KEYWORD, JSTokenTypes.FOR_KEYWORD, JSTokenTypes.WHILE_KEYWORD,
                                                                       JSTokenTypes.SWITCH_KEYWORD, JSTokenTypes.CATCH_KEYWORD, JSTokenTypes.WITH_KEYWORD,
                                                                       JSTokenTypes.EACH_KEYWORD);
  /** The expressions, lists and declarations whose line breaks after an operator or a comma are kept (Keep line breaks). */
  private static final TokenSet CONTINUED = TokenSet.create(JSElementTypes.BINARY_EXPRESSION, JSElementTypes.ASSIGNMENT_EXPRESSION, JSElementTypes.VARIABLE,
                                                            JSElementTypes.LOCAL_VARIABLE, JSElementTypes.ARGUMENT_LIST, JSElementTypes.PARAMETER_LIST,
                                                            JSElementTypes.ARRAY_LITERAL_EXPRESSION, JSElementTypes.VAR_STATEMENT, JSElementTypes.COMMA_EXPRESSION);
  private static final TokenSet LOGICAL = TokenSet.create(JSTokenTypes.ANDAND, JSTokenTypes.OROR);
  private static final TokenSet BITWISE = TokenSet.create(JSTokenTypes.AND, JSTokenTypes.OR, JSTokenTypes.XOR);

  private final ASTNode myNode;
  private final Alignment myAlignment;
  private final Indent myIndent;
  private final Wrap myWrap;
  private final CodeStyleSettings mySettings;
  private final Language myDialect;
  /**
   * Built on the first getSubBlocks call and reused afterwards.
   */
  private List<Block> mySubBlocks;

  public JSBlock(ASTNode node, Alignment alignment, Indent indent, Wrap wrap, CodeStyleSettings settings, Language dialect) {
    myNode = node;
    myAlignment = alignment;
    myIndent = indent;
    myWrap = wrap;
    mySettings = settings;
    myDialect = dialect;
  }

  public ASTNode getNode() {
    return myNode;
  }

  public TextRange getTextRange() {
    return myNode.getTextRange();
  }

  public Indent getIndent() {
    return myIndent;
  }

  public Alignment getAlignment() {
    return myAlignment;
  }

  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      mySubBlocks = new ArrayList<Block>();
      for (ASTNode child = myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        // Whitespace and zero-length nodes get no block; the gap between blocks is decided by
        // getSpacing instead.
        if (child.getElementType() == JSTokenTypes.WHITE_SPACE || child.getTextLength() == 0) continue;
        // Children get no alignment and no wrap; only their indent differs.
        mySubBlocks.add(new JSBlock(child, null, childIndent(child), null, mySettings, myDialect));
      }
    }
    return mySubBlocks;
  }

  private Indent childIndent(ASTNode child) {
    IElementType parent = myNode.getElementType();
    IElementType type = child.getElementType();
    CommonCodeStyleSettings common = mySettings.getCommonSettings(JavascriptLanguage.INSTANCE);
    // Braces of a block or object literal stay at the parent's indent, and members go one indent
    // in. When the statement holding the block uses NEXT_LINE_SHIFTED, the block itself is already
    // shifted (see the BLOCK_STATEMENT rule below), so its contents get no further indent.
    // NEXT_LINE_SHIFTED2 is not tested here, so its contents sit one indent inside the shifted
    // braces.
    if (parent == JSElementTypes.BLOCK_STATEMENT || parent == JSElementTypes.OBJECT_LITERAL_EXPRESSION) {
      return type == JSTokenTypes.LBRACE || type == JSTokenTypes.RBRACE ||
             parent == JSElementTypes.BLOCK_STATEMENT && braceStyle(myNode.getTreeParent()) == CommonCodeStyleSettings.NEXT_LINE_SHIFTED
             ? Indent.getNoneIndent() : Indent.getNormalIndent();
    }
    // In a case clause only statements are indented; case, its expression and the colon stay at
    // the clause's indent.
    if (parent == JSElementTypes.CASE_CLAUSE && isStatement(type)) return Indent.getNormalIndent();
    // a line kept after an operator or a comma goes on one continuation indent in
    if (CONTINUED.contains(parent) && child.getTreePrev() != null && type != JSTokenTypes.RPAR && type != JSTokenTypes.RBRACKET) {
      // The first child has no previous sibling, so it stays put. In "a +\n b" the children are a,
      // space, +, space, b, so + and b get the continuation indent, which only shows where a kept
      // line break puts them at a line start. Closing ) and ] stay at the parent's indent.
      return Indent.getContinuationIndent();
    }
    // shifted braces (a block's or a switch's own) go one indent in; a switch's cases one more with the second shifted style
    if (type == JSElementTypes.BLOCK_STATEMENT || parent == JSElementTypes.SWITCH_STATEMENT && (type == JSTokenTypes.LBRACE || type == JSTokenTypes.RBRACE)) {
      // braceStyle(myNode) is the style of the statement holding the block, or of the switch
      // itself. With NEXT_LINE_SHIFTED2 on an if, the block goes one indent in and its statements
      // one more. A block in a statement list gets END_OF_LINE, so it gets no indent.
      int style = braceStyle(myNode);
      return style == CommonCodeStyleSettings.NEXT_LINE_SHIFTED || style == CommonCodeStyleSettings.NEXT_LINE_SHIFTED2 ? Indent.getNormalIndent() : Indent.getNoneIndent();
    }
    if (parent == JSElementTypes.SWITCH_STATEMENT && type == JSElementTypes.CASE_CLAUSE) {
      // With INDENT_CASE_FROM_SWITCH on, NEXT_LINE_SHIFTED2 and INDENT_SIZE 4, this gives 2 * 4 =
      // 8 spaces; with the option off and any other style it gives 0.
      int indent = (common.INDENT_CASE_FROM_SWITCH ? 1 : 0) + (braceStyle(myNode) == CommonCodeStyleSettings.NEXT_LINE_SHIFTED2 ? 1 : 0);
      return Indent.getSpaceIndent(indent * common.getIndentOptions().INDENT_SIZE);
    }
    // An unbraced body goes one indent in. An if right after else keeps the else's indent when
    // SPECIAL_ELSE_IF_TREATMENT is on, so else-if chains do not step rightwards.
    if (BODY_HOLDERS.contains(parent) && isBody(child) && type != JSElementTypes.BLOCK_STATEMENT &&
        !(type == JSElementTypes.IF_STATEMENT && previous(child) == JSTokenTypes.ELSE_KEYWORD && common.SPECIAL_ELSE_IF_TREATMENT)) {
      return Indent.getNormalIndent();
    }
    return Indent.getNoneIndent();
  }

  /** The brace style of the braces that the statement or function (a switch: its own) holds: none for a block in a list of statements. */
  private int braceStyle(ASTNode holder) {
    IElementType type = holder.getElementType();
    // The root and statement-list holders give END_OF_LINE, so a bare block among statements is
    // never treated as shifted.
    if (holder.getTreeParent() == null || STATEMENT_HOLDERS.contains(type)) return CommonCodeStyleSettings.END_OF_LINE;
    CommonCodeStyleSettings common = mySettings.getCommonSettings(JavascriptLanguage.INSTANCE);
    // Functions use METHOD_BRACE_STYLE; every other holder, such as if, for, switch, try or catch,
    // uses BRACE_STYLE.
    return type == JSElementTypes.FUNCTION_DECLARATION || type == JSElementTypes.FUNCTION_EXPRESSION ? common.METHOD_BRACE_STYLE : common.BRACE_STYLE;
  }

  /** Whether the node is the statement a loop or if runs: one after ')', else or do. */
  private static boolean isBody(ASTNode node) {
    // In "if (a) b();", b follows ) and counts as the body, while the condition follows ( and does
    // not.
    IElementType previous = previous(node);
    return isStatement(node.getElementType()) && (previous == JSTokenTypes.RPAR || previous == JSTokenTypes.ELSE_KEYWORD || previous == JSTokenTypes.DO_KEYWORD);
  }

  private static IElementType previous(ASTNode node) {
    ASTNode previous = node.getTreePrev();
    while (previous != null && (previous.getElementType() == JSTokenTypes.WHITE_SPACE || JSTokenTypes.COMMENTS.contains(previous.getElementType()))) {
      previous = previous.getTreePrev();
    }
    return previous == null ? null : previous.getElementType();
  }

  private static boolean isStatement(IElementType type) {
    return JSElementTypes.SOURCE_ELEMENTS.contains(type);
  }

  public Spacing getSpacing(Block child1, Block child2) {
    IElementType parent = myNode.getElementType();
    ASTNode node1 = ((ASTBlock)child1).getNode();
    ASTNode node2 = ((ASTBlock)child2).getNode();
    IElementType type1 = node1.getElementType();
    IElementType type2 = node2.getElementType();
    CommonCodeStyleSettings common = mySettings.getCommonSettings(JavascriptLanguage.INSTANCE);
    // Supplies the property colon options used below.
    JSCodeStyleSettings custom = JavascriptFormattingModelBuilder.getCustomSettings(mySettings, myDialect);
    int keepBlankLines = common.KEEP_BLANK_LINES_IN_CODE;

    // After a // comment the next block needs its own line, or it would become part of the
    // comment.
    if (type1 == JSTokenTypes.END_OF_LINE_COMMENT) return lineBreak(common);
    if (JSTokenTypes.COMMENTS.contains(type1) || JSTokenTypes.COMMENTS.contains(type2)) {
      // Exactly one space when on one line; existing breaks next to comments are kept, with up to
      // KEEP_BLANK_LINES_IN_CODE blank lines.
      return Spacing.createSpacing(1, 1, 0, true, keepBlankLines);
    }
    boolean statementList = myNode.getTreeParent() == null || STATEMENT_HOLDERS.contains(parent);
    // In a statement list a break goes before each statement, and before } unless } follows the
    // first child. A break also goes after each statement except an empty one, and after { unless
    // } follows at once, so "{}" stays together.
    if (statementList && (isStatement(type2) || type2 == JSTokenTypes.RBRACE && node1.getTreePrev() != null ||
                          isStatement(type1) && type1 != JSElementTypes.EMPTY_STATEMENT || type1 == JSTokenTypes.LBRACE && type2 != JSTokenTypes.RBRACE)) {
      // In a case clause, tokens before a statement stay on the clause's line: no space before the
      // colon and one space elsewhere.
      if (parent == JSElementTypes.CASE_CLAUSE && !isStatement(type2)) return spaces(type2 == JSTokenTypes.COLON ? 0 : 1);
      // A lone ; after a statement joins it with no space instead of taking its own line.
      if (type2 == JSElementTypes.EMPTY_STATEMENT && isStatement(type1)) return spaces(0);
      return lineBreak(common);
    }
    if (parent == JSElementTypes.OBJECT_LITERAL_EXPRESSION) {
      // an object literal written on one line stays on it
      if (type1 == JSTokenTypes.LBRACE && type2 == JSTokenTypes.RBRACE || myNode.getText().indexOf('\n') < 0 && (type1 == JSTokenTypes.LBRACE || type2 == JSTokenTypes.RBRACE)) {
        return spaces(0);
      }
      // myNode.getText() is scanned again for each pair. In a one-line literal such as "{a: 1, b:
      // 2}", commas use SPACE_AFTER_COMMA and the braces touch their contents. In a multi-line
      // literal each property after { or a comma, and the closing }, starts a new line.
      if (type1 == JSTokenTypes.COMMA && myNode.getText().indexOf('\n') < 0) return spaces(common.SPACE_AFTER_COMMA);
      if (type1 == JSTokenTypes.LBRACE || type2 == JSTokenTypes.RBRACE || type1 == JSTokenTypes.COMMA) return lineBreak(common);
    }
    // Each case and the switch's closing } go on their own line.
    if (parent == JSElementTypes.SWITCH_STATEMENT && (type2 == JSElementTypes.CASE_CLAUSE || type2 == JSTokenTypes.RBRACE)) return lineBreak(common);
    if ((parent == JSElementTypes.CASE_CLAUSE || parent == JSElementTypes.LABELED_STATEMENT) && type2 == JSTokenTypes.COLON) return spaces(0);
    // Between a property's name and its colon; the next rule covers the gap after the colon.
    if (parent == JSElementTypes.PROPERTY && type2 == JSTokenTypes.COLON) return spaces(custom.SPACE_BEFORE_PROPERTY_COLON);
    if (parent == JSElementTypes.PROPERTY && type1 == JSTokenTypes.COLON) return spaces(custom.SPACE_AFTER_PROPERTY_COLON);
    // an accessor's parameters (get area()) follow its name as a function's do
    if (parent == JSElementTypes.PROPERTY && type2 == JSElementTypes.FUNCTION_EXPRESSION && type1 != JSTokenTypes.COLON) return spaces(common.SPACE_BEFORE_METHOD_PARENTHESES);
    // Matches the unbraced-body rule of childIndent: the body starts its own line so its normal
    // indent applies.
    if (BODY_HOLDERS.contains(parent) && isBody(node2) && type2 != JSElementTypes.BLOCK_STATEMENT &&
        !(type1 == JSTokenTypes.ELSE_KEYWORD && type2 == JSElementTypes.IF_STATEMENT && common.SPECIAL_ELSE_IF_TREATMENT)) {
      return lineBreak(common);
    }
    if (type2 == JSTokenTypes.ELSE_KEYWORD) {
      // After a non-block statement, else must start a new line; after } ELSE_ON_NEW_LINE decides.
      return common.ELSE_ON_NEW_LINE || type1 != JSElementTypes.BLOCK_STATEMENT ? lineBreak(common) : spaces(common.SPACE_BEFORE_ELSE_KEYWORD);
    }
    if (type2 == JSTokenTypes.WHILE_KEYWORD && parent == JSElementTypes.DOWHILE_STATEMENT) {
      return common.WHILE_ON_NEW_LINE || type1 != JSElementTypes.BLOCK_STATEMENT ? lineBreak(common) : spaces(common.SPACE_BEFORE_WHILE_KEYWORD);
    }
    if (type2 == JSElementTypes.CATCH_BLOCK) return common.CATCH_ON_NEW_LINE ? lineBreak(common) : spaces(common.SPACE_BEFORE_CATCH_KEYWORD);
    if (type2 == JSTokenTypes.FINALLY_KEYWORD) return common.FINALLY_ON_NEW_LINE ? lineBreak(common) : spaces(common.SPACE_BEFORE_FINALLY_KEYWORD);
    // Empty "()" gets no inner space; otherwise within() picks the setting by the parent holding
    // the parentheses, such as "if ( a )" when SPACE_WITHIN_IF_PARENTHESES is on.
    if (type1 == JSTokenTypes.LPAR || type2 == JSTokenTypes.RPAR) return spaces((type1 != JSTokenTypes.LPAR || type2 != JSTokenTypes.RPAR) && within(common, parent));
    if (type2 == JSTokenTypes.SEMICOLON) return spaces(common.SPACE_BEFORE_SEMICOLON);
    if (type2 == JSTokenTypes.COMMA) return spaces(common.SPACE_BEFORE_COMMA);
    // After a comma, an existing line break stays when Keep line breaks is on; otherwise
    // SPACE_AFTER_COMMA gives one space or none.
    if (type1 == JSTokenTypes.COMMA) return keptLineBreak(common, common.SPACE_AFTER_COMMA);
    if (type1 == JSTokenTypes.SEMICOLON) return spaces(common.SPACE_AFTER_SEMICOLON);
    if (type1 == JSTokenTypes.DOT || type2 == JSTokenTypes.DOT) return spaces(0);
    // [ touches the expression before it only in an indexed access, and nothing is put inside
    // brackets.
    if (type2 == JSTokenTypes.LBRACKET && parent == JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION || type1 == JSTokenTypes.LBRACKET || type2 == JSTokenTypes.RBRACKET) {
      return spaces(0);
    }
    // END_OF_LINE puts { on the same line; NEXT_LINE and the shifted styles force a break.
    // NEXT_LINE_IF_WRAPPED breaks only when the text from the statement's start to the end of the
    // previous child spans lines, so "if (a &&\n b) {" moves { down and "if (a) {" does not.
    if (type2 == JSElementTypes.BLOCK_STATEMENT || type2 == JSTokenTypes.LBRACE && parent == JSElementTypes.SWITCH_STATEMENT) {
      int style = braceStyle(myNode);
      int space = spaceBeforeLbrace(common, parent, type1) ? 1 : 0;
      if (style == CommonCodeStyleSettings.END_OF_LINE) return spaces(space);
      if (style != CommonCodeStyleSettings.NEXT_LINE_IF_WRAPPED) return Spacing.createSpacing(0, 0, 1, false, 0);
      return Spacing.createDependentLFSpacing(space, space, new TextRange(myNode.getStartOffset(), node1.getTextRange().getEndOffset()), false, 0);
    }
    if (type2 == JSElementTypes.PARAMETER_LIST) {
      // An anonymous "function (a)" gets one space; after a name, SPACE_BEFORE_METHOD_PARENTHESES
      // decides.
      return spaces(type1 == JSTokenTypes.FUNCTION_KEYWORD || common.SPACE_BEFORE_METHOD_PARENTHESES);
    }
    if (type2 == JSElementTypes.ARGUMENT_LIST) {
      // "new Foo()" never gets a space before its argument list.
      return spaces(parent != JSElementTypes.NEW_EXPRESSION && common.SPACE_BEFORE_METHOD_CALL_PARENTHESES);
    }
    if (PARENTHESES_KEYWORDS.contains(type1) && type2 == JSTokenTypes.LPAR) {
      return spaces(type1 == JSTokenTypes.IF_KEYWORD ? common.SPACE_BEFORE_IF_PARENTHESES : type1 == JSTokenTypes.WHILE_KEYWORD
                    ? common.SPACE_BEFORE_WHILE_PARENTHESES : type1 == JSTokenTypes.SWITCH_KEYWORD ? common.SPACE_BEFORE_SWITCH_PARENTHESES
                    : type1 == JSTokenTypes.CATCH_KEYWORD ? common.SPACE_BEFORE_CATCH_PARENTHESES : common.SPACE_BEFORE_FOR_PARENTHESES);
    }
    if (type1 == JSTokenTypes.RPAR && isStatement(type2)) return spaces(1);
    if (parent == JSElementTypes.PREFIX_EXPRESSION || parent == JSElementTypes.POSTFIX_EXPRESSION) {
      // A keyword operator keeps one space before its operand whatever the setting, since joining
      // them would change the token.
      return spaces(JSTokenTypes.KEYWORDS.contains(type1) || common.SPACE_AROUND_UNARY_OPERATOR);
    }
    if (parent == JSElementTypes.CONDITIONAL_EXPRESSION) {
      if (type1 == JSTokenTypes.QUEST) return spaces(common.SPACE_AFTER_QUEST);
      if (type2 == JSTokenTypes.QUEST) return spaces(common.SPACE_BEFORE_QUEST);
      if (type1 == JSTokenTypes.COLON) return spaces(common.SPACE_AFTER_COLON);
      if (type2 == JSTokenTypes.COLON) return spaces(common.SPACE_BEFORE_COLON);
    }
    // type1 is tested first, so an operator on the left side decides the group.
    IElementType sign = JSTokenTypes.OPERATIONS.contains(type1) ? type1 : JSTokenTypes.OPERATIONS.contains(type2) ? type2 : null;
    if (sign != null && (parent == JSElementTypes.BINARY_EXPRESSION || parent == JSElementTypes.ASSIGNMENT_EXPRESSION ||
                         parent == JSElementTypes.VARIABLE || parent == JSElementTypes.LOCAL_VARIABLE)) {
      // Spaces follow the operator's group; a break before or after it stays when Keep line breaks
      // is on, matching the continuation indent from childIndent.
      return keptLineBreak(common, around(common, sign));
    }
    // The fallback rule: one space, keeping existing breaks and up to the configured number of
    // blank lines.
    return Spacing.createSpacing(1, 1, 0, common.KEEP_LINE_BREAKS, keepBlankLines);
  }

  private static boolean around(CommonCodeStyleSettings common, IElementType sign) {
    if (JSTokenTypes.ASSIGNMENT_OPERATIONS.contains(sign)) return common.SPACE_AROUND_ASSIGNMENT_OPERATORS;
    if (LOGICAL.contains(sign)) return common.SPACE_AROUND_LOGICAL_OPERATORS;
    if (JSTokenTypes.EQUALITY_OPERATIONS.contains(sign)) return common.SPACE_AROUND_EQUALITY_OPERATORS;
    if (JSTokenTypes.RELATIONAL_OPERATIONS.contains(sign)) return common.SPACE_AROUND_RELATIONAL_OPERATORS;
    if (BITWISE.contains(sign)) return common.SPACE_AROUND_BITWISE_OPERATORS;
    if (JSTokenTypes.ADDITIVE_OPERATIONS.contains(sign)) return common.SPACE_AROUND_ADDITIVE_OPERATORS;
    if (JSTokenTypes.MULTIPLICATIVE_OPERATIONS.contains(sign)) return common.SPACE_AROUND_MULTIPLICATIVE_OPERATORS;
    if (JSTokenTypes.SHIFT_OPERATIONS.contains(sign)) return common.SPACE_AROUND_SHIFT_OPERATORS;
    // An operator in none of the groups keeps one space on each side.
    return true;
  }

  /** Whether spaces go within the parentheses of the statement, parameter list or argument list. */
  private static boolean within(CommonCodeStyleSettings common, IElementType parent) {
    if (parent == JSElementTypes.IF_STATEMENT) return common.SPACE_WITHIN_IF_PARENTHESES;
    if (parent == JSElementTypes.WHILE_STATEMENT || parent == JSElementTypes.DOWHILE_STATEMENT) return common.SPACE_WITHIN_WHILE_PARENTHESES;
    if (parent == JSElementTypes.FOR_STATEMENT || parent == JSElementTypes.FOR_IN_STATEMENT) return common.SPACE_WITHIN_FOR_PARENTHESES;
    if (parent == JSElementTypes.SWITCH_STATEMENT) return common.SPACE_WITHIN_SWITCH_PARENTHESES;
    if (parent == JSElementTypes.CATCH_BLOCK) return common.SPACE_WITHIN_CATCH_PARENTHESES;
    if (parent == JSElementTypes.PARAMETER_LIST) return common.SPACE_WITHIN_METHOD_PARENTHESES;
    // Any other parent, such as a parenthesized expression, gets no inner spaces.
    return parent == JSElementTypes.ARGUMENT_LIST && common.SPACE_WITHIN_METHOD_CALL_PARENTHESES;
  }

  /** Whether a space goes before the '{' that follows type1 in the statement or function. */
  private static boolean spaceBeforeLbrace(CommonCodeStyleSettings common, IElementType parent, IElementType type1) {
    if (parent == JSElementTypes.FUNCTION_DECLARATION || parent == JSElementTypes.FUNCTION_EXPRESSION) return common.SPACE_BEFORE_METHOD_LBRACE;
    if (parent == JSElementTypes.FOR_STATEMENT || parent == JSElementTypes.FOR_IN_STATEMENT) return common.SPACE_BEFORE_FOR_LBRACE;
    if (parent == JSElementTypes.WHILE_STATEMENT) return common.SPACE_BEFORE_WHILE_LBRACE;
    if (parent == JSElementTypes.DOWHILE_STATEMENT) return common.SPACE_BEFORE_DO_LBRACE;
    if (parent == JSElementTypes.SWITCH_STATEMENT) return common.SPACE_BEFORE_SWITCH_LBRACE;
    if (parent == JSElementTypes.CATCH_BLOCK) return common.SPACE_BEFORE_CATCH_LBRACE;
    if (parent == JSElementTypes.TRY_STATEMENT) return type1 == JSTokenTypes.FINALLY_KEYWORD ? common.SPACE_BEFORE_FINALLY_LBRACE : common.SPACE_BEFORE_TRY_LBRACE;
    // The remaining parents are treated as if statements: { after else uses the else setting, and
    // otherwise the if setting applies.
    return type1 == JSTokenTypes.ELSE_KEYWORD ? common.SPACE_BEFORE_ELSE_LBRACE : common.SPACE_BEFORE_IF_LBRACE;
  }

  private static Spacing spaces(boolean space) {
    return spaces(space ? 1 : 0);
  }

  private static Spacing spaces(int count) {
    // Exact count with keepLineBreaks false, so this joins lines that were broken.
    return Spacing.createSpacing(count, count, 0, false, 0);
  }

  /** The spaces, or the line break there is when "Keep line breaks" is on. */
  private static Spacing keptLineBreak(CommonCodeStyleSettings common, boolean space) {
    // No blank lines are kept here, only a single break.
    return Spacing.createSpacing(space ? 1 : 0, space ? 1 : 0, 0, common.KEEP_LINE_BREAKS, 0);
  }

  private static Spacing lineBreak(CommonCodeStyleSettings common) {
    // Forces at least one line feed and no spaces, keeping up to KEEP_BLANK_LINES_IN_CODE blank
    // lines.
    return Spacing.createSpacing(0, 0, 1, common.KEEP_LINE_BREAKS, common.KEEP_BLANK_LINES_IN_CODE);
  }
}
