package com.jetbrains.cidr.execution.debugger.backend;

import org.jetbrains.annotations.NotNull;

/**
 * A watchpoint as the debugger has set it: its number and the expression it watches.
 */
public class LLWatchpoint {
  /**
   * How long a watchpoint lives: while the frame of its variable does, or for the whole run (it
   * then watches the variable's address).
   */
  public enum Lifetime {
    STACK_FRAME,
    PERSISTENT
  }

  /**
   * The accesses that stop the program: the parameter of the debugger's watch command and the key
   * of the watchpoint in its reply.
   */
  public enum AccessType {
    /**
     * WRITE has no option because a plain watch command watches writes. Each type's reply uses its
     * own key, so a reply is read under the key of the type that was set.
     */
    WRITE("", "wpt"),
    /**
     * The hardware read and access keys carry the hw- prefix as GDB sends it.
     */
    READ("-r", "hw-rwpt"),
    ACCESS("-a", "hw-awpt");

    @NotNull private final String myParamString;
    @NotNull private final String myTupleKey;

    AccessType(@NotNull String paramString, @NotNull String tupleKey) {
      myParamString = paramString;
      myTupleKey = tupleKey;
    }

    @NotNull
    public String getParamString() {
      return myParamString;
    }

    @NotNull
    public String getTupleKey() {
      return myTupleKey;
    }
  }

  private final int myId;
  @NotNull private final String myExpression;

  public LLWatchpoint(int id, @NotNull String expression) {
    myId = id;
    myExpression = expression;
  }

  public int getId() {
    return myId;
  }

  @NotNull
  public String getExpression() {
    return myExpression;
  }
}
