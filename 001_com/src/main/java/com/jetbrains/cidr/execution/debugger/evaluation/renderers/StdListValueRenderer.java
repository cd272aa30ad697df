/*
 * Lists the elements of a circular doubly linked std::list in the debugged process. init, called
 * from willExpand, finds the _List_base subobject, takes the first node from the sentinel's
 * _M_next and builds an element reader from the first template argument. nextChild then follows
 * _M_next pointers and reads each node's payload, which sits just after its _M_prev link. The walk
 * ends when a next pointer leads back to the first node, and no count is reported up front.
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

public class StdListValueRenderer extends STLContainerValueRenderer {

  /**
   * First node after the sentinel; seeing it again as a next pointer means the walk has gone all
   * the way round.
   */
  private long myBaseNodeNext;
  /**
   * Node to read next, set to 0 once the walk has ended.
   */
  private long myCurrentNode;
  private ValueReader.PrimaryValueReader myReader;

  public StdListValueRenderer(OCPhysicalValue value, ValueCaster factory) {
    super(value, factory);
  }

  @Override
  protected void willExpand(DebuggerBackendDriver driver) throws ExecutionException, DBCannotCollectVariablesException {
    init(driver);
  }

  @Override
  protected boolean isCounted() {
    return false;
  }

  @Override
  protected int doComputeChildrenCount(@NotNull final DebuggerBackendDriver driver) {
    return -1;
  }

  @NotNull
  @Override
  protected String doComputeValue(@NotNull final DebuggerBackendDriver driver) {
    return "";
  }

  private void init(final DebuggerBackendDriver driver) throws ExecutionException, DBCannotCollectVariablesException {
    final LLValue base = getBaseValueOfType(myValue, driver, "std::_List_base");
    if (base == null) {
      throw new DBCannotCollectVariablesException("Error displaying contents");
    }

    final LLValue baseNode = findChildRecursively(base, "_M_node", driver);
    final Map<String, LLValue> baseNodeFields = sort(driver.getVariableChildren(baseNode));
    // The cursor and the stop marker both start at the first node.
    myCurrentNode = myBaseNodeNext = baseNodeFields.get("_M_next").intValue();

    final String type = demangledType(base);
    final List<String> templateArgs = parseTemplateArgsInDebugContext(type, myValue.getFrame().getContext());
    if (templateArgs.isEmpty()) {
      // An element type is needed to size and read each payload, so expansion stops here without
      // one.
      throw new DBCannotCollectVariablesException("couldn't parse type: " + type);
    }
    final String elementType = templateArgs.get(0);

    try {
      myReader = new ValueReader.PrimaryValueReader(this, driver, elementType);
    }
    catch (DBCannotEvaluateException e) {
      throw new DBCannotCollectVariablesException(e);
    }
  }

  private long next(long nodePtr, final DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
    // The node address is cast to the node base type so the debugger can evaluate its _M_next
    // field.
    final LLValue llValue = driver.evaluate(getThreadId(), getFrameNumber(), castToNodePtr(nodePtr, driver) + "->_M_next");
    return llValue.intValue();
  }

  @Override
  protected OCValue nextChild(final DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
    // Once the end is reached, every later call returns null without touching memory.
    if (myCurrentNode == 0) return null;
    long next = next(myCurrentNode, driver);
    // With two elements the walk reads n1 and then n2; at the sentinel, next is n1 again, so it
    // stops without reading the sentinel. In an empty list the sentinel points to itself, so the
    // first call stops at once.
    if (next == myBaseNodeNext) {
      myCurrentNode = 0;
      return null;
    }
    final OCValue result = readDataFromNode(myCurrentNode, driver);
    myCurrentNode = next;
    return result;
  }

  private OCValue readDataFromNode(long node, DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
      String dataPtrExpr = "((void *)(&(" + castToNodePtr(node, driver) + "->_M_prev)))";
      // The payload starts one pointer width past the _M_prev field; if _M_prev lies at 4104 with
      // 8-byte pointers, the value is read at 4112.
      long dataPtr = driver.evaluate(getThreadId(), getFrameNumber(), dataPtrExpr).intValue() + sizeof(driver, "void *", myValue.getFrame());
      return myReader.readValueFromMemory(driver, dataPtr);
  }

  private String castToNodePtr(long node, final DebuggerBackendDriver driver) {
    // The type name goes through mangleType before the cast is built.
    return "((" + mangleType(driver, "std::_List_node_base") + " *)" + node + ")";
  }

  @Nullable
  public static ValueRenderer create(OCPhysicalValue value,
                                     DebuggerBackendDriver driver, final ValueCaster caster) throws ExecutionException {
    if (value.hasStructType()) {
      String canonicalName = value.getCanonicalCPPTypeName();
      // Only struct values whose canonical name starts with ::std::list get this renderer; all
      // other values return null.
      if (canonicalName != null && canonicalName.startsWith("::std::list")) {
        return new StdListValueRenderer(value, caster);
      }
    }
    return null;
  }
}
