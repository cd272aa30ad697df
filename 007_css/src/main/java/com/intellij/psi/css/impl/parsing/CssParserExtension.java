package com.intellij.psi.css.impl.parsing;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Key;
import com.intellij.psi.impl.source.tree.CompositeElement;

/**
 * Parses at-rules the plain CSS grammar does not know. The parser offers every at-rule name
 * (without '@') to the registered extensions before it reads the rule as a generic one.
 */
public abstract class CssParserExtension {
  /**
   * Implementations register under this name in a plugin descriptor, so renaming it cuts off every
   * extension registered under the old name.
   */
  public static final ExtensionPointName<CssParserExtension> EP_NAME = ExtensionPointName.create("com.intellij.css.parserExtension");

  /** Set on an at-rule node that the formatter should leave on the line where it stands. */
  public static final Key<Boolean> DO_NOT_MOVE_AT_RULE_TO_SEPARATE_LINE = Key.create("DO_NOT_MOVE_AT_RULE_TO_SEPARATE_LINE");

  /** Returns true when it parsed the at-rule starting at the parser's current token. */
  public abstract boolean parseAtRule(String ruleName, CssParser parser, CompositeElement parent);
}
