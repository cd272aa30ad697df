package com.jetbrains.cidr.execution.debugger.backend;

import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBValueRenderersFactory;

import org.jetbrains.annotations.NotNull;

/**
 * The debuggers a run can be debugged with. LLDB ships with Xcode 4.3 and later; with an older
 * Xcode a choice of LLDB falls back to GDB.
 */
public enum DebuggerBackend {
  GDB("GDB"),
  LLDB("LLDB");

  @NotNull private final String myName;

  DebuggerBackend(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public static DebuggerBackend getDefault() {
    // GDB by default, whatever the Xcode version.
    return GDB;
  }

  public static boolean canSelectLLDB() {
    return Xcode.getVersion().isOrGreaterThan(4, 3);
  }

  /**
   * This backend, or GDB when this is LLDB and LLDB is not there.
   */
  @NotNull
  public DebuggerBackend getAvailable() {
    // Only LLDB ever falls back; GDB is always returned as it is.
    return this == LLDB && !canSelectLLDB() ? GDB : this;
  }

  private ValueRendererFactory myValueRenderersFactory;

  /**
   * Chooses the renderers of this debugger's values.
   */
  @NotNull
  public synchronized ValueRendererFactory getValueRenderersFactory() {
    // Built once per constant on first use; synchronized because the enum constants are shared by
    // all threads.
    if (myValueRenderersFactory == null) {
      myValueRenderersFactory = this == LLDB ? new LLDBValueRenderersFactory() : new ValueRendererFactory(this) {
        @Override
        protected boolean printArrayDisplayString() {
          // GDB's values are shown without the array display string.
          return false;
        }
      };
    }
    return myValueRenderersFactory;
  }

  /**
   * The type name this debugger gives Objective-C selectors.
   */
  public boolean isSelectorType(@NotNull String type) {
    // Only the exact name SEL counts, for both debuggers.
    return type.equals("SEL");
  }

  /**
   * A hexadecimal number (an address) in a value the debugger printed.
   */
  public static final java.util.regex.Pattern HEX_VALUE_PATTERN = java.util.regex.Pattern.compile("(0x[0-9a-fA-F]+)");
}
