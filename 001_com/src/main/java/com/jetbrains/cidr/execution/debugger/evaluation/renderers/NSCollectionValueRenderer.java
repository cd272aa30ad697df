/*
 * Shows the contents of an Objective-C collection in the debugger by sending messages to the live
 * object through the backend driver. willExpand asks whether the object responds to keyEnumerator,
 * then stores that answer and the matching enumerator in fields. nextChild pulls one object per
 * call from that enumerator and, for dictionaries, also looks up the paired value. The element
 * count comes from a separate count message.
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.ValueCaster;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NSCollectionValueRenderer extends EnumerableCollectionValueRenderer {
  /**
   * Set by willExpand. When true, the enumerator yields keys and nextChild fetches each key's
   * value with objectForKey:.
   */
  private boolean isDictionary;
  /**
   * Enumerator object living in the debuggee, obtained in willExpand. nextChild reads from it and
   * stops once it is not a valid pointer.
   */
  private LLValue myEnumerator;

  public NSCollectionValueRenderer(OCPhysicalValue cidrPhysicalValue, ValueCaster caster) {
    super(cidrPhysicalValue, caster);
  }

  @Override
  protected int doComputeChildrenCount(@NotNull final DebuggerBackendDriver driver)
    throws DBCannotCollectVariablesException, ExecutionException {
    final String id = getSelf();
    // Sends count to the object, casts the result to an unsigned int number and narrows it to int.
    // Evaluation failures are rethrown as DBCannotCollectVariablesException to fit this method's
    // signature.
    try {
      return (int)driver.evaluate(getThreadId(), getFrameNumber(),
                                  myCaster.castIDToNumber("[" + id + " count]", "unsigned int")).intValue();
    } catch (DBCannotEvaluateException e) {
      throw new DBCannotCollectVariablesException(e);
    }
  }

  /**
   * Receiver expression built from the value's pointer, cast to id when the caster decides a cast
   * is needed.
   */
  private String getSelf() {
    return myCaster.castIfNeeded(myValue.getVar().getPointer(), "id");
  }

  @Override
  @Nullable
  protected OCValue nextChild(DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
    // Relies on willExpand having set myEnumerator. An invalid enumerator pointer ends the
    // enumeration by returning null.
    if (!myEnumerator.isValidPointer()) return null;
    final String enumeratorVar = myCaster.castIfNeeded(myEnumerator.getPointer(), "id");

    final LLValue next = driver.evaluate(
      getThreadId(), getFrameNumber(),
      myCaster.castIfNeeded("[" + enumeratorVar + " nextObject]", "id"));

    final OCValue child;
    // For dictionaries, next is a key, so a second objectForKey: message on the collection fetches
    // its value and both form a map element. Otherwise next itself is the element.
    if (isDictionary) {
      final String val = getSelf();
      final LLValue object = driver.evaluate(getThreadId(), getFrameNumber(),
                                                  myCaster.castIfNeeded("[" + val + " objectForKey: " +
                                                                             myCaster.castIfNeeded(next.getPointer(), "id") + "]", "id"));
      child = nextMapElementValue(driver, next, object);
    }
    else {
      child = nextElementValue(driver, next);
    }
    return child;
  }

  @Override
  protected void willExpand(DebuggerBackendDriver driver) throws ExecutionException, DBCannotCollectVariablesException {
    final String self = getSelf();

    LLValue respondsToKeyEnumerator = null;

    try {
      respondsToKeyEnumerator = driver.evaluate(
        getThreadId(), getFrameNumber(),
        myCaster.castIDToNumber("[" + self + " respondsToSelector:@selector(keyEnumerator)]", "int"));
      // Any object that answers keyEnumerator is handled as a dictionary, whatever its class.
      isDictionary = respondsToKeyEnumerator.isTrue();

      if (isDictionary) {
        myEnumerator = driver.evaluate(getThreadId(), getFrameNumber(),
                                           myCaster.castIfNeeded("[" + self + " keyEnumerator]", "id"));
      }
      else {
        myEnumerator = driver.evaluate(getThreadId(), getFrameNumber(),
                                           myCaster.castIfNeeded("[" + self + " objectEnumerator]", "id"));
      }
    } catch (DBCannotEvaluateException e) {
      throw new DBCannotCollectVariablesException(e);
    }
  }
}
