// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The libraries page of a scripting language: a table of the project's libraries of the
// language, with the files of each.
package com.intellij.ide.scriptingContext;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.scripting.ScriptingLibraryManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public abstract class LangScriptingContextConfigurable implements Configurable {
  private final Project myProject;
  private final LangScriptingContextProvider myProvider;

  protected LangScriptingContextConfigurable(Project project, LangScriptingContextProvider provider) {
    myProject = project;
    myProvider = provider;
  }

  public JComponent createComponent() {
    ScriptingLibraryManager manager = myProvider.getLibraryManager(myProject);
    DefaultTableModel model = new DefaultTableModel(new Object[]{"Library", "Files"}, 0);
    for (String name : manager.getLibraryNames()) {
      Library library = manager.getLibraryTable().getLibraryByName(name);
      List<String> files = new ArrayList<String>();
      for (OrderRootType type : new OrderRootType[]{OrderRootType.SOURCES, OrderRootType.CLASSES}) {
        for (VirtualFile file : library.getFiles(type)) files.add(file.getName());
      }
      model.addRow(new Object[]{name, String.join(", ", files)});
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
    return panel;
  }

  /**
   * Always false, and apply and reset do nothing, so this page only shows the libraries; the
   * platform's page also edits them.
   */
  public boolean isModified() {
    return false;
  }

  public void apply() {
  }

  public void reset() {
  }

  public void disposeUIResources() {
  }
}
