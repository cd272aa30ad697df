package com.intellij.lang.javascript.documentation;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Where known JavaScript libraries keep their documentation, read from
 * messages/JSExternalLibraryDocBundle.properties: for a library key, KEY.pattern (regular
 * expressions, separated by ';', one of which its URLs match), KEY.url (the documentation's base URL) and KEY.offline (an
 * archive of it).
 */
public class JSExternalLibraryDocBundle {
  /**
   * Loaded once, when the class is initialised; a missing properties file fails that
   * initialisation.
   */
  private static final ResourceBundle ourBundle = ResourceBundle.getBundle("messages.JSExternalLibraryDocBundle");

  /** The key of the library whose documentation is at the base URL, or null. */
  public static String getBaseURLKey(String baseUrl) {
    for (String key : ourBundle.keySet()) {
      // Needs an exact match. If several keys share the URL, the key returned depends on the
      // bundle's key order.
      if (key.endsWith(".url") && ourBundle.getString(key).equals(baseUrl)) return key.substring(0, key.length() - ".url".length());
    }
    return null;
  }

  public static String getOfflineDocUrl(String baseKey) {
    return ourBundle.containsKey(baseKey + ".offline") ? ourBundle.getString(baseKey + ".offline") : null;
  }

  /** The extension of the archive at the URL, such as zip. */
  public static String getOfflineDocExt(String url) {
    int dot = url.lastIndexOf('.');
    // Only a dot after the last slash counts: "a.b/doc.zip" gives zip, and "a.b/doc" gives null.
    return dot > url.lastIndexOf('/') ? url.substring(dot + 1) : null;
  }

  /** The keys of the libraries known by their URLs. */
  public static List<String> getBasePatternKeys() {
    List<String> keys = new ArrayList<String>();
    for (String key : ourBundle.keySet()) {
      if (key.endsWith(".pattern")) keys.add(key.substring(0, key.length() - ".pattern".length()));
    }
    return keys;
  }

  public static String getPatterns(String baseKey) {
    return ourBundle.containsKey(baseKey + ".pattern") ? ourBundle.getString(baseKey + ".pattern") : null;
  }

  /** The documentation's base URL of the library whose URL matches one of its patterns, or null. */
  static String findBaseUrl(String url) {
    for (String key : getBasePatternKeys()) {
      for (String pattern : getPatterns(key).split(";")) {
        // The whole URL must match. Empty pieces, as after a trailing ';', are skipped.
        if (!pattern.trim().isEmpty() && url.matches(pattern.trim())) {
          // The first match decides, so a matching library without a .url key gives null.
          return ourBundle.containsKey(key + ".url") ? ourBundle.getString(key + ".url") : null;
        }
      }
    }
    return null;
  }
}
