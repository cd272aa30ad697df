/*
 * Lists the elements of a std::deque in the debugged process by reading its start and finish
 * iterators once, then stepping a raw address through each node buffer and following the node map
 * to the next buffer. willExpand must run before nextChild. It checks the start iterator, stores
 * the iterator fields as plain addresses and builds the element reader whose value size drives
 * each step. Each nextChild call yields one element until the cursor equals the finish iterator's
 * current pointer, and no count is reported up front.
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

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StdDequeValueRenderer extends STLContainerValueRenderer {

  /**
   * Address where the walk stops, taken from the _M_cur field of the _M_finish iterator.
   */
  private long myFinish;

  /**
   * Address of the next element to read; increment moves it forward by one element size.
   */
  private long myCurrent;
  /**
   * End of the element slots in the current buffer; when the cursor reaches it, the walk hops to
   * the next node.
   */
  private long myLast;
  /**
   * Address of the current entry in the node map; each entry is read as a pointer to a buffer.
   */
  private long myNode;
  private ValueReader.PrimaryValueReader myReader;

  public StdDequeValueRenderer(OCPhysicalValue value, ValueCaster factory) {
    super(value, factory);
  }

  @Override
  protected void willExpand(final DebuggerBackendDriver driver) throws ExecutionException, DBCannotCollectVariablesException {
    // The iterators are read from the _Deque_base subobject, which is found by type before any
    // field is touched.
    final LLValue base = getBaseValueOfType(myValue, driver, "std::_Deque_base");
    if (base == null) {
      throw new DBCannotCollectVariablesException("Error displaying contents");
    }

    final String type = demangledType(base);
    // The first template argument of the base type is used as the element type; an empty argument
    // list means the type could not be parsed.
    final List<String> templateArgs = parseTemplateArgsInDebugContext(type, myValue.getFrame().getContext());
    if (templateArgs.isEmpty()) {
      throw new ExecutionException("Can\'t parse type " + type);
    }

    final String elementType = templateArgs.get(0);

    final LLValue begin = findChildRecursively(base, "_M_start", driver);

    // The iterator's children are put in a map keyed by field name so each field can be taken by
    // name.
    Map<String, LLValue> map = sort(driver.getVariableChildren(begin));

    final LLValue current = map.get("_M_cur");
    final LLValue last = map.get("_M_last");
    final LLValue node = map.get("_M_node");
    final LLValue first = map.get("_M_first");

    // A valid start iterator has _M_cur not before _M_first and not past _M_last; anything
    // else is taken as uninitialized memory.
    if ((current.intValue() < first.intValue()) || (current.intValue() > last.intValue())) {
      throw new ExecutionException(myValue.getName() + " is not initialized");
    }

    // The finish iterator is searched for from the whole variable, not from the base found above.
    final LLValue end = findChildRecursively(myValue.getVar(), "_M_finish", driver);
    map = sort(driver.getVariableChildren(end));
    final LLValue finish = map.get("_M_cur");

    myCurrent = current.intValue();
    myLast = last.intValue();
    myNode = node.intValue();
    myFinish = finish.intValue();
    try {
      // The reader is built last; a type it cannot evaluate is rethrown as
      // DBCannotCollectVariablesException, which willExpand declares.
      myReader = new ValueReader.PrimaryValueReader(this, driver, elementType);
    }
    catch (DBCannotEvaluateException e) {
      throw new DBCannotCollectVariablesException(e);
    }
    super.willExpand(driver);
  }

  @Override
  protected boolean isCounted() {
    return false;
  }

  @NotNull
  @Override
  protected String doComputeValue(@NotNull final DebuggerBackendDriver driver) {
    return "";
  }

  @Override
  protected int doComputeChildrenCount(@NotNull final DebuggerBackendDriver driver) {
    return -1;
  }

  @Override
  protected OCValue nextChild(final DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
    // When start and finish point at the same slot, as for a deque with no elements, this returns
    // null on the first call and nothing is read.
    if (myCurrent == myFinish) {
      return null;
    }
    // The value is read before increment so that it comes from the slot the cursor points at now.
    final OCValue result = myReader.readValueFromMemory(driver, myCurrent);
    increment(driver);
    return result;
  }

  private void increment(final DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
    myCurrent += myReader.getValueSize();
    if (myCurrent == myLast) {
      // The map pointer moves one pointer width to the next entry, and the buffer address stored
      // there becomes the new cursor.
      myNode += sizeof(driver, "void *", myValue.getFrame());
      myCurrent = readAddressFrom(driver, myNode);
      // With 4-byte elements a buffer holds 512 / 4 = 128 of them, so myLast is set 4 * 128 = 512
      // bytes past the new cursor.
      myLast = myCurrent + myReader.getValueSize() * getBufferSize(myReader.getValueSize());
    }
  }

  private long readAddressFrom(final DebuggerBackendDriver driver, final long address) throws ExecutionException, DBCannotEvaluateException {
    // The address is dereferenced as a pointer inside the debugged process.
    return driver.evaluate(getThreadId(), getFrameNumber(), "*(void **)" + address).intValue();
  }

  /**
   * For example, 8-byte elements give 64 per buffer, and any element of 512 bytes or more gets a
   * buffer of its own.
   */
  private static long getBufferSize(final long elementSize) {
    // number of elements held by one deque node buffer
    return elementSize < 512L ? 512L / elementSize : 1L;
  }

  @Nullable
  public static ValueRenderer create(OCPhysicalValue value,
                                     DebuggerBackendDriver driver, final ValueCaster caster) throws ExecutionException {
    // Only struct values whose canonical name starts with ::std::deque get this renderer; all
    // other values return null.
    if (value.hasStructType()) {
      String canonicalName = value.getCanonicalCPPTypeName();
      if (canonicalName != null && canonicalName.startsWith("::std::deque")) {
        return new StdDequeValueRenderer(value, caster);
      }
    }
    return null;
  }
}
