package com.jetbrains.objc.ui;

/**
 * An option the member chooser shows beside its members; the option object itself is the key of its
 * value in the chooser's selections and in the action context.
 */
public abstract class OCOption {
  /**
   * Shown through toString. Equals is not overridden here, so two options with the same name are
   * still different keys.
   */
  private final String myName;

  protected OCOption(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
