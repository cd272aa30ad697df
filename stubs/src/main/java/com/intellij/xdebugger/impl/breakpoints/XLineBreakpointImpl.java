// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;

import java.io.File;

public class XLineBreakpointImpl<P extends XBreakpointProperties> extends XBreakpointBase<P> implements XLineBreakpoint<P> {
  private final String myFileUrl;
  private final int myLine;

  public XLineBreakpointImpl(XLineBreakpointType<P> type, P properties, String fileUrl, int line) {
    super(type, properties);
    myFileUrl = fileUrl;
    myLine = line;
  }

  public int getLine() {
    return myLine;
  }

  public String getFileUrl() {
    return myFileUrl;
  }

  /** The file's path. */
  public String getPresentableFilePath() {
    return myFileUrl.startsWith("file://") ? myFileUrl.substring("file://".length()) : myFileUrl;
  }

  @Override
  public String toString() {
    return new File(getPresentableFilePath()).getName() + ":" + (myLine + 1);
  }
}
