package com.intellij.lang.javascript.documentation;

import java.util.ResourceBundle;

/**
 * Where known JavaScript libraries keep their documentation, read from
 * messages/JSExternalLibraryDocBundle.properties: for a library key, KEY.pattern (a regular
 * expression its file names match), KEY.url (the documentation's base URL) and KEY.offline (an
 * archive of it).
 */
public class JSExternalLibraryDocBundle {
  private static final ResourceBundle ourBundle = ResourceBundle.getBundle("messages.JSExternalLibraryDocBundle");

  /** The key of the library whose documentation is at the base URL, or null. */
  public static String getBaseURLKey(String baseUrl) {
    for (String key : ourBundle.keySet()) {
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
    return dot > url.lastIndexOf('/') ? url.substring(dot + 1) : null;
  }

  /** The documentation's base URL of the library whose file the name or URL names, or null. */
  static String findBaseUrl(String fileNameOrUrl) {
    String name = fileNameOrUrl.substring(fileNameOrUrl.lastIndexOf('/') + 1);
    for (String key : ourBundle.keySet()) {
      if (key.endsWith(".pattern") && name.matches(ourBundle.getString(key))) {
        String base = key.substring(0, key.length() - ".pattern".length());
        return ourBundle.containsKey(base + ".url") ? ourBundle.getString(base + ".url") : null;
      }
    }
    return null;
  }
}
