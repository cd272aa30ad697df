/*
 * Builds a modal dialog for choosing members and options. The constructor copies the options and
 * makes one check box per boolean option, setElements fills the list and selects every entry, and
 * showAndGetSelection lays out the panel, shows it and reads the selection back. Check boxes write
 * their state into the shared option map that getOptionSelections exposes, so callers read option
 * choices there after the dialog closes.
 */
package com.jetbrains.objc.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.Consumer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Dialog listing the members an action may work on, every one selected at first, with the action's
 * options below as check boxes. A changed option is reported to the listener, which may set other
 * members.
 */
public class OCMemberChooser {
  private final Project myProject;
  private final String myTitle;
  private final boolean myAllowEmptySelection;
  /**
   * LinkedHashMap keeps the caller's option order, which is also the order of the check boxes;
   * options that are not boolean stay in the map without a check box.
   */
  private final Map<OCOption, Object> myOptionSelections = new LinkedHashMap<OCOption, Object>();
  private final JList myList = new JList();
  private final JPanel myOptionsPanel = new JPanel();
  private Consumer<OCOption> myOptionListener;

  public OCMemberChooser(Project project, String title, boolean allowEmptySelection, Map<OCOption, Object> options) {
    myProject = project;
    myTitle = title;
    myAllowEmptySelection = allowEmptySelection;
    myOptionSelections.putAll(options);
    myList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    myOptionsPanel.setLayout(new BoxLayout(myOptionsPanel, BoxLayout.Y_AXIS));
    for (final OCOption option : options.keySet()) {
      if (!(option instanceof OCBooleanOption)) continue;
      // A box starts checked only when its value is Boolean.TRUE; null or any other value leaves
      // it unchecked.
      final JCheckBox checkBox = new JCheckBox(option.getName(), Boolean.TRUE.equals(options.get(option)));
      checkBox.addActionListener(e -> {
        myOptionSelections.put(option, checkBox.isSelected());
        // The lambda reads the listener field when the box is clicked, so a listener set after
        // construction still receives the change.
        if (myOptionListener != null) myOptionListener.consume(option);
      });
      myOptionsPanel.add(checkBox);
    }
  }

  public void setOptionListener(Consumer<OCOption> listener) {
    myOptionListener = listener;
  }

  public Map<OCOption, Object> getOptionSelections() {
    return myOptionSelections;
  }

  public void setElements(OCMemberChooserObject[] elements) {
    myList.setListData(elements);
    // Selects from the first entry to the last, so every member starts chosen.
    myList.setSelectionInterval(0, elements.length - 1);
  }

  /** The selected members, or null when the dialog was cancelled or nothing was chosen where something must be. */
  public List<OCMemberChooserObject> showAndGetSelection() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(myList), BorderLayout.CENTER);
    panel.add(myOptionsPanel, BorderLayout.SOUTH);
    DialogBuilder builder = new DialogBuilder(myProject);
    builder.setTitle(myTitle);
    builder.setCenterPanel(panel);
    builder.setPreferredFocusComponent(myList);
    // Any exit other than OK, such as cancel or closing the window, gives null with no selection
    // read.
    if (builder.showModal(true) != DialogWrapper.OK_EXIT_CODE) return null;
    List<OCMemberChooserObject> result = new ArrayList<OCMemberChooserObject>();
    for (Object each : myList.getSelectedValuesList()) result.add((OCMemberChooserObject)each);
    // With empty selection disallowed, choosing nothing also gives null, the same result as
    // cancelling.
    return result.isEmpty() && !myAllowEmptySelection ? null : result;
  }
}
