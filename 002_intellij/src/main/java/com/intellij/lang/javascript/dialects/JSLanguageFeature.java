package com.intellij.lang.javascript.dialects;

/**
 * Syntax that only some JavaScript versions accept.
 */
public enum JSLanguageFeature {
  /** for each (x in o), JavaScript 1.6 */
  FOR_EACH_IN,
  /** let definitions and blocks, JavaScript 1.7 */
  LET_DEFINITIONS,
  /** yield, JavaScript 1.7 */
  GENERATORS,
  /** const definitions, JavaScript 1.5 in the Mozilla engines */
  CONST_DEFINITIONS,
  /** get and set properties in object literals, ECMAScript 5 */
  ACCESSORS
}
