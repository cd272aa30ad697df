// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Chooses a class by its name: the classes the subclass finds for the name typed into the "Name"
// field (those the filter accepts) are listed, and the selected one (else the first) is chosen.
// Headless, the dialog is printed and the field takes the launcher's "Name=" answer. The project
// tree of the platform's dialog is not here: its nodes map to classes through
// getSelectedFromTreeUserObject.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTreeClassChooserDialog<T extends PsiNamedElement> extends DialogWrapper implements TreeChooser<T> {
  private final Project myProject;
  private final GlobalSearchScope myScope;
  private final TreeChooser.Filter<T> myFilter;
  private final JTextField myName = new JTextField();
  private final DefaultListModel<T> myClasses = new DefaultListModel<T>();
  private final JList<T> myList = new JList<T>(myClasses);
  private T mySelected;

  public AbstractTreeClassChooserDialog(String title, Project project, GlobalSearchScope scope, @NotNull Class<T> elementClass,
                                        @Nullable TreeChooser.Filter<T> classFilter, @Nullable T initialClass) {
    super(project, true);
    myProject = project;
    myScope = scope;
    myFilter = classFilter;
    mySelected = initialClass;
    setTitle(title);
    if (initialClass != null && initialClass.getName() != null) myName.setText(initialClass.getName());
  }

  public Project getProject() {
    return myProject;
  }

  /** The class a node of the project tree stands for, or null. */
  @Nullable
  protected abstract T getSelectedFromTreeUserObject(DefaultMutableTreeNode node);

  /** The classes of the name in the scope; the pattern is what was typed. */
  @NotNull
  protected abstract List<T> getClassesByName(String name, boolean checkBoxState, String pattern, GlobalSearchScope searchScope);

  protected JComponent createCenterPanel() {
    JLabel label = new JLabel("Name:");
    label.setLabelFor(myName);
    myName.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        update();
      }

      public void removeUpdate(DocumentEvent e) {
        update();
      }

      public void changedUpdate(DocumentEvent e) {
        update();
      }
    });
    update();
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(label, BorderLayout.WEST);
    panel.add(myName, BorderLayout.CENTER);
    panel.add(new JScrollPane(myList), BorderLayout.SOUTH);
    return panel;
  }

  private void update() {
    myClasses.clear();
    String name = myName.getText().trim();
    if (name.isEmpty()) return;
    List<T> found = new ArrayList<T>();
    for (T each : getClassesByName(name, false, name, myScope)) {
      if (myFilter == null || myFilter.isAccepted(each)) found.add(each);
    }
    for (T each : found) myClasses.addElement(each);
    if (!found.isEmpty()) myList.setSelectedIndex(0);
  }

  public void showDialog() {
    init();
    show();
    if (getExitCode() != OK_EXIT_CODE) {
      mySelected = null;
      return;
    }
    mySelected = myList.getSelectedValue();
  }

  public T getSelected() {
    return mySelected;
  }
}
