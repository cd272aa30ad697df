// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util;

public class PathUtil {
  /**
   * The part before the last '/' or '\\'; "" when there is none.
   */
  public static String getParentPath(String path) {
    if (path.length() == 0) return "";
    int end = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    if (end == path.length() - 1) end = Math.max(path.lastIndexOf('/', end - 1), path.lastIndexOf('\\', end - 1));
    return end == -1 ? "" : path.substring(0, end);
  }

  public static String getFileName(String path) {
    if (path.length() == 0) return "";
    String trimmed = path.endsWith("/") || path.endsWith("\\") ? path.substring(0, path.length() - 1) : path;
    int start = Math.max(trimmed.lastIndexOf('/'), trimmed.lastIndexOf('\\'));
    return trimmed.substring(start + 1);
  }
}
