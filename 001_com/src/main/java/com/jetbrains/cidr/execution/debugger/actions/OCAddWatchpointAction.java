/*
 * Adds a write watchpoint on a local or member value chosen in the debugger tree, then opens its
 * editor. update shows the action only while the current session runs an OCDebugProcess and
 * enables it only if that process reports watchpoint support. isEnabled then limits it to local
 * and member values, and perform creates the watchpoint and shows the editor.
 */
package com.jetbrains.cidr.execution.debugger.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.ui.tree.actions.XDebuggerTreeActionBase;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;
import com.jetbrains.cidr.execution.debugger.OCDebugProcess;
import com.jetbrains.cidr.execution.debugger.OCWatchpointType;
import com.jetbrains.cidr.execution.debugger.OCWatchpointUtil;
import com.jetbrains.cidr.execution.debugger.backend.LLWatchpoint;
import com.jetbrains.cidr.execution.debugger.evaluation.OCLocalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.OCMemberValue;

import org.jetbrains.annotations.NotNull;

public class OCAddWatchpointAction extends XDebuggerTreeActionBase {
  @Override
  public void update(AnActionEvent e) {
    super.update(e);
    XDebuggerManager debuggerManager = XDebuggerManager.getInstance(getEventProject(e));
    XDebugSession currentSession = debuggerManager.getCurrentSession();
    // With no current session, the presentation stays as super.update left it.
    if (currentSession != null) {
      final XDebugProcess process = currentSession.getDebugProcess();
      e.getPresentation().setVisible(process instanceof OCDebugProcess);
      e.getPresentation().setEnabled(process instanceof OCDebugProcess && ((OCDebugProcess)process).watchpointSupported());
    }
  }

  @Override
  protected boolean isEnabled(final XValueNodeImpl node) {
    final XValue value = node.getValueContainer();

    // Other value kinds have no variable a watchpoint could be tied to here, so the action is
    // disabled for them.
    return value instanceof OCLocalValue 
           || value instanceof OCMemberValue;
  }

  @Override
  protected void perform(final XValueNodeImpl node, @NotNull final String nodeName, final AnActionEvent e) {
    final XValue value = node.getValueContainer();

    // Watches writes only, with the watchpoint's lifetime bound to the current stack frame.
    final XBreakpoint<OCWatchpointType.OCWatchpointProperties> watchpoint = OCWatchpointUtil.addWatchpoint(value, LLWatchpoint.AccessType.WRITE, LLWatchpoint.Lifetime.STACK_FRAME);
    // addWatchpoint may return null, in which case no editor is opened.
    if (watchpoint != null) {
      OCWatchpointUtil.showWatchpointEditor(node, watchpoint, getEventProject(e));
    }
  }
}
