// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Pattern;

public class FileUtil {
  public static boolean createIfDoesntExist(File file) {
    if (file.exists()) return true;
    try {
      File parent = file.getParentFile();
      if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
      return file.createNewFile();
    }
    catch (IOException e) {
      return false;
    }
  }

  public static String loadFile(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()));
  }

  /**
   * Always 0 here; the platform adds CASE_INSENSITIVE where the file system ignores case.
   */
  public static final int REGEX_PATTERN_FLAGS = 0;

  public static final gnu.trove.TObjectHashingStrategy<String> PATH_HASHING_STRATEGY = new gnu.trove.TObjectHashingStrategy<String>() {
    public int computeHashCode(String path) {
      return path == null ? 0 : toCanonicalPath(path).hashCode();
    }

    public boolean equals(String path1, String path2) {
      return pathsEqual(path1, path2);
    }
  };

  public static String getExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? "" : fileName.substring(dot + 1);
  }

  public static String getNameWithoutExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String toCanonicalPath(String path) {
    if (path == null) return null;
    return toSystemIndependentName(java.nio.file.Paths.get(path).normalize().toString());
  }

  /**
   * Case always counts here, unlike the platform on file systems that ignore case.
   */
  public static boolean pathsEqual(String path1, String path2) {
    if (path1 == null || path2 == null) return path1 == path2;
    return toCanonicalPath(path1).equals(toCanonicalPath(path2));
  }

  public static boolean filesEqual(File file1, File file2) {
    return pathsEqual(file1 == null ? null : file1.getPath(), file2 == null ? null : file2.getPath());
  }

  public static int fileHashCode(File file) {
    return file == null ? 0 : toCanonicalPath(file.getPath()).hashCode();
  }

  public static int comparePaths(String path1, String path2) {
    return toCanonicalPath(path1).compareTo(toCanonicalPath(path2));
  }

  public static boolean isAbsolute(String path) {
    return new File(path).isAbsolute();
  }

  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    File parent = strict ? file.getParentFile() : file;
    while (parent != null) {
      if (filesEqual(parent, ancestor)) return true;
      parent = parent.getParentFile();
    }
    return false;
  }

  public static String getRelativePath(String base, String path, char separator) {
    String b = toCanonicalPath(base), p = toCanonicalPath(path);
    if (b.equals(p)) return ".";
    // As on strings: a relative path against an absolute one shares no prefix with it but the root.
    if (b.startsWith("/") != p.startsWith("/")) {
      b = b.startsWith("/") ? b : "/" + b;
      p = p.startsWith("/") ? p : "/" + p;
    }
    java.nio.file.Path relative = java.nio.file.Paths.get(b).relativize(java.nio.file.Paths.get(p));
    return toSystemIndependentName(relative.toString()).replace('/', separator);
  }

  public static String getRelativePath(File base, File file) {
    return getRelativePath(base.getPath(), file.getPath(), File.separatorChar);
  }

  public static String getLocationRelativeToUserHome(String path) {
    String home = System.getProperty("user.home");
    return path != null && home != null && path.startsWith(home + "/") ? "~" + path.substring(home.length()) : path;
  }

  public static byte[] loadFileBytes(File file) throws IOException {
    return java.nio.file.Files.readAllBytes(file.toPath());
  }

  public static byte[] adaptiveLoadBytes(java.io.InputStream stream) throws IOException {
    return stream.readAllBytes();
  }

  public static void writeToFile(File file, byte[] bytes) throws IOException {
    createParentDirs(file);
    java.nio.file.Files.write(file.toPath(), bytes);
  }

  public static void appendToFile(File file, String text) throws IOException {
    createParentDirs(file);
    java.nio.file.Files.write(file.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
  }

  public static boolean createParentDirs(File file) {
    File parent = file.getParentFile();
    return parent == null || parent.exists() || parent.mkdirs();
  }

  public static void copy(File from, File to) throws IOException {
    createParentDirs(to);
    java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }

  public static String convertAntToRegexp(String antPattern) {
    StringBuilder result = new StringBuilder();
    for (char c : antPattern.toCharArray()) {
      // Each star stays within one folder, so "**" does not span folders as it does in the
      // platform.
      if (c == '*') result.append("[^/]*");
      else if (c == '?') result.append("[^/]");
      else result.append(Pattern.quote(String.valueOf(c)));
    }
    return result.toString();
  }

  public static boolean processFilesRecursively(File root, com.intellij.util.Processor<File> processor) {
    if (!processor.process(root)) return false;
    File[] children = root.listFiles();
    if (children != null) {
      for (File each : children) {
        if (!processFilesRecursively(each, processor)) return false;
      }
    }
    return true;
  }

  public static java.util.List<File> findFilesOrDirsByMask(Pattern pattern, File dir) {
    java.util.List<File> result = new java.util.ArrayList<File>();
    processFilesRecursively(dir, file -> {
      if (pattern.matcher(file.getName()).matches()) result.add(file);
      return true;
    });
    return result;
  }

  /**
   * Deletes the file, or the directory with all it holds; true when it is gone.
   */
  public static boolean delete(File file) {
    File[] children = file.isDirectory() ? file.listFiles() : null;
    if (children != null) {
      for (File each : children) delete(each);
    }
    return file.delete() || !file.exists();
  }

  public static File createTempFile(String prefix, String suffix) throws IOException {
    File result = File.createTempFile(prefix, suffix);
    result.deleteOnExit();
    return result;
  }

  public static String getTempDirectory() {
    return new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
  }

  public static String getNameWithoutExtension(File file) {
    return getNameWithoutExtension(file.getName());
  }

  public static String loadFile(File file, String encoding) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), encoding);
  }

  /** The stream's text (UTF-8); the stream is closed. */
  public static String loadTextAndClose(java.io.InputStream stream) throws IOException {
    try {
      return new String(stream.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
    finally {
      stream.close();
    }
  }
}
