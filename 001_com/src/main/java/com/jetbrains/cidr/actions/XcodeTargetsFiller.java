/*
 * Builds the "Targets" checkbox list of a form, keeps it in step with a group combo, and later
 * reads back targets by checkbox state. The list is tagged with the TARGETS_LIST client property,
 * which is how gatherTargets finds it again inside a container. Each row is a ThreeStateCheckBox
 * that carries its PBXTarget under VALUE_KEY.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ui.CheckBoxList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.Function;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.jetbrains.cidr.xcode.model.PBXAggregateTarget;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXLegacyTarget;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JViewport;
import javax.swing.ListModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeTargetsFiller {
  public static final String TARGET_CHECKBOX = "TARGET_CHECKBOX";
  /**
   * Client-property key under which each checkbox keeps its PBXTarget; gatherTargets and
   * refillTargets both read it.
   */
  private static final String VALUE_KEY = "___TARGET___";

  private XcodeTargetsFiller() { }
  
  public static void createTargetsSection(final PBXProjectFile projectFile,
                                          @NotNull final XcodeGroupCombo comboBox, @NotNull final FormBuilder builder,
                                          @Nullable final Function<PBXTarget, ThreeStateCheckBox.State> selection,
                                          final boolean selectIfEmpty) {
    final CheckBoxList checkBoxList = new CheckBoxList();
    checkBoxList.getEmptyText().setText("No suitable targets");
    // This tag is the only thing gatherTargets relies on to find the list.
    checkBoxList.putClientProperty("TARGETS_LIST", Boolean.TRUE);
    checkBoxList.setBorder(null);
    final JBScrollPane scrollPane = new JBScrollPane(checkBoxList, JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    builder.addLabeledComponent("Targets", scrollPane);
    // Refills on every combo change with the targets of the chosen group's project file (the root
    // row has no group: the given one). refillTargets returns early while the list already holds
    // targets of that file.
    comboBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        final PBXGroup group = comboBox.getSelectedGroup();
        refillTargets(group != null ? group.getFile() : projectFile, checkBoxList, selection, selectIfEmpty);
      }
    });
    
    // Initial fill for the given file, before any combo change has happened.
    refillTargets(projectFile, checkBoxList, selection, selectIfEmpty);
  }

  @NotNull
  public static List<PBXTarget> gatherTargets(final Container c, final ThreeStateCheckBox.State state) {
    final List<PBXTarget> result = new ArrayList<PBXTarget>();
    boolean found = false;
    for (Component component : c.getComponents()) {
      if (component instanceof JBScrollPane) {
        final JViewport viewport = ((JBScrollPane)component).getViewport();
        if (viewport == null) continue;
        if (viewport.getComponentCount() != 1) continue;
        
        final Component component1 = viewport.getComponent(0);
        if (component1 instanceof CheckBoxList) {
          final CheckBoxList checkBoxList = (CheckBoxList)component1;
          final Object clientProperty = checkBoxList.getClientProperty("TARGETS_LIST");
          if (clientProperty == Boolean.TRUE) {
            found = true;
            final ListModel model = checkBoxList.getModel();
            for (int i = 0; i < model.getSize(); i++) {
              final Object elementAt = model.getElementAt(i);
              // Requires an exact state match, so asking for SELECTED skips boxes in any other
              // state.
              if (elementAt instanceof ThreeStateCheckBox && ((ThreeStateCheckBox)elementAt).getState() == state) {
                final Object value = ((JCheckBox) elementAt).getClientProperty(VALUE_KEY);
                if (value instanceof PBXTarget) {
                  result.add((PBXTarget) value);
                }
              }
            }
            // Stops after the first tagged list, so a second targets section in the same container
            // is ignored.
            break;
          }
        }
      }
    }
    assert found : "Targets list was not found!";
    return result;
  }
  
  public static void refillTargets(final PBXProjectFile projectFile, final CheckBoxList list,
                                   @Nullable final Function<PBXTarget, ThreeStateCheckBox.State> selection,
                                   final boolean selectIfEmpty) {
    final List<PBXTarget> targets = projectFile.getProjectObject().getTargets(null);
    final ListModel oldModel = list.getModel();
    // Skips the refill when the first row already belongs to this project file, which keeps the
    // user's ticks. An empty list never matches, so it is rebuilt on every call.
    if (oldModel.getSize() > 0) {
      final JCheckBox checkBox = (JCheckBox) oldModel.getElementAt(0);
      final Object oldTarget = checkBox.getClientProperty(VALUE_KEY);
      if (oldTarget instanceof PBXTarget) {
        if (((PBXTarget) oldTarget).getFile() == projectFile) {
          // the same
          return;
        }
      }
    }
    
    list.removeAll();

    final DefaultListModel model = new DefaultListModel();
    boolean selected = false;
    for (PBXTarget target : targets) {
      // Aggregate and legacy targets get no checkbox, which can leave the list empty and show "No
      // suitable targets".
      if ((target instanceof PBXAggregateTarget) || (target instanceof PBXLegacyTarget)) {
        continue;
      }
      final ThreeStateCheckBox checkBox = new ThreeStateCheckBox(target.getName());
      checkBox.putClientProperty(TARGET_CHECKBOX, Boolean.TRUE);
      checkBox.putClientProperty(VALUE_KEY, target);
      // Without a selection function every box starts NOT_SELECTED.
      checkBox.setState(selection != null ? selection.fun(target) : ThreeStateCheckBox.State.NOT_SELECTED);
      selected |= checkBox.isSelected();
      model.addElement(checkBox);
    }
    // With selectIfEmpty, if no box ended up selected the first one is ticked; for example, three
    // targets all NOT_SELECTED leave only the first checked.
    if (! selected && model.getSize() > 0 && selectIfEmpty) {
      ((JCheckBox) model.getElementAt(0)).setSelected(true);
    }
    // The new model replaces the old one only after it is fully built.
    list.setModel(model);
  }
}
