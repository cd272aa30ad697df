// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Virtual files over the real file system (java.io.File).
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;

public class LocalFileSystem extends VirtualFileSystem {
  private static final LocalFileSystem ourInstance = new LocalFileSystem();

  public static LocalFileSystem getInstance() {
    return ourInstance;
  }

  public VirtualFile findFileByIoFile(File file) {
    return file.exists() ? file(file.getAbsoluteFile()) : null;
  }

  public VirtualFile findFileByPath(String path) {
    return findFileByIoFile(new File(path));
  }

  /**
   * Unlike the platform, which refreshes the file system before the lookup, this stub only looks
   * the file up on disk.
   */
  public VirtualFile refreshAndFindFileByIoFile(File file) {
    return findFileByIoFile(file);
  }

  // One virtual file per path, so that user data put on a file is seen by every later lookup.
  private static final java.util.Map<File, IoFile> ourFiles = new java.util.HashMap<File, IoFile>();

  private static IoFile file(File file) {
    synchronized (ourFiles) {
      IoFile result = ourFiles.get(file);
      if (result == null) ourFiles.put(file, result = new IoFile(file));
      return result;
    }
  }

  private static final class IoFile extends com.intellij.openapi.vfs.newvfs.NewVirtualFile {
    private final File myFile;

    IoFile(File file) {
      myFile = file;
    }

    public String getName() {
      return myFile.getName();
    }

    public String getPath() {
      return myFile.getPath().replace(File.separatorChar, '/');
    }

    public boolean isDirectory() {
      return myFile.isDirectory();
    }

    public boolean isValid() {
      return myFile.exists();
    }

    public VirtualFile getParent() {
      File parent = myFile.getParentFile();
      return parent == null ? null : file(parent);
    }

    public VirtualFile[] getChildren() {
      File[] files = myFile.listFiles();
      if (files == null) return EMPTY_ARRAY;
      java.util.Arrays.sort(files);
      VirtualFile[] result = new VirtualFile[files.length];
      for (int i = 0; i < files.length; i++) result[i] = file(files[i]);
      return result;
    }

    public byte[] contentsToByteArray() throws IOException {
      return Files.readAllBytes(myFile.toPath());
    }

    /**
     * Lists the folder on disk, unlike the platform, which gives only children already loaded.
     */
    public Iterable<VirtualFile> getCachedChildren() {
      return java.util.Arrays.asList(getChildren());
    }

    public boolean equals(Object o) {
      return o instanceof IoFile && ((IoFile)o).myFile.equals(myFile);
    }

    public int hashCode() {
      return myFile.hashCode();
    }
  }

  public VirtualFile refreshAndFindFileByPath(String path) {
    return findFileByPath(path);
  }

  public void refreshIoFiles(Collection<File> files) {
  }

  /**
   * Runs onFinish at once without refreshing anything, unlike the platform, which calls it after
   * the refresh.
   */
  public void refreshIoFiles(Collection<File> files, boolean async, boolean recursive, Runnable onFinish) {
    if (onFinish != null) onFinish.run();
  }
}
