/*
 * Looks up message texts by key in a resource bundle that is loaded on first use, and fills in
 * MessageFormat placeholders when arguments are given.
 */
package com.intellij.psi.css;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;

/**
 * Messages of the CSS support, read from messages/CssBundle.properties.
 */
public class CssBundle {
  @NonNls private static final String BUNDLE = "messages.CssBundle";
  private static ResourceBundle ourBundle;

  private CssBundle() {
  }

  public static String message(@NonNls String key, Object... params) {
    // The bundle is loaded by the first message request and kept for later calls.
    if (ourBundle == null) ourBundle = ResourceBundle.getBundle(BUNDLE);
    String value = ourBundle.getString(key);
    // Without arguments the text is returned as stored, so MessageFormat quoting does not apply;
    // e.g. "it's" stays "it's" instead of losing its apostrophe.
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }
}
