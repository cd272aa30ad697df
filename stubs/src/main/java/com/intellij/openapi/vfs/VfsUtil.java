// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vfs;

public class VfsUtil extends VfsUtilCore {
  public static String getPath(VirtualFile base, VirtualFile file, char separator) {
    return getRelativePath(file, base, separator);
  }

  public static void saveText(VirtualFile file, String text) throws java.io.IOException {
    java.nio.file.Files.write(new java.io.File(file.getPath()).toPath(), text.getBytes(file.getCharset()));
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
