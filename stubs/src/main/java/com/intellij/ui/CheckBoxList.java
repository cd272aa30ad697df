// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A list of check boxes; each row shows its box's state ([x], [ ], [-] for don't care) and text.
package com.intellij.ui;

import com.intellij.ui.components.JBList;
import com.intellij.util.ui.ThreeStateCheckBox;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class CheckBoxList extends JBList {
  /**
   * Clicks and the space bar toggle nothing here, unlike the platform's list; rows are only text
   * marks.
   */
  public CheckBoxList() {
    setCellRenderer((list, value, index, selected, focused) -> {
      JCheckBox box = (JCheckBox)value;
      boolean dontCare = box instanceof ThreeStateCheckBox && ((ThreeStateCheckBox)box).getState() == ThreeStateCheckBox.State.DONT_CARE;
      return new JLabel((dontCare ? "[-] " : box.isSelected() ? "[x] " : "[ ] ") + box.getText());
    });
  }
}
