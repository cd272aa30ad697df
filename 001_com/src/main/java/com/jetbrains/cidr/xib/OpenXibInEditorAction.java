/*
 * Editor action that opens a XIB file as XML inside the IDE instead of in Interface Builder.
 * update and actionPerformed both call getXibFile, which turns the event's project and virtual
 * file into a PSI file and accepts it only when it is a XibFile. Being DumbAware, the action stays
 * available while indexes are being built.
 */
package com.jetbrains.cidr.xib;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.Nullable;

public class OpenXibInEditorAction extends AnAction implements DumbAware {

  /**
   * Visibility and enablement share one flag, so the action is hidden entirely, not just greyed
   * out, for anything that is not a XibFile.
   */
  @Override public void update(AnActionEvent e) {
    boolean visible = getXibFile(e) != null;
    e.getPresentation().setEnabled(visible);
    e.getPresentation().setVisible(visible);
  }

  @Nullable
  private static XibFile getXibFile(final AnActionEvent e) {
    final Project project = getEventProject(e);
    if (project == null) 
      return null;
    final VirtualFile file = e.getData(PlatformDataKeys.VIRTUAL_FILE);
    final PsiFile psiFile = file == null ? null : PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) 
      return null;
    return psiFile instanceof XibFile ? ((XibFile)psiFile) : null;
  }

  /**
   * The lookup runs again here because the selection may have changed since update ran.
   */
  @Override public void actionPerformed(final AnActionEvent e) {
    final XibFile file = getXibFile(e);
    if (file != null) {
      file.navigateInEditor();
    }
  }
}
