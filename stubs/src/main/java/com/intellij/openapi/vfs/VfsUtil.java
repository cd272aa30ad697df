// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vfs;

public class VfsUtil extends VfsUtilCore {
  /** The path of the file from the base folder (from a file's folder). */
  public static String getPath(VirtualFile base, VirtualFile file, char separator) {
    return getRelativePath(file, base.isDirectory() ? base : base.getParent(), separator);
  }

  public static void saveText(VirtualFile file, String text) throws java.io.IOException {
    java.nio.file.Files.write(new java.io.File(file.getPath()).toPath(), text.getBytes(file.getCharset()));
  }

  public static VirtualFile findRelativeFile(VirtualFile base, String... path) {
    VirtualFile file = base;
    for (String name : path) file = file == null ? null : file.findChild(name);
    return file;
  }

  /** Copies the file (a folder with its contents) into the folder. */
  public static VirtualFile copy(Object requestor, VirtualFile file, VirtualFile toDir) throws java.io.IOException {
    java.nio.file.Path from = new java.io.File(file.getPath()).toPath();
    java.nio.file.Path to = new java.io.File(toDir.getPath(), file.getName()).toPath();
    try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(from)) {
      for (java.nio.file.Path each : (Iterable<java.nio.file.Path>)paths::iterator) {
        java.nio.file.Files.copy(each, to.resolve(from.relativize(each).toString()));
      }
    }
    return LocalFileSystem.getInstance().findFileByIoFile(to.toFile());
  }

  /** The local file at a file: URL, or null for another kind of URL. */
  public static VirtualFile findFileByURL(java.net.URL url) {
    if (url == null || !"file".equals(url.getProtocol())) return null;
    try {
      return LocalFileSystem.getInstance().findFileByIoFile(new java.io.File(url.toURI()));
    }
    catch (java.net.URISyntaxException e) {
      return null;
    }
  }

  public static VirtualFile[] toVirtualFileArray(java.util.Collection<? extends VirtualFile> files) {
    return files.toArray(new VirtualFile[files.size()]);
  }
}
