package com.intellij.lang.javascript.refactoring.changeSignature;

/**
 * A parameter of the signature a function changes to: its name, type, initializer (the value an
 * omitted argument takes), the value the calls pass for it when it is new, and its index in the
 * old signature (-1 when new).
 */
public class JSParameterInfo {
  private final String myName;
  private final String myType;
  private String myInitializer;
  private final String myDefaultValue;
  private final int myOldIndex;

  /**
   * An empty string, as well as null, marks a missing initializer or value; the processor treats
   * both alike.
   */
  public JSParameterInfo(String name, String type, String initializer, String defaultValue, int oldIndex) {
    myName = name;
    myType = type;
    myInitializer = initializer;
    myDefaultValue = defaultValue;
    myOldIndex = oldIndex;
  }

  public String getName() {
    return myName;
  }

  public String getTypeText() {
    return myType;
  }

  public String getInitializer() {
    return myInitializer;
  }

  /**
   * For this reason the initializer alone is not final.
   */
  public void setInitializer(String initializer) {
    myInitializer = initializer;
  }

  public String getDefaultValue() {
    return myDefaultValue;
  }

  public int getOldIndex() {
    return myOldIndex;
  }
}
