package com.intellij.psi.css.codeStyle;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

/**
 * The CSS code style, as the formatter and completion read it.
 */
public class CssCodeStyleSettings extends CustomCodeStyleSettings {
  /** 0: values are not aligned; 1: the colons are aligned; 2: the values are aligned. */
  public int VALUE_ALIGNMENT = 0;
  public boolean ALIGN_CLOSING_BRACE_WITH_PROPERTIES = false;
  /**
   * Blank lines left between rulesets.
   */
  public int BLANK_LINES_BETWEEN_BLOCKS = 1;
  public boolean KEEP_SINGLE_LINE_BLOCKS = false;
  /** 0: the opening brace ends the selector's line; 1: it goes on the next line. */
  public int BRACE_PLACEMENT = 0;
  public boolean SPACE_AFTER_COLON = true;
  public boolean SPACE_BEFORE_OPENING_BRACE = true;

  public CssCodeStyleSettings(CodeStyleSettings container) {
    // The tag name under which these settings are stored in the code style settings.
    super("CssCodeStyleSettings", container);
  }
}
