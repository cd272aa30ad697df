/*
 * Swing panel for editing the When setting (Thrown or Caught) of an exception breakpoint.
 * $$$setupUI$$$ builds the layout, and the constructor then adds one radio button per When
 * constant to a button group, tagging each button with its constant through a "value" client
 * property. loadFrom selects the button whose tag matches the breakpoint's value, and saveTo
 * writes the selected button's tag back; both do nothing when the breakpoint has no properties.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.ui.XBreakpointCustomPropertiesPanel;
import com.jetbrains.cidr.execution.debugger.OCExceptionBreakpointType.Properties;
import com.jetbrains.cidr.execution.debugger.OCExceptionBreakpointType.Properties.When;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCExceptionBreakpointPropertiesPanel extends XBreakpointCustomPropertiesPanel<XBreakpoint<Properties>> {
  private JPanel myPanel;
  /**
   * Container for the radio buttons; created by $$$setupUI$$$ and filled by the constructor.
   */
  private JPanel myWhenPanel;

  /**
   * Keeps at most one When button selected.
   */
  private ButtonGroup myWhenGroup;

  public OCExceptionBreakpointPropertiesPanel() {
    // Must run before the loop below, since myWhenPanel is null until the layout is built.
    $$$setupUI$$$();
    myWhenGroup = new ButtonGroup();
    for (When each : When.values()) {
      // The button label is the enum's display string, such as "Thrown".
      final JRadioButton b = new JRadioButton(each.toString());
      // The client property links each button to its constant, so no separate map is needed.
      setValue(b, each);
      myWhenGroup.add(b);
      myWhenPanel.add(b);
    }
  }

  @NotNull
  public JComponent getComponent() {
    return myPanel;
  }

  /**
   * Returns null when no button is selected; saveTo then passes null to setWhen, which ignores it
   * and keeps the old value.
   */
  private static AbstractButton getSelectedButton(final ButtonGroup group) {
    Enumeration<AbstractButton> e = group.getElements();
    while (e.hasMoreElements()) {
      AbstractButton each = e.nextElement();
      if (each.isSelected()) return each;
    }
    return null;
  }


  private static AbstractButton findButton(@NotNull final ButtonGroup group, @Nullable final Object value) {
    final Enumeration<AbstractButton> e = group.getElements();
    while (e.hasMoreElements()) {
      final AbstractButton each = e.nextElement();
      // Identity comparison is enough, since the tags are enum constants.
      if (getValue(each) == value) return each;
    }
    return null;
  }

  private static void setValue(final JRadioButton b, final Object each) {
    b.putClientProperty("value", each);
  }

  private static Object getValue(final AbstractButton each) {
    return each.getClientProperty("value");
  }

  public void saveTo(@NotNull final XBreakpoint<Properties> breakpoint) {
    final Properties properties = breakpoint.getProperties();
    if (properties == null) return;
    // For example, with "Caught" selected the tag is When.CAUGHT, which becomes the breakpoint's
    // When value.
    properties.setWhen((When)getValue(getSelectedButton(myWhenGroup)));
  }

  public void loadFrom(@NotNull final XBreakpoint<Properties> breakpoint) {
    final Properties properties = breakpoint.getProperties();
    if (properties == null) return;
    // Every When constant has a button, so any non-null value finds one to select.
    myWhenGroup.setSelected(findButton(myWhenGroup, properties.getWhen()).getModel(), true);
  }

  /**
   * Builds the panel layout.
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myPanel = new JPanel();
    // A 2x2 grid: row 0 holds the label and a nested panel; row 1 is a vertical spacer across both
    // columns that takes the extra height.
    myPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1));
    final Spacer spacer1 = new Spacer();
    myPanel.add(spacer1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JLabel label1 = new JLabel();
    label1.setText("When exception is:");
    myPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel panel1 = new JPanel();
    // A nested one-row grid holding the radio-button flow panel and a horizontal spacer that takes
    // the extra width.
    panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
    myPanel.add(panel1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myWhenPanel = new JPanel();
    myWhenPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    panel1.add(myWhenPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final Spacer spacer2 = new Spacer();
    panel1.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
  }

  /** @noinspection ALL */
  public JComponent $$$getRootComponent$$$() { return myPanel; }
}
