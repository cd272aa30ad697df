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

  public CommonCodeStyleSettings(Language language) {
    myLanguage = language;
  }

  public Language getLanguage() {
    return myLanguage;
  }

  public IndentOptions initIndentOptions() {
    myIndentOptions = new IndentOptions();
    return myIndentOptions;
  }

  public IndentOptions getIndentOptions() {
    return myIndentOptions;
  }

  public static class IndentOptions extends CodeStyleSettings.IndentOptions {
  }
}
