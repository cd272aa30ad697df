package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCElementValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCValue;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a value whose children are its elements, numbered from 0 ([0], [1], ...) in the order
 * they are read; the current index is the number read so far.
 */
public abstract class ContainerValueRenderer extends ValueRenderer {
  /**
   * Elements handed out so far. Plain and map elements share it, so indices keep growing across
   * calls; nothing in this class resets it.
   */
  private int myCurrentIndex;

  public ContainerValueRenderer(@NotNull OCPhysicalValue value) {
    super(value);
  }

  protected int getCurrentIndex() {
    return myCurrentIndex;
  }

  /**
   * The next element, made from the debugger's value, at the current index, which it advances.
   */
  @NotNull
  protected OCValue nextElementValue(@NotNull DebuggerBackendDriver driver, @NotNull LLValue var) throws ExecutionException {
    // Post-increment: the first element gets index 0 and the name "[0]".
    int index = myCurrentIndex++;
    return new OCElementValue(myValue.getProcess(), driver, myValue.getSourcePosition(), myValue, var, "[" + index + "]", index);
  }

  protected void addElementsTo(@NotNull DebuggerBackendDriver driver, @NotNull List<LLValue> vars, @NotNull XCompositeNode container)
    throws ExecutionException {
    // Numbering continues from the current index: after 3 elements, the next list starts at [3].
    List<OCValue> values = new ArrayList<OCValue>(vars.size());
    for (LLValue each : vars) values.add(nextElementValue(driver, each));
    OCValue.addAllTo(values, container);
  }

  @NotNull
  protected String getCountDisplayString(int count) {
    // Only 1 is singular; 0 gives "0 elements".
    return count + (count == 1 ? " element" : " elements");
  }

  /**
   * The next element of a map: the value, shown under its key.
   */
  @NotNull
  protected OCValue nextMapElementValue(@NotNull DebuggerBackendDriver driver, @NotNull LLValue key, @NotNull LLValue value) throws ExecutionException {
    // A map entry takes the next position index like any element, but its name is the key's
    // readable value, e.g. "[foo]".
    int index = myCurrentIndex++;
    return new OCElementValue(myValue.getProcess(), driver, myValue.getSourcePosition(), myValue, value, "[" + key.getReadableValue() + "]", index);
  }

  @NotNull
  protected static String cantParseType(@NotNull String type) {
    return "couldn't parse type: " + type;
  }
}
