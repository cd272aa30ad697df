// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Edit | Delete: deletes the selection through the delete provider of the context
// (PlatformDataKeys.DELETE_ELEMENT_PROVIDER).
package com.intellij.ide.actions;

import com.intellij.ide.DeleteProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;

public class DeleteAction extends AnAction {
  public void update(AnActionEvent e) {
    DeleteProvider provider = e.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER);
    e.getPresentation().setEnabled(provider != null && provider.canDeleteElement(e.getDataContext()));
  }

  public void actionPerformed(AnActionEvent e) {
    DeleteProvider provider = e.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER);
    if (provider != null) provider.deleteElement(e.getDataContext());
  }
}
