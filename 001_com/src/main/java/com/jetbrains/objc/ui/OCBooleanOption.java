package com.jetbrains.objc.ui;

/**
 * An option that is on or off; the chooser shows it as a check box.
 */
public class OCBooleanOption extends OCOption {
  public OCBooleanOption(String name) {
    // Only this option type gets a check box in OCMemberChooser.
    super(name);
  }
}
