package com.intellij.lang.javascript.formatter;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

/**
 * The JavaScript options of the code style settings.
 */
public class JSCodeStyleSettings extends CustomCodeStyleSettings {
  public JSCodeStyleSettings(CodeStyleSettings container) {
    super("JSCodeStyleSettings", container);
  }
}
