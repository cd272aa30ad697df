/*
 * Walks a red-black tree in order inside the debugged process for set and map renderers;
 * subclasses only supply the value reader. doComputeChildrenCount stores the node count that
 * nextChild uses to stop, so it must run before children are pulled. The first nextChild call
 * starts at the header's _M_left node. Each later call first moves myNode to its in-order
 * successor through the parent, left and right links, then reads the value stored just past the
 * node's link fields.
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

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class StdRbTreeBasedContainerRenderer extends StdAssociativeContainerRenderer {
  /**
   * Node count stored by doComputeChildrenCount; while it is still 0, nextChild returns null at
   * once.
   */
  private int myCount;
  /**
   * Node whose value was read last; null until the first child is read.
   */
  private LLValue myNode;

  public StdRbTreeBasedContainerRenderer(OCPhysicalValue cidrPhysicalValue, ValueCaster caster) {
    super(cidrPhysicalValue, caster);
  }

  private long valueAddressFromNode(DebuggerBackendDriver driver, LLValue node) throws ExecutionException, DBCannotEvaluateException {
    // Returns the address of the node's _M_right field; nextChild adds one pointer width to reach
    // the value.
    return driver.evaluate(getThreadId(), getFrameNumber(), "(void *)(&(" + childExpression(node, "_M_right", driver) + "))").intValue();
  }

  @Override
  protected OCValue nextChild(final DebuggerBackendDriver driver) throws ExecutionException, DBCannotCollectVariablesException, DBCannotEvaluateException {
    // The walk stops by count, not by reaching the header, so myCount must be right.
    if (getCurrentIndex() == myCount) {
      return null;
    }
    if (myNode == null) {
      LLValue header = findChildRecursively(myValue.getVar(), "_M_header", driver);
      final Map<String, LLValue> children = sort(driver.getVariableChildren(header));
      myNode = children.get("_M_left");
    } else {
      increment(driver);
    }
    // With 8-byte pointers, the value is read 8 bytes past the node's _M_right field.
    long valueAddress = valueAddressFromNode(driver, myNode) + sizeof(driver, "void *", myValue.getFrame());
    return myValueReader.readValueFromMemory(driver, valueAddress);
  }

  private void increment(DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
    // When a right subtree exists, the successor is its leftmost node.
    LLValue right = right(myNode, driver);
    if(!right.isNilPointer()) {
      myNode = right;
      LLValue left = left(myNode, driver);
      while (!left.isNilPointer()) {
        myNode = left;
        left = left(myNode, driver);
      }
    }
    else {
      // With no right subtree, the walk climbs while the current node is its parent's right child.
      LLValue parent = parent(myNode, driver);
      while(myNode.getPointer().equals(right(parent, driver).getPointer())) {
        myNode = parent;
        parent = parent(parent, driver);
      }
      // If the climb passes through the header, myNode can end with parent as its right child;
      // myNode is kept then, and otherwise the parent becomes the successor.
      if(! right(myNode, driver).getPointer().equals(parent.getPointer())) {
        myNode = parent;
      }
    }
  }

  @Override
  protected int doComputeChildrenCount(@NotNull final DebuggerBackendDriver driver) throws ExecutionException, DBCannotCollectVariablesException {
    try {
      // The count is stored as a side effect; a value that cannot be parsed as a number gives 0
      // children.
      return myCount = (int)findChildRecursively(myValue.getVar(), "_M_node_count", driver).intValue();
    } catch (NumberFormatException ignore) {
      return 0;
    }
  }

  private LLValue parent(LLValue node, DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
    return driver.evaluate(getThreadId(), getFrameNumber(), childExpression(node, "_M_parent", driver));
  }

  private LLValue left(LLValue node, DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
    return driver.evaluate(getThreadId(), getFrameNumber(), childExpression(node, "_M_left", driver));
  }

  private LLValue right(LLValue node, DebuggerBackendDriver driver) throws ExecutionException, DBCannotEvaluateException {
    return driver.evaluate(getThreadId(), getFrameNumber(), childExpression(node, "_M_right", driver));
  }

  /**
   * For a node at pointer P and child _M_left, this builds ((T *)P)->_M_left, where T is the
   * mangled node base type.
   */
  private static String childExpression(LLValue node, String child, DebuggerBackendDriver driver) {
    String s = mangleType(driver, "std::_Rb_tree_node_base");
    return "((" + s + " *)" + node.getPointer() + ")->" + child;
  }
}
