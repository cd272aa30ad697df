package com.jetbrains.objc.refactoring.changeSignature;

import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.Nullable;

/**
 * A parameter of the changed signature: its place in the old signature (-1 for a new one), its
 * selector part (methods), name, type, and the value calls pass for it when it is new.
 */
public class OCParameterInfo {
  private final int myOldIndex;
  private final String mySelector;
  private final String myName;
  @Nullable private final OCType myType;
  private final String myTypeText;
  private final String myDefaultValue;

  /**
   * A null selector becomes empty. A null type text falls back to the type's name, then to empty,
   * so getTypeText never returns null.
   */
  public OCParameterInfo(int oldIndex, String selector, String name, @Nullable OCType type, String typeText, String defaultValue) {
    myOldIndex = oldIndex;
    mySelector = selector == null ? "" : selector;
    myName = name;
    myType = type;
    myTypeText = typeText != null ? typeText : type != null ? type.getName() : "";
    myDefaultValue = defaultValue;
  }

  public int getOldIndex() {
    return myOldIndex;
  }

  public String getSelector() {
    return mySelector;
  }

  public String getName() {
    return myName;
  }

  @Nullable
  public OCType getType() {
    return myType;
  }

  public String getTypeText() {
    return myTypeText;
  }

  /** The parameter as a C declaration writes it: "int n", "const char *name", "int &out". */
  public String getDeclarationText() {
    // No space goes after a pointer or reference mark. "char *" and "name" give "char *name";
    // "int" and "n" give "int n".
    return myTypeText + (myTypeText.endsWith("*") || myTypeText.endsWith("&") ? "" : " ") + myName;
  }

  public String getDefaultValue() {
    return myDefaultValue;
  }

  /** The value a call with the receiver (null without one) passes for it when it is new. */
  public String getDefaultValue(@Nullable String receiver) {
    return myDefaultValue;
  }

  /** The part of a selector that takes no parameter, as "area" of "- (double)area". */
  public boolean isSelectorOnly() {
    // This holds only because such parts are built with an empty name, as OCMethodDescriptor
    // builds them.
    return myName.isEmpty();
  }

  public boolean isTypeChanged(@Nullable OCType oldType) {
    // With no old type, any written type counts as a change. Otherwise the two texts are compared
    // by OCChangeInfo.sameType.
    return oldType == null ? !myTypeText.isEmpty() : !OCChangeInfo.sameType(myTypeText, oldType.getName());
  }
}
