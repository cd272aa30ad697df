// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vfs;

public abstract class VirtualFileVisitor {
  public static final Result CONTINUE = new Result();

  public static class Result {
  }

  public boolean visitFile(VirtualFile file) {
    return true;
  }
}
