// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.indexing;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public class FileContentImpl implements FileContent {
  private final VirtualFile myFile;
  private final CharSequence myText;

  public FileContentImpl(VirtualFile file, CharSequence text) {
    myFile = file;
    myText = text;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public FileType getFileType() {
    return myFile.getFileType();
  }

  public FileType getFileTypeWithoutSubstitution() {
    return myFile.getFileType();
  }

  public CharSequence getContentAsText() {
    return myText;
  }
}
