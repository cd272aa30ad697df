// Stand-in for the IDE platform's action Navigate → Method Hierarchy: it asks the provider registered
// for the file's language (<methodHierarchyProvider language=".." implementationClass=".."/>) for the
// method at the caret and shows its browser: in a window under a display, else printed as an
// indented tree (the base node marked with *).
package com.intellij.ide.hierarchy.actions;

import com.intellij.ide.hierarchy.HierarchyBrowser;
import com.intellij.ide.hierarchy.HierarchyProvider;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class BrowseMethodHierarchyAction extends AnAction {
  private static final LanguageExtension<HierarchyProvider> PROVIDERS =
    new LanguageExtension<HierarchyProvider>("com.intellij.methodHierarchyProvider");

  public void update(AnActionEvent e) {
    PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    HierarchyProvider provider = file == null ? null : PROVIDERS.forLanguage(file.getLanguage());
    e.getPresentation().setEnabled(provider != null && provider.getTarget(e.getDataContext()) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    HierarchyProvider provider = PROVIDERS.forLanguage(e.getData(LangDataKeys.PSI_FILE).getLanguage());
    PsiElement target = provider.getTarget(e.getDataContext());
    HierarchyBrowser browser = provider.createHierarchyBrowser(target);
    provider.browserActivated(browser);
    if (!GraphicsEnvironment.isHeadless()) {
      // A modal dialog here, where the platform shows the browser in the Hierarchy tool window.
      JOptionPane.showMessageDialog(null, new JScrollPane(browser.getComponent()), "Method Hierarchy", JOptionPane.PLAIN_MESSAGE);
      return;
    }
    System.out.println("Method Hierarchy:");
    JTree tree = (JTree)browser.getComponent();
    print((DefaultMutableTreeNode)tree.getModel().getRoot(), "  ");
  }

  private static void print(DefaultMutableTreeNode node, String indent) {
    Object descriptor = node.getUserObject();
    boolean base = descriptor instanceof com.intellij.ide.hierarchy.HierarchyNodeDescriptor &&
                   ((com.intellij.ide.hierarchy.HierarchyNodeDescriptor)descriptor).isBase();
    System.out.println(indent + (base ? "* " : "") + descriptor);
    for (int i = 0; i < node.getChildCount(); i++) print((DefaultMutableTreeNode)node.getChildAt(i), indent + "  ");
  }
}
