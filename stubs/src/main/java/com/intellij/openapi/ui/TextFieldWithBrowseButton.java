// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.ui;

public class TextFieldWithBrowseButton extends javax.swing.JPanel {
  private final javax.swing.JTextField myTextField = new javax.swing.JTextField(30);
  private final javax.swing.JButton myButton = new javax.swing.JButton("...");

  public TextFieldWithBrowseButton() {
    super(new java.awt.BorderLayout());
    add(myTextField, java.awt.BorderLayout.CENTER);
    add(myButton, java.awt.BorderLayout.EAST);
  }

  public void setEditable(boolean editable) {
    myTextField.setEditable(editable);
  }

  public void addActionListener(java.awt.event.ActionListener listener) {
    myButton.addActionListener(listener);
  }

  public void setText(String text) {
    getTextField().setText(text);
  }

  private javax.swing.JTextField myGivenTextField;

  /** A field of the caller's, with a browse button that runs the listener. */
  public TextFieldWithBrowseButton(javax.swing.JTextField field, java.awt.event.ActionListener browseListener) {
    this();
    remove(myTextField);
    myGivenTextField = field;
    add(field, java.awt.BorderLayout.CENTER);
    if (browseListener != null) addActionListener(browseListener);
  }

  public javax.swing.JTextField getTextField() {
    return myGivenTextField != null ? myGivenTextField : myTextField;
  }

  public String getText() {
    return getTextField().getText();
  }
}
