// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A place in a file: its zero-based line, and the offset of the line's start (or the given offset).
package com.intellij.xdebugger.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XSourcePosition;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class XSourcePositionImpl implements XSourcePosition {
  private final VirtualFile myFile;
  private final int myLine;
  private final int myOffset;

  private XSourcePositionImpl(VirtualFile file, int line, int offset) {
    myFile = file;
    myLine = line;
    myOffset = offset;
  }

  public static XSourcePositionImpl create(VirtualFile file, int line) {
    if (file == null || line < 0) return null;
    String text = text(file);
    int offset = 0;
    for (int i = 0; i < line && offset >= 0; i++) {
      int next = text.indexOf('\n', offset);
      offset = next < 0 ? text.length() : next + 1;
    }
    return new XSourcePositionImpl(file, line, offset);
  }

  public static XSourcePositionImpl createByOffset(VirtualFile file, int offset) {
    if (file == null) return null;
    String text = text(file);
    int line = 0;
    for (int i = 0; i < Math.min(offset, text.length()); i++) {
      if (text.charAt(i) == '\n') line++;
    }
    return new XSourcePositionImpl(file, line, offset);
  }

  private static String text(VirtualFile file) {
    try {
      return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }

  public int getLine() {
    return myLine;
  }

  public int getOffset() {
    return myOffset;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public String toString() {
    return myFile.getPath() + ":" + (myLine + 1);
  }
}
