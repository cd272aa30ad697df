// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A modal Swing dialog with the subclass's center panel and OK / Cancel buttons.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  private final JDialog myDialog = GraphicsEnvironment.isHeadless() ? null : new JDialog();
  private int myExitCode = CANCEL_EXIT_CODE;

  /**
   * Both arguments are ignored, so the dialog gets no parent window; the platform's class uses the
   * project to place the dialog over that project's frame.
   */
  protected DialogWrapper(Project project, boolean canBeParent) {
    if (myDialog != null) myDialog.setModal(true);
  }

  protected abstract JComponent createCenterPanel();

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  protected void init() {
    if (myDialog == null) {
      myCenterPanel = createCenterPanel();
      return;
    }
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton ok = null;
    for (Action action : createActions()) {
      JButton button = new JButton(action);
      if (ok == null) ok = button;
      buttons.add(button);
    }
    myDialog.getContentPane().setLayout(new BorderLayout());
    JComponent center = createCenterPanel();
    if (center != null) myDialog.getContentPane().add(center, BorderLayout.CENTER);
    myDialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    myDialog.getRootPane().setDefaultButton(ok);
    myDialog.pack();
  }

  public void setTitle(String title) {
    myTitle = title;
    if (myDialog != null) myDialog.setTitle(title);
  }

  public void setResizable(boolean resizable) {
    if (myDialog != null) myDialog.setResizable(resizable);
  }

  public void setModal(boolean modal) {
    if (myDialog != null) myDialog.setModal(modal);
  }

  /** Headless, none: a message over the dialog is printed as other messages are. */
  public Container getContentPane() {
    return myDialog == null ? null : myDialog.getContentPane();
  }

  /**
   * This closes with OK even when the OK action is disabled, while the platform's doOKAction
   * closes only if getOKAction() is enabled.
   */
  protected void doOKAction() {
    close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    if (myDialog != null) myDialog.dispose();
  }

  public void show() {
    if (myDialog == null) {
      showHeadless();
      return;
    }
    myDialog.setLocationRelativeTo(null);
    JComponent focused = getPreferredFocusedComponent();
    if (focused != null) focused.requestFocusInWindow();
    myDialog.setVisible(true);
  }

  public int getExitCode() {
    return myExitCode;
  }

  private String myTitle;
  private JComponent myCenterPanel;
  private String myCancelButtonText = "Cancel";
  private final Action myOKAction = new DialogWrapperAction("OK") {
    protected void doAction(ActionEvent e) {
      doOKAction();
    }
  };

  protected DialogWrapper(boolean canBeParent) {
    this(null, canBeParent);
  }

  public void setCancelButtonText(String text) {
    myCancelButtonText = text;
  }

  public Action getOKAction() {
    return myOKAction;
  }

  protected Action[] createActions() {
    return new Action[]{getOKAction(), new DialogWrapperAction(myCancelButtonText) {
      protected void doAction(ActionEvent e) {
        doCancelAction();
      }
    }};
  }

  /** Headless: the dialog printed as text, its answers applied and the answered button (default: the first) pressed. */
  private void showHeadless() {
    Action[] actions = createActions();
    List<String> names = new ArrayList<String>();
    for (Action action : actions) names.add((String)action.getValue(Action.NAME));
    String button = HeadlessDialogs.show(myTitle, myCenterPanel, names);
    for (Action action : actions) {
      if (action.getValue(Action.NAME).equals(button)) action.actionPerformed(null);
    }
  }

  /** A button of the dialog. */
  protected abstract class DialogWrapperAction extends AbstractAction {
    protected DialogWrapperAction(String name) {
      super(name);
    }

    public void actionPerformed(ActionEvent e) {
      doAction(e);
    }

    protected abstract void doAction(ActionEvent e);
  }

  public String getTitle() {
    return myTitle;
  }
}
