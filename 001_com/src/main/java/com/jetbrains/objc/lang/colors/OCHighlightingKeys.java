/*
 * Declares the color keys for Objective-C, C and C++ text, each created once at class load through
 * the platform's key factory from an external name prefixed "OC.". The keys form groups: token
 * kinds, preprocessor kinds, kinds of C symbols, Objective-C member kinds, and class and protocol
 * references. Only constants live here, and the private constructor keeps the class from being
 * instantiated.
 */
package com.jetbrains.objc.lang.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/**
 * The color keys of Objective-C, C and C++ text: the lexer's token kinds (OC_*) and the kinds of
 * symbols that the annotator tells apart.
 */
public class OCHighlightingKeys {
  /**
   * The external name is what color schemes store a setting under, so renaming it leaves settings
   * saved under the old name unused.
   */
  public static final TextAttributesKey OC_KEYWORD = key("OC.KEYWORD");
  /**
   * Kept apart from OC_KEYWORD so C++-only words can be colored differently; OCFileHighlighter
   * gives this key only when its C++ flag is on.
   */
  public static final TextAttributesKey CPP_KEYWORD = key("OC.CPP_KEYWORD");
  public static final TextAttributesKey SELFSUPERTHIS = key("OC.SELFSUPERTHIS");
  /**
   * OCFileHighlighter gives this to directive keywords and to directive contents alike.
   */
  public static final TextAttributesKey OC_DIRECTIVE = key("OC.DIRECTIVE");
  public static final TextAttributesKey OC_STRING = key("OC.STRING");
  public static final TextAttributesKey OC_FORMAT_STRING_TOKEN = key("OC.FORMAT_STRING_TOKEN");
  public static final TextAttributesKey OC_NUMBER = key("OC.NUMBER");
  /**
   * Line and block comments have separate keys, so a scheme may color them differently.
   */
  public static final TextAttributesKey OC_LINE_COMMENT = key("OC.LINE_COMMENT");
  public static final TextAttributesKey OC_BLOCK_COMMENT = key("OC.BLOCK_COMMENT");
  public static final TextAttributesKey OC_OPERATION_SIGN = key("OC.OPERATION_SIGN");
  public static final TextAttributesKey OC_PARENTHS = key("OC.PARENTHS");
  public static final TextAttributesKey OC_BRACES = key("OC.BRACES");
  public static final TextAttributesKey OC_BRACKETS = key("OC.BRACKETS");
  public static final TextAttributesKey OC_COMMA = key("OC.COMMA");
  public static final TextAttributesKey OC_DOT = key("OC.DOT");
  public static final TextAttributesKey OC_SEMICOLON = key("OC.SEMICOLON");
  /**
   * OCFileHighlighter gives this to characters the lexer could not match.
   */
  public static final TextAttributesKey OC_BAD_CHARACTER = key("OC.BAD_CHARACTER");

  /**
   * OCFileHighlighter gives this to text the lexer marks as conditionally not compiled.
   */
  public static final TextAttributesKey CONDITIONALLY_NOT_COMPILED = key("OC.CONDITIONALLY_NOT_COMPILED");
  public static final TextAttributesKey MACRONAME = key("OC.MACRONAME");
  public static final TextAttributesKey MACRO_PARAMETER = key("OC.MACRO_PARAMETER");

  /**
   * These symbol kinds depend on what a name refers to rather than on its token, and
   * OCFileHighlighter's token table does not include them.
   */
  public static final TextAttributesKey GLOBAL_VARIABLE = key("OC.GLOBAL_VARIABLE");
  public static final TextAttributesKey EXTERN_VARIABLE = key("OC.EXTERN_VARIABLE");
  public static final TextAttributesKey LOCAL_VARIABLE = key("OC.LOCAL_VARIABLE");
  public static final TextAttributesKey PARAMETER = key("OC.PARAMETER");
  public static final TextAttributesKey STRUCT_LIKE = key("OC.STRUCT_LIKE");
  public static final TextAttributesKey STRUCT_FIELD = key("OC.STRUCT_FIELD");
  public static final TextAttributesKey ENUM_CONST = key("OC.ENUM_CONST");
  public static final TextAttributesKey FUNCTION = key("OC.FUNCTION");
  public static final TextAttributesKey OVERLOADED_OPERATOR = key("OC.OVERLOADED_OPERATOR");
  public static final TextAttributesKey TYPEDEF = key("OC.TYPEDEF");
  public static final TextAttributesKey LABEL = key("OC.LABEL");

  /**
   * Objective-C members and message parts get their own keys, separate from the C symbol kinds
   * above.
   */
  public static final TextAttributesKey INSTANCE_VARIABLE = key("OC.INSTANCE_VARIABLE");
  public static final TextAttributesKey MESSAGE_ARGUMENT = key("OC.MESSAGE_ARGUMENT");
  public static final TextAttributesKey PROPERTY = key("OC.PROPERTY");
  public static final TextAttributesKey PROPERTY_ATTRIBUTE = key("OC.PROPERTY_ATTRIBUTE");

  /**
   * References to classes and to protocols are colored separately.
   */
  public static final TextAttributesKey CLASS_REFERENCE = key("OC.CLASS_REFERENCE");
  public static final TextAttributesKey PROTOCOL_REFERENCE = key("OC.PROTOCOL_REFERENCE");

  private OCHighlightingKeys() {
  }

  /**
   * Each key is created without a fallback key, so a key with no setting in a scheme inherits
   * colors from no other key.
   */
  private static TextAttributesKey key(String externalName) {
    return TextAttributesKey.createTextAttributesKey(externalName);
  }
}
