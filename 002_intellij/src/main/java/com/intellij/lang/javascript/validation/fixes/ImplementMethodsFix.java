package com.intellij.lang.javascript.validation.fixes;

/**
 * What the implementing methods it writes return, and the calls of a changed signature pass.
 */
public class ImplementMethodsFix {
  /** The value a type starts with: 0 for numbers, false for Boolean, nothing for void, else null. */
  public static String defaultValueOfType(String type) {
    if ("int".equals(type) || "uint".equals(type) || "Number".equals(type)) return "0";
    if ("Boolean".equals(type)) return "false";
    // void gives an empty string rather than null.
    if ("void".equals(type)) return "";
    // Any other type, and a null type, gets the text null.
    return "null";
  }
}
