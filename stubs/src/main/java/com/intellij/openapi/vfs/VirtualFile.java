// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.nio.charset.Charset;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  public abstract String getName();

  public abstract String getPath();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract byte[] contentsToByteArray() throws IOException;

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFile(this);
  }

  public VirtualFile findChild(String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  public String getUrl() {
    return "file://" + getPath();
  }

  public String toString() {
    return "file://" + getPath();
  }

  public static final String PROP_NAME = "name";

  private Charset myCharset;

  public boolean exists() {
    return isValid();
  }

  /**
   * Always true here, unlike the platform, where a local file that cannot be written is not
   * writable.
   */
  public boolean isWritable() {
    return true;
  }

  public VirtualFile findFileByRelativePath(String relativePath) {
    VirtualFile result = this;
    for (String each : relativePath.split("/")) {
      if (each.isEmpty() || each.equals(".")) continue;
      result = each.equals("..") ? result.getParent() : result.findChild(each);
      if (result == null) return null;
    }
    return result;
  }

  public Charset getCharset() {
    return myCharset == null ? Charset.defaultCharset() : myCharset;
  }

  public boolean isCharsetSet() {
    return myCharset != null;
  }

  /** A change is published on VFS_CHANGES as the file's "encoding" property change, after whenChanged, in a write action as VFS events are. */
  public void setCharset(Charset charset, Runnable whenChanged) {
    Charset old = myCharset;
    myCharset = charset;
    if (java.util.Objects.equals(old, charset)) return;
    if (whenChanged != null) whenChanged.run();
    com.intellij.openapi.application.Application application = com.intellij.openapi.application.ApplicationManager.getApplication();
    if (application == null) return;
    java.util.List<com.intellij.openapi.vfs.newvfs.events.VFileEvent> events =
      java.util.Collections.singletonList(new com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent(this, "encoding", old, charset, false));
    application.runWriteAction(() -> {
      application.getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES).before(events);
      application.getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES).after(events);
    });
  }

  /**
   * Does nothing, unlike the platform, which rereads the file's state from disk.
   */
  public void refresh(boolean asynchronous, boolean recursive) {
  }

  /** Files here are files of the local file system. */
  public VirtualFileSystem getFileSystem() {
    return LocalFileSystem.getInstance();
  }

  public static boolean isValidName(String name) {
    return name != null && !name.isEmpty() && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.equals(".") && !name.equals("..");
  }

  public String getPresentableUrl() {
    return getPath();
  }

  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
    java.io.File directory = new java.io.File(getPath(), name);
    if (!directory.mkdir()) throw new IOException("Can't create the folder " + directory);
    return LocalFileSystem.getInstance().findFileByIoFile(directory);
  }

  public java.io.InputStream getInputStream() throws java.io.IOException {
    return new java.io.ByteArrayInputStream(contentsToByteArray());
  }

  /**
   * Always throws in this stub, unlike the platform, which renames the file.
   */
  public void rename(Object requestor, String newName) throws java.io.IOException {
    throw new java.io.IOException("Cannot rename " + getPath());
  }
}
