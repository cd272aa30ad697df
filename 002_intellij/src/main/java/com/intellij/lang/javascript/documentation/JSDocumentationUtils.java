package com.intellij.lang.javascript.documentation;

/**
 * Documentation of JavaScript code and libraries.
 */
public class JSDocumentationUtils {
  /** The documentation's base URL of the library at the location (a URL or file URL), or null. */
  public static String getLibDocBaseUrl(String location) {
    return location == null ? null : JSExternalLibraryDocBundle.findBaseUrl(location);
  }
}
