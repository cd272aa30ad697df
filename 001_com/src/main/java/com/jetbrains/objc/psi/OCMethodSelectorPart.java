package com.jetbrains.objc.psi;



/**
 * One part of a method's selector with its parameter: "with:(int)m" in "- (void)run:(int)n with:(int)m".
 */
public interface OCMethodSelectorPart extends OCElement {

  /**
   * The part's name with its colon when it takes a parameter: "with:".
   */
  String getSelectorPart();
}
