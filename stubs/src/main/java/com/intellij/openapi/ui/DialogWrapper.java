// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A modal Swing dialog with the subclass's center panel and OK / Cancel buttons.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  private final JDialog myDialog = new JDialog();
  private int myExitCode = CANCEL_EXIT_CODE;

  protected DialogWrapper(Project project, boolean canBeParent) {
    myDialog.setModal(true);
  }

  protected abstract JComponent createCenterPanel();

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  protected void init() {
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(e -> doOKAction());
    cancel.addActionListener(e -> doCancelAction());
    buttons.add(ok);
    buttons.add(cancel);
    myDialog.getContentPane().setLayout(new BorderLayout());
    JComponent center = createCenterPanel();
    if (center != null) myDialog.getContentPane().add(center, BorderLayout.CENTER);
    myDialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    myDialog.getRootPane().setDefaultButton(ok);
    myDialog.pack();
  }

  public void setTitle(String title) {
    myDialog.setTitle(title);
  }

  public void setResizable(boolean resizable) {
    myDialog.setResizable(resizable);
  }

  public void setModal(boolean modal) {
    myDialog.setModal(modal);
  }

  public Container getContentPane() {
    return myDialog.getContentPane();
  }

  protected void doOKAction() {
    close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    myDialog.dispose();
  }

  public void show() {
    myDialog.setLocationRelativeTo(null);
    JComponent focused = getPreferredFocusedComponent();
    if (focused != null) focused.requestFocusInWindow();
    myDialog.setVisible(true);
  }

  public int getExitCode() {
    return myExitCode;
  }
}
