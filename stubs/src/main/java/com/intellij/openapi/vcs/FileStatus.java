// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vcs;

public interface FileStatus {
  FileStatus NOT_CHANGED = new FileStatus() {
    public String toString() {
      return "NOT_CHANGED";
    }
  };
}
