package com.jetbrains.cidr.execution;

import com.jetbrains.cidr.frameworks.buildSystem.PathListEntry;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A directory searched for headers: from HEADER_SEARCH_PATHS (system), USER_HEADER_SEARCH_PATHS
 * (user), or the derived files directory. A recursive path covers all its subdirectories.
 */
public class HeadersSearchPath {
  @NotNull private final File myFile;
  private final boolean myUser;
  private final boolean myRecursive;

  /**
   * Recursion comes from the entry itself; only the user flag is chosen by the caller.
   */
  public HeadersSearchPath(@NotNull PathListEntry entry, boolean user) {
    this(entry.getFile(), user, entry.isRecursive());
  }

  public HeadersSearchPath(@NotNull File file, boolean user, boolean recursive) {
    myFile = file;
    myUser = user;
    myRecursive = recursive;
  }

  @NotNull
  public File getFile() {
    return myFile;
  }

  public boolean isUser() {
    return myUser;
  }

  public boolean isRecursive() {
    return myRecursive;
  }

  @Override
  public String toString() {
    return myFile.getPath() + (myRecursive ? "/**" : "");
  }
}
