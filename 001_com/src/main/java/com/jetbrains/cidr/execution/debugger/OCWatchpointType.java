/*
 * Defines a watchpoint breakpoint kind whose display text is built from the watched expression
 * kept in its properties. The nested properties class is a mutable holder that ties a watchpoint
 * to a debug process, source position, backend value and expression. It also keeps an access type
 * and a lifetime, which start as WRITE and STACK_FRAME until set otherwise.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.LLWatchpoint;

import org.jetbrains.annotations.Nullable;

/**
 * Watchpoints: the program stops where the watched variable is written (or read). Each belongs to
 * the debug run it was set in, on a value shown there.
 */
public class OCWatchpointType extends XBreakpointType<XBreakpoint<OCWatchpointType.OCWatchpointProperties>, OCWatchpointType.OCWatchpointProperties> {
  public OCWatchpointType() {
    super("OCWatchpointType", "Objective-C Watchpoints");
  }

  public String getDisplayText(XBreakpoint<OCWatchpointProperties> watchpoint) {
    OCWatchpointProperties properties = watchpoint.getProperties();
    // A watchpoint without properties shows as invalid; a null expression gives "Watch null"
    // through string concatenation.
    return properties == null ? "Invalid Watchpoint" : "Watch " + properties.getExpr();
  }

  /**
   * Nothing here checks or copies values: whoever creates the watchpoint fills in the fields, and
   * the nullable ones may stay null.
   */
  public static class OCWatchpointProperties extends XBreakpointProperties<OCWatchpointProperties> {
    @Nullable private OCDebugProcess myDebugProcess;
    @Nullable private XSourcePosition myOriginalPosition;
    /**
     * Defaults used until the setters change them: stop on writes, with a lifetime of STACK_FRAME.
     */
    private LLWatchpoint.AccessType myAccessType = LLWatchpoint.AccessType.WRITE;
    private LLWatchpoint.Lifetime myLifetime = LLWatchpoint.Lifetime.STACK_FRAME;
    @Nullable private LLValue myLLValue;
    @Nullable private String myExpr;

    @Nullable
    public OCDebugProcess getDebugProcess() {
      return myDebugProcess;
    }

    public void setDebugProcess(@Nullable OCDebugProcess debugProcess) {
      myDebugProcess = debugProcess;
    }

    @Nullable
    public XSourcePosition getOriginalPosition() {
      return myOriginalPosition;
    }

    public void setOriginalPosition(@Nullable XSourcePosition originalPosition) {
      myOriginalPosition = originalPosition;
    }

    public LLWatchpoint.AccessType getAccessType() {
      return myAccessType;
    }

    public void setAccessType(LLWatchpoint.AccessType accessType) {
      myAccessType = accessType;
    }

    public LLWatchpoint.Lifetime getLifetime() {
      return myLifetime;
    }

    public void setLifetime(LLWatchpoint.Lifetime lifetime) {
      myLifetime = lifetime;
    }

    @Nullable
    public LLValue getLLValue() {
      return myLLValue;
    }

    public void setLLValue(@Nullable LLValue value) {
      myLLValue = value;
    }

    @Nullable
    public String getExpr() {
      return myExpr;
    }

    public void setExpr(@Nullable String expr) {
      myExpr = expr;
    }
  }
}
