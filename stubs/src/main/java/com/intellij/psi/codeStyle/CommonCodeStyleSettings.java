// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The code style options every language shares, with the platform's defaults.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;

public class CommonCodeStyleSettings {
  private final Language myLanguage;
  private IndentOptions myIndentOptions;

  public boolean SPACE_AROUND_ASSIGNMENT_OPERATORS = true;
  public boolean SPACE_AROUND_LOGICAL_OPERATORS = true;
  public boolean SPACE_AROUND_EQUALITY_OPERATORS = true;
  public boolean SPACE_AROUND_RELATIONAL_OPERATORS = true;
  public boolean SPACE_AROUND_BITWISE_OPERATORS = true;
  public boolean SPACE_AROUND_ADDITIVE_OPERATORS = true;
  public boolean SPACE_AROUND_MULTIPLICATIVE_OPERATORS = true;
  public boolean SPACE_AROUND_SHIFT_OPERATORS = true;
  public boolean SPACE_AFTER_COMMA = true;
  public boolean SPACE_BEFORE_COMMA = false;
  public boolean SPACE_AFTER_SEMICOLON = true;
  public boolean SPACE_BEFORE_SEMICOLON = false;
  public boolean SPACE_BEFORE_QUEST = true;
  public boolean SPACE_AFTER_QUEST = true;
  public boolean SPACE_BEFORE_COLON = true;
  public boolean SPACE_AFTER_COLON = true;
  public boolean SPACE_BEFORE_METHOD_PARENTHESES = false;
  public boolean SPACE_BEFORE_METHOD_CALL_PARENTHESES = false;
  public boolean SPACE_BEFORE_IF_PARENTHESES = true;
  public boolean SPACE_BEFORE_WHILE_PARENTHESES = true;
  public boolean SPACE_BEFORE_FOR_PARENTHESES = true;
  public boolean SPACE_BEFORE_SWITCH_PARENTHESES = true;
  public boolean SPACE_BEFORE_CATCH_PARENTHESES = true;
  public boolean SPACE_BEFORE_METHOD_LBRACE = true;
  public boolean SPACE_BEFORE_IF_LBRACE = true;
  public boolean SPACE_BEFORE_ELSE_LBRACE = true;
  public boolean SPACE_BEFORE_ELSE_KEYWORD = true;
  public boolean ELSE_ON_NEW_LINE = false;
  public int KEEP_BLANK_LINES_IN_CODE = 2;
  public boolean KEEP_LINE_BREAKS = true;
  public static final int END_OF_LINE = 1;
  public static final int NEXT_LINE = 2;
  public static final int NEXT_LINE_SHIFTED = 3;
  public static final int NEXT_LINE_SHIFTED2 = 4;
  public static final int NEXT_LINE_IF_WRAPPED = 5;
  public int BRACE_STYLE = END_OF_LINE;
  public int CLASS_BRACE_STYLE = END_OF_LINE;
  public int METHOD_BRACE_STYLE = END_OF_LINE;
  public int BLANK_LINES_AFTER_CLASS_HEADER = 0;
  public int BLANK_LINES_AFTER_IMPORTS = 1;
  public int BLANK_LINES_AROUND_CLASS = 1;
  public int BLANK_LINES_AROUND_FIELD = 0;
  public int BLANK_LINES_AROUND_METHOD = 1;
  public int BLANK_LINES_AROUND_METHOD_IN_INTERFACE = 1;
  public int BLANK_LINES_BEFORE_IMPORTS = 1;
  public int BLANK_LINES_BEFORE_METHOD_BODY = 0;
  public int KEEP_BLANK_LINES_BEFORE_RBRACE = 2;
  public int KEEP_BLANK_LINES_IN_DECLARATIONS = 2;
  public boolean SPACE_AFTER_TYPE_CAST = true;
  public boolean SPACE_BEFORE_CATCH_KEYWORD = true;
  public boolean SPACE_BEFORE_CATCH_LBRACE = true;
  public boolean SPACE_BEFORE_CLASS_LBRACE = true;
  public boolean SPACE_BEFORE_DO_LBRACE = true;
  public boolean SPACE_BEFORE_FINALLY_KEYWORD = true;
  public boolean SPACE_BEFORE_FINALLY_LBRACE = true;
  public boolean SPACE_BEFORE_FOR_LBRACE = true;
  public boolean SPACE_BEFORE_SWITCH_LBRACE = true;
  public boolean SPACE_BEFORE_SYNCHRONIZED_LBRACE = true;
  public boolean SPACE_BEFORE_SYNCHRONIZED_PARENTHESES = true;
  public boolean SPACE_BEFORE_TRY_LBRACE = true;
  public boolean SPACE_BEFORE_WHILE_KEYWORD = true;
  public boolean SPACE_BEFORE_WHILE_LBRACE = true;
  public boolean SPECIAL_ELSE_IF_TREATMENT = true;
  public boolean INDENT_CASE_FROM_SWITCH = true;
  public boolean KEEP_FIRST_COLUMN_COMMENT = true;
  public boolean ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE = false;
  public boolean ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE = false;
  public boolean CATCH_ON_NEW_LINE = false;
  public boolean FINALLY_ON_NEW_LINE = false;
  public boolean KEEP_CONTROL_STATEMENT_IN_ONE_LINE = false;
  public boolean KEEP_SIMPLE_BLOCKS_IN_ONE_LINE = false;
  public boolean KEEP_SIMPLE_METHODS_IN_ONE_LINE = false;
  public boolean PARENTHESES_EXPRESSION_LPAREN_WRAP = false;
  public boolean PARENTHESES_EXPRESSION_RPAREN_WRAP = false;
  public boolean SPACE_AROUND_UNARY_OPERATOR = false;
  public boolean SPACE_WITHIN_ARRAY_INITIALIZER_BRACES = false;
  public boolean SPACE_WITHIN_BRACES = false;
  public boolean SPACE_WITHIN_BRACKETS = false;
  public boolean SPACE_WITHIN_CAST_PARENTHESES = false;
  public boolean SPACE_WITHIN_CATCH_PARENTHESES = false;
  public boolean SPACE_WITHIN_FOR_PARENTHESES = false;
  public boolean SPACE_WITHIN_IF_PARENTHESES = false;
  public boolean SPACE_WITHIN_METHOD_CALL_PARENTHESES = false;
  public boolean SPACE_WITHIN_METHOD_PARENTHESES = false;
  public boolean SPACE_WITHIN_PARENTHESES = false;
  public boolean SPACE_WITHIN_SWITCH_PARENTHESES = false;
  public boolean SPACE_WITHIN_SYNCHRONIZED_PARENTHESES = false;
  public boolean SPACE_WITHIN_WHILE_PARENTHESES = false;
  public boolean WHILE_ON_NEW_LINE = false;

