/*
 * Holds an immutable type and reason pair that describes why execution stopped. Its icon is always
 * the exception-breakpoint icon, and equality and hashing use only type and reason.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.xdebugger.ui.DebuggerIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class OCSuspensionCause {
  @NotNull
  public final String type;
  @NotNull
  public final String reason;
  @NotNull
  public final Icon icon;

  public OCSuspensionCause(@NotNull String type, @NotNull String reason) {
    this.icon = DebuggerIcons.ENABLED_EXCEPTION_BREAKPOINT_ICON;
    this.type = type;
    this.reason = reason;
  }

  @NotNull
  public String getDisplayString() {
    // For example, type "signal" and reason "stopped" give "signal: stopped".
    String s = (type + ": " + reason);
    return s;
  }

  /**
   * The icon is not compared, since every instance has the same icon.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OCSuspensionCause cause = (OCSuspensionCause)o;

    if (!reason.equals(cause.reason)) return false;
    if (!type.equals(cause.type)) return false;

    return true;
  }

  public int hashCode() {
    int result = type.hashCode();
    result = 31 * result + reason.hashCode();
    return result;
  }
}
