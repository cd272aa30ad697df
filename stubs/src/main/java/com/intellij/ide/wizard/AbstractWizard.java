// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A dialog of steps, one shown at a time, with Previous, Next (Finish on the last step), Finish
// and Cancel. Headless, each step is printed in turn with the answers applied (HeadlessDialogs),
// and the answered button pressed: by default Next, which is Finish on the last step.
package com.intellij.ide.wizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.HeadlessDialogs;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public abstract class AbstractWizard<T extends StepAdapter> extends DialogWrapper {
  protected final List<T> mySteps = new ArrayList<T>();
  private final JPanel myContentPanel = new JPanel(new BorderLayout());
  private final JButton myPreviousButton = new JButton("Previous");
  private final JButton myNextButton = new JButton("Next");
  private final JButton myFinishButton = new JButton("Finish");
  private final JRootPane myHeadlessRootPane = new JRootPane();
  private final Disposable myDisposable = new Disposable() {
  };
  private int myCurrentStep;
  private boolean myClosed;

  public AbstractWizard(String title, Project project) {
    super(project, true);
    setTitle(title);
    myPreviousButton.addActionListener(e -> doPreviousAction());
    myNextButton.addActionListener(e -> {
      if (myCurrentStep < mySteps.size() - 1) doNextAction();
      else doOKAction();
    });
    myFinishButton.addActionListener(e -> doOKAction());
  }

  public void addStep(T step) {
    mySteps.add(step);
  }

  public int getCurrentStep() {
    return myCurrentStep;
  }

  public Disposable getDisposable() {
    return myDisposable;
  }

  protected String getHelpID() {
    return null;
  }

  protected JComponent createCenterPanel() {
    updateStep();
    return myContentPanel;
  }

  protected Action[] createActions() {
    return new Action[0];
  }

  public JButton getNextButton() {
    return myNextButton;
  }

  public JButton getFinishButton() {
    return myFinishButton;
  }

  public JRootPane getRootPane() {
    JRootPane pane = SwingUtilities.getRootPane(myContentPanel);
    return pane != null ? pane : myHeadlessRootPane;
  }

  /** Shows the current step and enables the buttons for it. */
  protected void updateStep() {
    myContentPanel.removeAll();
    if (!mySteps.isEmpty()) {
      // Unlike the platform's wizard, the step is not told it is shown (no _init call).
      JComponent component = mySteps.get(myCurrentStep).getComponent();
      if (component != null) myContentPanel.add(component, BorderLayout.CENTER);
    }
    JPanel buttons = new JPanel();
    buttons.add(myPreviousButton);
    buttons.add(myNextButton);
    buttons.add(myFinishButton);
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> doCancelAction());
    buttons.add(cancel);
    myContentPanel.add(buttons, BorderLayout.SOUTH);
    myPreviousButton.setEnabled(myCurrentStep > 0);
    myNextButton.setText(myCurrentStep < mySteps.size() - 1 ? "Next" : "Finish");
    myContentPanel.revalidate();
    myContentPanel.repaint();
  }

  protected void doPreviousAction() {
    if (myCurrentStep == 0) return;
    myCurrentStep--;
    updateStep();
  }

  protected void doNextAction() {
    if (myCurrentStep >= mySteps.size() - 1) return;
    mySteps.get(myCurrentStep)._commit(false);
    // Always the following step: the platform asks getNextStep, which subclasses may override to
    // skip steps.
    myCurrentStep++;
    updateStep();
  }

  protected void doOKAction() {
    mySteps.get(myCurrentStep)._commit(true);
    super.doOKAction();
  }

  public void close(int exitCode) {
    myClosed = true;
    super.close(exitCode);
    // as the platform's dialog: what is registered under the wizard is disposed with it
    com.intellij.openapi.util.Disposer.dispose(myDisposable);
  }

  public void show() {
    if (!GraphicsEnvironment.isHeadless()) {
      super.show();
      return;
    }
    while (!myClosed) {
      runPendingEvents();
      List<String> buttons = new ArrayList<String>();
      for (JButton each : new JButton[]{myPreviousButton, myNextButton, myFinishButton}) {
        if (each.isEnabled() && each.isVisible() && !buttons.contains(each.getText())) buttons.add(each.getText());
      }
      buttons.add("Cancel");
      String button = HeadlessDialogs.show(getTitle() + " (step " + (myCurrentStep + 1) + " of " + mySteps.size() + ")",
                                           mySteps.get(myCurrentStep).getComponent(), buttons);
      String pressed = HeadlessDialogs.getAnswer("Button") == null ? myNextButton.getText() : button;
      int step = myCurrentStep;
      if (pressed.equals(myNextButton.getText())) myNextButton.doClick();
      else if (pressed.equals("Previous")) doPreviousAction();
      else if (pressed.equals("Finish")) doOKAction();
      else doCancelAction();
      // A step that does not move on (a refused value) is not shown again.
      if (!myClosed && step == myCurrentStep) doCancelAction();
    }
  }

  /** As a shown modal dialog does, runs what waits on the event queue (a step's deferred updates). */
  private static void runPendingEvents() {
    if (!SwingUtilities.isEventDispatchThread()) return;
    java.awt.SecondaryLoop loop = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    SwingUtilities.invokeLater(loop::exit);
    loop.enter();
  }
}
