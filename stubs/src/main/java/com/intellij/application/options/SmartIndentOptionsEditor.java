// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The indent part of a code-style page as a Swing panel: a row per option (label and field, or
// a check box); reset shows the settings, apply stores what the fields hold.
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SmartIndentOptionsEditor extends IndentOptionsEditor {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private int myRow;
  private JTextField myIndentField;
  private JTextField myContinuationIndentField;
  private JLabel myIndentLabel;
  private JLabel myContinuationIndentLabel;

  public JPanel createPanel() {
    addComponents();
    return myPanel;
  }

  /**
   * Only the indent and continuation indent rows are built here. The platform's editor also adds
   * rows such as tab size and the tab-character and smart-tab check boxes.
   */
  protected void addComponents() {
    myIndentField = createIndentTextField();
    myIndentLabel = new JLabel("Indent:");
    add(myIndentLabel, myIndentField);
    myContinuationIndentField = createIndentTextField();
    myContinuationIndentLabel = new JLabel("Continuation indent:");
    add(myContinuationIndentLabel, myContinuationIndentField);
  }

  protected JTextField createIndentTextField() {
    return new JTextField(4);
  }

  protected void add(JComponent label, JComponent field) {
    myPanel.add(label, new GridBagConstraints(0, myRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 8), 0, 0));
    myPanel.add(field, new GridBagConstraints(1, myRow++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
  }

  protected void add(JComponent component, boolean shiftRight) {
    myPanel.add(component, new GridBagConstraints(0, myRow++, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                  new Insets(2, shiftRight ? 16 : 0, 2, 0), 0, 0));
  }

  /** The number the field holds, at least the minimum; the default when it holds none. */
  protected static int getFieldValue(JTextField field, int minValue, int defValue) {
    try {
      return Math.max(minValue, Integer.parseInt(field.getText().trim()));
    }
    catch (NumberFormatException e) {
      return defValue;
    }
  }

  protected static boolean isFieldModified(JTextField field, int value) {
    return getFieldValue(field, Integer.MIN_VALUE, value) != value;
  }

  protected static boolean isFieldModified(JCheckBox checkBox, boolean value) {
    return checkBox.isSelected() != value;
  }

  public void setEnabled(boolean enabled) {
    myIndentField.setEnabled(enabled);
    myIndentLabel.setEnabled(enabled);
    myContinuationIndentField.setEnabled(enabled);
    myContinuationIndentLabel.setEnabled(enabled);
  }

  /**
   * Only these two sizes are read and written in this stub. The platform's reset, apply and
   * isModified also cover its other indent options.
   */
  public void reset(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    myIndentField.setText(String.valueOf(options.INDENT_SIZE));
    myContinuationIndentField.setText(String.valueOf(options.CONTINUATION_INDENT_SIZE));
  }

  public void apply(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    options.INDENT_SIZE = getFieldValue(myIndentField, 1, options.INDENT_SIZE);
    options.CONTINUATION_INDENT_SIZE = getFieldValue(myContinuationIndentField, 0, options.CONTINUATION_INDENT_SIZE);
  }

  public boolean isModified(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    return isFieldModified(myIndentField, options.INDENT_SIZE) || isFieldModified(myContinuationIndentField, options.CONTINUATION_INDENT_SIZE);
  }
}
