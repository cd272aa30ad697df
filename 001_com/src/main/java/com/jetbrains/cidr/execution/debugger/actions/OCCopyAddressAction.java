/*
 * Copies the address held by a pointer variable in the debugger tree to the system clipboard.
 * isEnabled allows only physical values whose variable is a pointer, and perform relies on that
 * check when it casts.
 */
package com.jetbrains.cidr.execution.debugger.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.ui.tree.actions.XDebuggerTreeActionBase;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import com.jetbrains.cidr.execution.debugger.evaluation.OCPhysicalValue;

import java.awt.datatransfer.StringSelection;

import org.jetbrains.annotations.NotNull;

public class OCCopyAddressAction extends XDebuggerTreeActionBase {
  @Override
  protected boolean isEnabled(final XValueNodeImpl node) {
    if (!super.isEnabled(node)) {
      return false;
    }
    final XValue value = node.getValueContainer();
    if (!(value instanceof OCPhysicalValue)) {
      return false;
    }
    return ((OCPhysicalValue)value).getVar().isPointer();
  }

  @Override
  protected void perform(final XValueNodeImpl node, @NotNull final String nodeName, final AnActionEvent e) {
    // The cast holds because isEnabled admitted only OCPhysicalValue nodes.
    final OCPhysicalValue value = (OCPhysicalValue)node.getValueContainer();
    CopyPasteManager.getInstance().setContents(new StringSelection(value.getVar().getPointer()));
  }
}
