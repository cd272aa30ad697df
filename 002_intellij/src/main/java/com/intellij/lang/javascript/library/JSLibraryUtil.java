package com.intellij.lang.javascript.library;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Library URLs in pages: a script loaded from the web (src="http://host/path/lib.js") names a
 * library, kept as a file named after its URL once it is downloaded.
 */
public class JSLibraryUtil {
  /**
   * The scheme is optional, so "//host/lib.js" counts, and a query may follow ".js". matches()
   * needs the whole trimmed value to be the URL.
   */
  private static final Pattern LIB_URL = Pattern.compile("(https?:)?//[^\\s\"'<>]+\\.js(\\?[^\\s\"'<>]*)?");

  public static boolean containsLibURL(String value) {
    return value != null && LIB_URL.matcher(value.trim()).matches();
  }

  /** The file name of the library at the URL: its host and path with '_' for '/', without the query. */
  public static String makeUniqueFileName(String url) {
    // "//host/x/lib.js?v=2" becomes "host_x_lib.js".
    String name = url.trim().replaceFirst("^(https?:)?//", "");
    int query = name.indexOf('?');
    if (query >= 0) name = name.substring(0, query);
    // Path separators, and characters that file systems reject in names, become '_'.
    return name.replaceAll("[/\\\\:*?\"<>|]", "_");
  }

  /** The library's name: the URL's last file name without .js. */
  public static String getLibName(String url) {
    String path = url.trim();
    int query = path.indexOf('?');
    if (query >= 0) path = path.substring(0, query);
    // Without '/', lastIndexOf gives -1 and the whole path is the name; "//host/a/jquery.js?v=1"
    // gives "jquery".
    String name = path.substring(path.lastIndexOf('/') + 1);
    return name.endsWith(".js") ? name.substring(0, name.length() - ".js".length()) : name;
  }

  /** The URL of a local file. */
  public static String getCanonicalUrl(String path) {
    // A null path gives null.
    return path == null ? null : new File(path).toURI().toString();
  }
}
