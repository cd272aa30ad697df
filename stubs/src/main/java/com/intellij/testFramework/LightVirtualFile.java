// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A file that lives only in memory.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;

public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private final FileType myFileType;
  private CharSequence myContent;

  public LightVirtualFile(String name, FileType fileType, CharSequence content) {
    myName = name;
    myFileType = fileType;
    myContent = content;
  }

  public String getName() {
    return myName;
  }

  public String getPath() {
    return "/" + myName;
  }

  public boolean isDirectory() {
    return false;
  }

  public boolean isValid() {
    return true;
  }

  public VirtualFile getParent() {
    return null;
  }

  public VirtualFile[] getChildren() {
    return new VirtualFile[0];
  }

  public byte[] contentsToByteArray() {
    return myContent.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public FileType getFileType() {
    return myFileType != null ? myFileType : super.getFileType();
  }

  public LightVirtualFile(String name, CharSequence content) {
    this(name, null, content);
  }
}
