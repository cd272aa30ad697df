/*
 * Looks up messages by key in one resource bundle, loaded once when the class is initialized, and
 * fills their {n} placeholders through MessageFormat.
 */
package com.jetbrains.cidr;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

/**
 * The product's messages, from com/jetbrains/cidr/OCBundle.properties.
 */
public class OCBundle {
  private static final ResourceBundle ourBundle = ResourceBundle.getBundle("com.jetbrains.cidr.OCBundle");

  private OCBundle() {
  }

  @NotNull
  public static String message(@NotNull String key, Object... params) {
    // The text goes through MessageFormat even without params, so single quotes in it act as
    // escapes.
    return MessageFormat.format(ourBundle.getString(key), params);
  }

  @NotNull
  public static String message_settings_xcode_hint() {
    return message("settings.xcode.hint");
  }
}
