// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A dialog choosing members: a list of the members ("Members"), each shown with its parent node;
// the selected ones are the result.
package com.intellij.ide.util;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBList;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class MemberChooser<T extends ClassMember> extends DialogWrapper {
  private final T[] myElements;
  private final JBList myList = new JBList();

  /**
   * allowEmptySelection and optionControls are ignored here; the platform's dialog shows the
   * option controls and, unless empty selection is allowed, disables OK with nothing selected.
   */
  public MemberChooser(T[] elements, boolean allowEmptySelection, boolean allowMultiSelection, Project project, JComponent[] optionControls) {
    super(project, true);
    myElements = elements;
    DefaultListModel model = new DefaultListModel();
    for (T element : elements) {
      model.addElement(element.getText());
    }
    myList.setModel(model);
    myList.setCellRenderer((list, value, index, selected, focused) -> new JLabel(
      value + (myElements[index].getParentNodeDelegate() == null ? "" : "  (" + myElements[index].getParentNodeDelegate().getText() + ")")));
    myList.setSelectionMode(allowMultiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
    init();
  }

  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JLabel label = new JLabel("Members");
    label.setLabelFor(myList);
    panel.add(label, BorderLayout.NORTH);
    panel.add(new JScrollPane(myList), BorderLayout.CENTER);
    return panel;
  }

  public List<T> getSelectedElements() {
    List<T> result = new ArrayList<T>();
    for (int index : myList.getSelectedIndices()) result.add(myElements[index]);
    return result;
  }
}
