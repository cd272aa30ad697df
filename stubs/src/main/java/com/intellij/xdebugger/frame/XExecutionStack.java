// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.frame;

import java.util.List;

import javax.swing.Icon;

public abstract class XExecutionStack {
  private final String myDisplayName;

  protected XExecutionStack(String displayName) {
    this(displayName, null);
  }

  /**
   * The icon is dropped here; the platform keeps it for getIcon.
   */
  protected XExecutionStack(String displayName, Icon icon) {
    myDisplayName = displayName;
  }

  public abstract XStackFrame getTopFrame();

  /** Hands the frames from the index on to the container. */
  public abstract void computeStackFrames(int firstFrameIndex, XStackFrameContainer container);

  public interface XStackFrameContainer {
    void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last);

    boolean isObsolete();

    void errorOccurred(String errorMessage);
  }
}
