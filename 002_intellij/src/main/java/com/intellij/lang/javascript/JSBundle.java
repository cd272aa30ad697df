/*
 * Looks up user-visible JavaScript messages by key, loading the bundle on the first call and
 * filling placeholders such as {0} only when arguments are given.
 */
package com.intellij.lang.javascript;

import org.jetbrains.annotations.NonNls;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the JavaScript support, read from messages/JSBundle.properties.
 */
public class JSBundle {
  @NonNls private static final String BUNDLE = "messages.JSBundle";
  private static ResourceBundle ourBundle;

  private JSBundle() {
  }

  public static String message(@NonNls String key, Object... params) {
    if (ourBundle == null) ourBundle = ResourceBundle.getBundle(BUNDLE);
    String value = ourBundle.getString(key);
    // Without arguments the text comes back raw; with arguments MessageFormat treats a single
    // quote as an escape, so a literal apostrophe in such a message must be doubled.
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }
}
