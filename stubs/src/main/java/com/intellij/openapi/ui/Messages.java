// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import com.intellij.util.PairFunction;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Each dialog here is a plain JOptionPane rather than the platform's own message dialog. Headless,
 * most methods print through HeadlessDialogs and return the command-line answer, and in some
 * methods a test dialog, where one is set, answers before either.
 */
public class Messages {
  public static final int YES = 0;
  public static final int NO = 1;

  /**
   * These icons are Swing's option-pane icons, not the platform's own.
   */
  public static Icon getErrorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }

  public static int showYesNoDialog(String message, String title, Icon icon) {
    if (ourTestDialog != null) return ourTestDialog.show(message);
    if (java.awt.GraphicsEnvironment.isHeadless()) return showYesNoDialog((Project)null, message, title, icon);
    int option = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    return option == JOptionPane.YES_OPTION ? YES : NO;
  }

  public static final int OK = 0;
  public static final int CANCEL = 2;

  public static Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  public static void showErrorDialog(Project project, String message, String title) {
    if (ourTestDialog != null) {
      ourTestDialog.show(title + ": " + message);
      return;
    }
    if (java.awt.GraphicsEnvironment.isHeadless()) { HeadlessDialogs.ask(title, message); return; }
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
  }

  public static void showWarningDialog(String message, String title) {
    if (java.awt.GraphicsEnvironment.isHeadless()) { HeadlessDialogs.ask(title, message); return; }
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
  }

  public static int showOkCancelDialog(String message, String title, Icon icon) {
    if (ourTestDialog != null) return ourTestDialog.show(message);
    if (java.awt.GraphicsEnvironment.isHeadless()) return "OK".equalsIgnoreCase(HeadlessDialogs.ask(title, message, "OK", "Cancel")) ? OK : CANCEL;
    int option = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    return option == JOptionPane.OK_OPTION ? OK : CANCEL;
  }

  /**
   * focusedOptionIndex is ignored here.
   */
  public static int showCheckboxMessageDialog(String message, String title, String[] options, String checkboxText, boolean checked,
                                              int defaultOptionIndex, int focusedOptionIndex, Icon icon,
                                              PairFunction<Integer, JCheckBox, Integer> exitFunc) {
    JCheckBox checkBox = new JCheckBox(checkboxText, checked);
    if (java.awt.GraphicsEnvironment.isHeadless()) {
      String answer = HeadlessDialogs.ask(title, message + " [" + checkboxText + ": " + HeadlessDialogs.getAnswer(checkboxText) + "]", options);
      checkBox.setSelected(HeadlessDialogs.getAnswer(checkboxText) != null ? Boolean.parseBoolean(HeadlessDialogs.getAnswer(checkboxText)) : checked);
      return exitFunc.fun(java.util.Arrays.asList(options).indexOf(answer), checkBox);
    }
    int option = JOptionPane.showOptionDialog(null, new Object[]{message, checkBox}, title, JOptionPane.DEFAULT_OPTION,
                                              JOptionPane.QUESTION_MESSAGE, icon, options, options[defaultOptionIndex]);
    return exitFunc.fun(option, checkBox);
  }

  public static void showErrorDialog(java.awt.Component component, String message) {
    if (java.awt.GraphicsEnvironment.isHeadless()) { HeadlessDialogs.ask("Error", message); return; }
    JOptionPane.showMessageDialog(component, message, "Error", JOptionPane.ERROR_MESSAGE);
  }

  public static String showInputDialog(java.awt.Component parent, String message, String title, Icon icon, String initialValue,
                                       InputValidator validator) {
    if (ourTestInputDialog != null) return ourTestInputDialog.show(message);
    Object result = JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, initialValue);
    // A value the validator rejects gives null here, while the platform's input dialog stays open
    // until the validator lets it close or the user cancels.
    return result == null || validator != null && !validator.canClose((String)result) ? null : (String)result;
  }

  private static TestDialog ourTestDialog;
  private static TestInputDialog ourTestInputDialog;

  public static TestDialog setTestDialog(TestDialog newValue) {
    TestDialog old = ourTestDialog;
    ourTestDialog = newValue;
    return old;
  }

  public static TestInputDialog setTestInputDialog(TestInputDialog newValue) {
    TestInputDialog old = ourTestInputDialog;
    ourTestInputDialog = newValue;
    return old;
  }

  public static TestDialog getTestDialog() {
    return ourTestDialog;
  }

  public static int showOkCancelDialog(Project project, String message, String title, Icon icon) {
    return showOkCancelDialog(message, title, icon);
  }

  // Headless, the messages below are printed and answered from the command line (HeadlessDialogs).

  public static void showErrorDialog(String message, String title) {
    if (java.awt.GraphicsEnvironment.isHeadless()) HeadlessDialogs.ask(title, message);
    else JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
  }

  public static void showInfoMessage(String message, String title) {
    if (java.awt.GraphicsEnvironment.isHeadless()) HeadlessDialogs.ask(title, message);
    else JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
    if (java.awt.GraphicsEnvironment.isHeadless()) return "Yes".equalsIgnoreCase(HeadlessDialogs.ask(title, message, "Yes", "No")) ? YES : NO;
    return showYesNoDialog(message, title, icon);
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue,
                                       InputValidator validator) {
    if (ourTestInputDialog != null || !java.awt.GraphicsEnvironment.isHeadless()) return showInputDialog((java.awt.Component)null, message, title, icon, initialValue, validator);
    String result = HeadlessDialogs.ask(title, message);
    if (result == null) System.out.println("  (no answer for \"" + title + "\")");
    return result == null || validator != null && !validator.canClose(result) ? null : result;
  }

  public static Icon getWarningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  public static int showYesNoCancelDialog(String message, String title, Icon icon) {
    if (ourTestDialog != null) return ourTestDialog.show(message);
    if (java.awt.GraphicsEnvironment.isHeadless()) {
      String answer = HeadlessDialogs.ask(title, message, "Yes", "No", "Cancel");
      return "Yes".equalsIgnoreCase(answer) ? YES : "No".equalsIgnoreCase(answer) ? NO : CANCEL;
    }
    int option = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    return option == JOptionPane.YES_OPTION ? YES : option == JOptionPane.NO_OPTION ? NO : CANCEL;
  }
}
