/*
 * Shared constants for the kinds of terms. Each one is a single instance created when the
 * interface is initialized, so a kind can be compared by reference.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssTermType;

/**
 * The kinds of terms CssTermImpl tells apart.
 */
public interface CssTermTypes {
  /**
   * The string given to each constructor is the constant's own name. Only numbers, lengths and
   * percentages have NEGATIVE_ counterparts here.
   */
  CssTermType IDENT = new CssTermType("IDENT");
  CssTermType NUMBER = new CssTermType("NUMBER");
  CssTermType NEGATIVE_NUMBER = new CssTermType("NEGATIVE_NUMBER");
  CssTermType LENGTH = new CssTermType("LENGTH");
  CssTermType NEGATIVE_LENGTH = new CssTermType("NEGATIVE_LENGTH");
  CssTermType PERCENTAGE = new CssTermType("PERCENTAGE");
  CssTermType NEGATIVE_PERCENTAGE = new CssTermType("NEGATIVE_PERCENTAGE");
  CssTermType ANGLE = new CssTermType("ANGLE");
  CssTermType FREQUENCY = new CssTermType("FREQUENCY");
  CssTermType TIME = new CssTermType("TIME");
  CssTermType FLEX = new CssTermType("FLEX");
  CssTermType COLOR = new CssTermType("COLOR");
  CssTermType URI = new CssTermType("URI");
  CssTermType RECT = new CssTermType("RECT");
  CssTermType ATTR = new CssTermType("ATTR");
  CssTermType COUNTER = new CssTermType("COUNTER");
}
