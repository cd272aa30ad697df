// Stand-in for the IDE platform's action Refactor → Rename: the first rename handler the
// descriptor registers (<renameHandler implementation/>) that takes the data context, else the
// platform's own rename of a named element.
package com.intellij.refactoring.actions;

import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.intellij.refactoring.rename.RenameHandler;

import org.w3c.dom.Element;

public class RenameElementAction extends AnAction {
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(findHandler(e.getDataContext()) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    DataContext context = e.getDataContext();
    findHandler(context).invoke(e.getData(PlatformDataKeys.PROJECT), e.getData(PlatformDataKeys.EDITOR), e.getData(LangDataKeys.PSI_FILE), context);
  }

  private static RenameHandler findHandler(DataContext context) {
    // The first available handler is taken; the platform asks the user when several are available.
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.renameHandler")) {
      RenameHandler handler = (RenameHandler)PluginDescriptor.instantiate(each.getAttribute("implementation"));
      if (handler.isAvailableOnDataContext(context)) return handler;
    }
    PsiElementRenameHandler handler = new PsiElementRenameHandler();
    return handler.isAvailableOnDataContext(context) ? handler : null;
  }
}
