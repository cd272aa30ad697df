/*
 * Adds four numeric indent fields and one checkbox for member indentation of 'namespace',
 * '@interface'/'@protocol' and '@implementation' blocks and for class visibility keywords to the
 * platform's smart indent panel, keeping their values in OCCodeStyleSettings. addComponents
 * creates the controls after the inherited ones, so it has to run before setEnabled, reset, apply
 * or isModified touch the fields. reset copies the stored values into the controls, apply writes
 * the edited values back, and isModified compares the two. Every method handles the inherited
 * indent options through super first and then the added ones.
 */
package com.jetbrains.cidr.settings;

import com.intellij.application.options.SmartIndentOptionsEditor;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class OCIndentOptionsEditor extends SmartIndentOptionsEditor {
  private JTextField myNamespaceIndentField;
  private JLabel myNamespaceIndentLabel;
  private JTextField myInterfaceIndentField;
  private JLabel myInterfaceIndentLabel;
  private JCheckBox myInterfaceIndentExceptIVarsCheckBox;
  private JTextField myImplementationIndentField;
  private JLabel myImplementationIndentLabel;
  private JTextField myVisibilityKeywordsIndentField;
  private JLabel myVisibilityKeywordsIndentLabel;

  /**
   * Fetches the custom settings object held by the given CodeStyleSettings, keyed by class, so
   * that reset, apply and isModified all read and write the same settings entry.
   */
  private static OCCodeStyleSettings getOCSettings(final CodeStyleSettings settings) {
    return settings.getCustomSettings(OCCodeStyleSettings.class);
  }

  @Override
  protected void addComponents() {
    // The inherited rows are added first, so the added rows follow the standard indent controls.
    super.addComponents();

    myNamespaceIndentField = createIndentTextField();
    myNamespaceIndentLabel = new JLabel("Indent members of 'namespace':");
    // Linking the label to its field ties the label's mnemonic and accessible name to the text
    // field.
    myNamespaceIndentLabel.setLabelFor(myNamespaceIndentField);
    add(myNamespaceIndentLabel, myNamespaceIndentField);

    myInterfaceIndentField = createIndentTextField();
    myInterfaceIndentLabel = new JLabel("Indent members of '@interface' and '@protocol':");
    myInterfaceIndentLabel.setLabelFor(myInterfaceIndentField);
    add(myInterfaceIndentLabel, myInterfaceIndentField);

    // Added straight after the interface field because it only qualifies that indent.
    myInterfaceIndentExceptIVarsCheckBox = new JCheckBox("Except instance variables list");
    add(myInterfaceIndentExceptIVarsCheckBox, true);

    myImplementationIndentField = createIndentTextField();
    myImplementationIndentLabel = new JLabel("Indent members of '@implementation':");
    myImplementationIndentLabel.setLabelFor(myImplementationIndentField);
    add(myImplementationIndentLabel, myImplementationIndentField);

    myVisibilityKeywordsIndentField = createIndentTextField();
    myVisibilityKeywordsIndentLabel = new JLabel("Indent visibility keywords in classes:");
    myVisibilityKeywordsIndentLabel.setLabelFor(myVisibilityKeywordsIndentField);
    add(myVisibilityKeywordsIndentLabel, myVisibilityKeywordsIndentField);
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Each label is toggled with its field so that a disabled row greys out as a whole.
    super.setEnabled(enabled);
    myNamespaceIndentField.setEnabled(enabled);
    myNamespaceIndentLabel.setEnabled(enabled);
    myInterfaceIndentField.setEnabled(enabled);
    myInterfaceIndentLabel.setEnabled(enabled);
    myInterfaceIndentExceptIVarsCheckBox.setEnabled(enabled);
    myImplementationIndentField.setEnabled(enabled);
    myImplementationIndentLabel.setEnabled(enabled);
    myVisibilityKeywordsIndentField.setEnabled(enabled);
    myVisibilityKeywordsIndentLabel.setEnabled(enabled);
  }

  @Override
  public void reset(@NotNull CodeStyleSettings settings, @NotNull CommonCodeStyleSettings.IndentOptions options) {
    super.reset(settings, options);

    OCCodeStyleSettings ocSettings = getOCSettings(settings);
    // Integers are shown as decimal text; for example, a stored value of 4 appears as "4".
    myNamespaceIndentField.setText(String.valueOf(ocSettings.INDENT_NAMESPACE_MEMBERS));
    myInterfaceIndentField.setText(String.valueOf(ocSettings.INDENT_INTERFACE_MEMBERS));
    myInterfaceIndentExceptIVarsCheckBox.setSelected(ocSettings.INDENT_INTERFACE_MEMBERS_EXCEPT_IVARS_BLOCK);
    myImplementationIndentField.setText(String.valueOf(ocSettings.INDENT_IMPLEMENTATION_MEMBERS));
    myVisibilityKeywordsIndentField.setText(String.valueOf(ocSettings.INDENT_VISIBILITY_KEYWORDS));
  }

  @Override
  public void apply(final CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    super.apply(settings, options);

    OCCodeStyleSettings ocSettings = getOCSettings(settings);
    // The text is parsed with 0 as the minimum, and the current stored value is passed as the
    // fallback for text that cannot be used, so a bad entry leaves the setting unchanged.
    ocSettings.INDENT_NAMESPACE_MEMBERS = getFieldValue(myNamespaceIndentField, 0, ocSettings.INDENT_NAMESPACE_MEMBERS);
    ocSettings.INDENT_INTERFACE_MEMBERS = getFieldValue(myInterfaceIndentField, 0, ocSettings.INDENT_INTERFACE_MEMBERS);
    // The checkbox state is copied directly, with no parsing or fallback.
    ocSettings.INDENT_INTERFACE_MEMBERS_EXCEPT_IVARS_BLOCK = myInterfaceIndentExceptIVarsCheckBox.isSelected();
    ocSettings.INDENT_IMPLEMENTATION_MEMBERS = getFieldValue(myImplementationIndentField, 0, ocSettings.INDENT_IMPLEMENTATION_MEMBERS);
    ocSettings.INDENT_VISIBILITY_KEYWORDS = getFieldValue(myVisibilityKeywordsIndentField, 0, ocSettings.INDENT_VISIBILITY_KEYWORDS);
  }

  @Override
  public boolean isModified(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    // A change in any inherited option is enough, so the added controls are checked only when the
    // base options all match.
    if (super.isModified(settings, options)) {
      return true;
    }

    OCCodeStyleSettings ocSettings = getOCSettings(settings);
    // The chain stops at the first control whose content differs from its stored value; the
    // checkbox overload compares its selection with the boolean setting.
    return isFieldModified(myNamespaceIndentField, ocSettings.INDENT_NAMESPACE_MEMBERS)
           || isFieldModified(myInterfaceIndentField, ocSettings.INDENT_INTERFACE_MEMBERS)
           || isFieldModified(myInterfaceIndentExceptIVarsCheckBox, ocSettings.INDENT_INTERFACE_MEMBERS_EXCEPT_IVARS_BLOCK)
           || isFieldModified(myImplementationIndentField, ocSettings.INDENT_IMPLEMENTATION_MEMBERS)
           || isFieldModified(myVisibilityKeywordsIndentField, ocSettings.INDENT_VISIBILITY_KEYWORDS);
  }
}
