// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Keeps paths in url form ("file://" + path with forward slashes).
package com.intellij.execution;

import java.io.File;

public class ExternalizablePath {
  private static final String PREFIX = "file://";

  public static String urlValue(String localPath) {
    if (localPath == null || localPath.trim().isEmpty()) return null;
    return PREFIX + localPath.trim().replace(File.separatorChar, '/');
  }

  public static String localPathValue(String url) {
    if (url == null) return null;
    String path = url.startsWith(PREFIX) ? url.substring(PREFIX.length()) : url;
    return path.replace('/', File.separatorChar);
  }
}
