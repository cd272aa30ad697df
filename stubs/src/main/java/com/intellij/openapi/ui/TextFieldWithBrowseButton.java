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
    myTextField.setText(text);
  }

}
