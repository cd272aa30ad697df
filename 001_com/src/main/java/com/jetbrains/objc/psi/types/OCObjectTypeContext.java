package com.jetbrains.objc.psi.types;

import org.jetbrains.annotations.NotNull;

/**
 * The receiver of a message as the message sees it: the receiver's object type, and whether the
 * class itself (class methods) or an instance (instance methods) receives it.
 */
public class OCObjectTypeContext {
  @NotNull private final OCObjectType myType;
  private final boolean myStatic;

  public OCObjectTypeContext(@NotNull OCObjectType type, boolean isStatic) {
    myType = type;
    myStatic = isStatic;
  }

  @NotNull
  public OCObjectType getType() {
    return myType;
  }

  public boolean isStatic() {
    return myStatic;
  }
}