  /** Whether braces go around the single-statement body of an if/else, for, while and do-while: never, when it spans several lines, always. */
  public static final int DO_NOT_FORCE = 0;
  public static final int FORCE_BRACES_IF_MULTILINE = 1;
  public static final int FORCE_BRACES_ALWAYS = 3;
  public int IF_BRACE_FORCE = DO_NOT_FORCE;
  public int FOR_BRACE_FORCE = DO_NOT_FORCE;
  public int WHILE_BRACE_FORCE = DO_NOT_FORCE;
  public int DOWHILE_BRACE_FORCE = DO_NOT_FORCE;

  public CommonCodeStyleSettings(Language language) {
    myLanguage = language;
  }

  public Language getLanguage() {
    return myLanguage;
  }

  public IndentOptions initIndentOptions() {
    myIndentOptions = new IndentOptions();
    return myIndentOptions != null ? myIndentOptions : initIndentOptions();
  }

  /**
   * Makes the indent options on the first call when none exist yet, whereas the platform's class
   * returns null until initIndentOptions has run.
   */
  public IndentOptions getIndentOptions() {
    return myIndentOptions != null ? myIndentOptions : initIndentOptions();
  }

  /**
   * Holds only the indent and continuation sizes, whereas the platform's class also keeps the tab
   * size, the choice of tab characters and further indent fields.
   */
  public static class IndentOptions {
    public int INDENT_SIZE = 4;
    public int CONTINUATION_INDENT_SIZE = 8;
  }
}
