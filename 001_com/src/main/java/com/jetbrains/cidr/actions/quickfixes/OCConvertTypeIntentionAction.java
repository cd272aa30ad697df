package com.jetbrains.cidr.actions.quickfixes;

import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;

/**
 * Converts between a Core Foundation type and its toll-free bridged Objective-C class under
 * automatic reference counting: a bridged cast to the required type.
 */
public class OCConvertTypeIntentionAction extends OCInsertCastIntentionAction {
  public OCConvertTypeIntentionAction(@NotNull OCExpression expression, @NotNull OCType type) {
    super(expression, type);
  }

  @Override
  protected String getTextInternal() {
    return "Insert bridged cast to '" + myType.getName() + "'";
  }

  @NotNull
  public String getFamilyName() {
    return "Insert bridged cast";
  }

  @Override
  protected String getCastText() {
    // Inserted exactly as a plain cast, parentheses around binary, conditional and assignment
    // expressions included; only the cast text differs, as "(__bridge CFStringRef)".
    return "(__bridge " + myType.getName() + ")";
  }
}
