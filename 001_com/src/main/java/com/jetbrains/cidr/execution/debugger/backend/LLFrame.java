package com.jetbrains.cidr.execution.debugger.backend;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A stack frame as the debugger lists it: its number (0 is the innermost), function, and source
 * file and zero-based line when known (no file: line -1).
 */
public class LLFrame {
  private final int myNumber;
  @NotNull private final String myFunction;
  @Nullable private final String myFile;
  private final int myLine;

  public LLFrame(int number, @NotNull String function, @Nullable String file, int line) {
    myNumber = number;
    myFunction = function;
    myFile = file;
    myLine = line;
  }

  public int getNumber() {
    return myNumber;
  }

  @NotNull
  public String getFunction() {
    return myFunction;
  }

  @Nullable
  public String getFile() {
    return myFile;
  }

  public int getLine() {
    return myLine;
  }

  @Override
  public String toString() {
    return "#" + myNumber + " " + myFunction + (myFile == null ? "" : " " + myFile + ":" + (myLine + 1));
  }
}
