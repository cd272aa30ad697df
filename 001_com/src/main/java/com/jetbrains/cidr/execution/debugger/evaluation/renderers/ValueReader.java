/*
 * Reads one container element at a given memory address in the debuggee and reports the element's
 * byte size, which containers use as the stride between elements. Both implementations compute the
 * size once in their constructor through the renderer's sizeof. Each read asks the driver to
 * evaluate a dereference of the address cast to a pointer of the element type. PrimaryValueReader
 * passes the result to nextElementValue, while MapValueReader splits a pair into its two children
 * and passes them to nextMapElementValue.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCValue;

import java.util.List;

public interface ValueReader {

  /**
   * addr is a raw debuggee address; evaluation uses the renderer's thread and frame number.
   */
  OCValue readValueFromMemory(DebuggerBackendDriver driver, long addr)
    throws ExecutionException, DBCannotEvaluateException, DBCannotCollectVariablesException;

  /**
   * Byte size of one element, computed when the reader is constructed.
   */
  long getValueSize();

  class MapValueReader implements ValueReader {
    private ContainerValueRenderer myRenderer;
    private long myPairSize;
    private String myPairType;

    public MapValueReader(ContainerValueRenderer renderer, DebuggerBackendDriver driver, String pairType)
      throws ExecutionException, DBCannotEvaluateException {
      myRenderer = renderer;
      myPairType = pairType;
      // Sizing happens at construction, so a pair type that cannot be sized fails before any
      // element is read.
      myPairSize = myRenderer.sizeof(driver, myPairType, myRenderer.getValue().getFrame());
    }

    @Override
    public OCValue readValueFromMemory(DebuggerBackendDriver driver, long addr) throws DBCannotEvaluateException, ExecutionException {
      LLValue pair;
      try {
        // For address 4096 the expression has the form "*(T *)4096", where T is the mangled pair
        // type.
        pair = driver.evaluate(myRenderer.getThreadId(),
                               myRenderer.getFrameNumber(), "*(" + ContainerValueRenderer.mangleType(driver, myPairType) + " *)" + addr);
      }
      catch (DBCannotEvaluateException e) {
        // Any evaluation failure is replaced by a message suggesting that debug info for the pair
        // type may be missing.
        throw new DBCannotEvaluateException("Please instantiate some variable of type " + myPairType +
                                            " anywhere to make compiler provide necessary debug info to display this collection's contents."
        );
      }
      final String message = "Couldn't read value of type: " + myPairType;
      List<LLValue> children;
      try {
        children = driver.getVariableChildren(pair);
      }
      catch (DBCannotCollectVariablesException e) {
        throw new DBCannotEvaluateException(message);
      }
      if (children.size() != 2) {
        // a pair is expected to have exactly a key child and a value child
        throw new DBCannotEvaluateException(message);
      }
      // The first child is passed as the key and the second as the value.
      return myRenderer.nextMapElementValue(driver, children.get(0), children.get(1));
    }

    @Override
    public long getValueSize() {
      return myPairSize;
    }
  }

  class PrimaryValueReader implements ValueReader {

    private ContainerValueRenderer myRenderer;
    private String myType;
    private long myValueSize;

    public PrimaryValueReader(ContainerValueRenderer renderer, DebuggerBackendDriver driver, String type)
      throws DBCannotEvaluateException, ExecutionException {
      myRenderer = renderer;
      myType = type;
      // Sizing happens at construction, so a type that cannot be sized fails before any element is
      // read.
      myValueSize = myRenderer.sizeof(driver, myType, myRenderer.getValue().getFrame());
    }

    @Override
    public OCValue readValueFromMemory(DebuggerBackendDriver driver, long addr) throws DBCannotEvaluateException, ExecutionException {
      final LLValue data =
        driver.evaluate(myRenderer.getThreadId(), myRenderer.getFrameNumber(), "*(" + ValueRenderer.mangleType(driver, myType) + " *)" + addr);
      return myRenderer.nextElementValue(driver, data);
    }

    @Override
    public long getValueSize() {
      return myValueSize;
    }
  }
}
