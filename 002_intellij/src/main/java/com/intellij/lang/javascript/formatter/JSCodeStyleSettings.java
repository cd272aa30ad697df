package com.intellij.lang.javascript.formatter;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

/**
 * The JavaScript options of the code style settings: the spaces around the colon of an object
 * literal's property.
 */
public class JSCodeStyleSettings extends CustomCodeStyleSettings {
  public boolean SPACE_BEFORE_PROPERTY_COLON = false;
  public boolean SPACE_AFTER_PROPERTY_COLON = true;

  public JSCodeStyleSettings(CodeStyleSettings container) {
    // The tag the options are stored under. This tag and the public field names are what saved
    // settings are read by.
    super("JSCodeStyleSettings", container);
  }

  /** The prefixes of field and property names, dropped where a name is made from one. */
  public String FIELD_PREFIX = "";
  public String PROPERTY_PREFIX = "";
}
