// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A labelled text field with an optional browse button, as a Swing panel.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FieldPanel extends JPanel {
  private final JTextField myTextField = new JTextField();

  /**
   * documentListener never runs here; the platform runs it on each text change.
   */
  public FieldPanel(String labelText, String viewerDialogTitle, ActionListener browseButtonActionListener, Runnable documentListener) {
    super(new BorderLayout());
    if (labelText != null) add(new JLabel(labelText), BorderLayout.NORTH);
    add(myTextField, BorderLayout.CENTER);
    if (browseButtonActionListener != null) {
      JButton button = new JButton("...");
      button.addActionListener(browseButtonActionListener);
      add(button, BorderLayout.EAST);
    }
  }

  public JTextField getTextField() {
    return myTextField;
  }

  public void setText(String text) {
    myTextField.setText(text);
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    myTextField.setEnabled(enabled);
  }
}
