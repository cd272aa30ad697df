/*
 * Toggle action that reads and writes the RENDERERS_ENABLED flag of the shared debugger settings
 * instance, so its checked state always mirrors that flag.
 */
package com.jetbrains.cidr.execution.debugger.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.execution.debugger.OCDebuggerSettings;

public class OCEnableValueRenderersAction extends ToggleAction {
  public OCEnableValueRenderersAction() {
    // The label text is taken from the message bundle key.
    super(OCBundle.message("debug.settings.enableValueRenderers.action"));
  }

  public boolean isSelected(AnActionEvent e) {
    return OCDebuggerSettings.getInstance().RENDERERS_ENABLED;
  }

  public void setSelected(AnActionEvent e, boolean state) {
    OCDebuggerSettings.getInstance().RENDERERS_ENABLED = state;
  }
}
