/*
 * Pairs a path-list item's text with a file and a flag saying whether the entry is recursive. Two
 * entries are equal only when all three parts agree.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import com.intellij.openapi.util.io.FileUtil;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class PathListEntry {

  @NotNull
  private final String myValue;
  @NotNull
  private final File myFile;
  private final boolean isRecursive;

  public PathListEntry(@NotNull String value, @NotNull File file, boolean recursive) {
    myValue = value;
    myFile = file;
    isRecursive = recursive;
  }

  @NotNull
  public String getValue() {
    return myValue;
  }

  @NotNull
  public File getFile() {
    return myFile;
  }

  @NotNull
  public String getPath() {
    return myFile.getPath();
  }

  public boolean isRecursive() {
    return isRecursive;
  }

  @Override
  public String toString() {
    return myFile + (isRecursive ? "(/**)" : "");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PathListEntry that = (PathListEntry)o;

    if (isRecursive != that.isRecursive) return false;
    // Files are compared with FileUtil.filesEqual, and hashCode uses FileUtil.fileHashCode to
    // match, so entries that are equal also hash alike.
    if (!FileUtil.filesEqual(myFile, that.myFile)) return false;
    if (!myValue.equals(that.myValue)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myValue.hashCode();
    result = 31 * result + FileUtil.fileHashCode(myFile);
    result = 31 * result + (isRecursive ? 1 : 0);
    return result;
  }
}
