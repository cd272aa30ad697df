// Part of the IDE platform stand-in (no class of the platform): the dialogs' text form. Without a
// display, a dialog is printed as text and takes the user's answers from the command line
// (KEY=VALUE, set by the launcher): a labeled field, combo box or check-box list gets the value of
// its label's key (a label with no labelFor pairs with the field or combo box just after it, as
// the platform's forms pair them), a check box or radio button the value
// true/false of its own text's key, "Select" (comma-separated) selects the list items shown with
// these texts, in turn (each once what the last one left to run has run), and "Button" names the
// button that closes the dialog.
package com.intellij.openapi.ui;

import com.intellij.util.Alarm;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class HeadlessDialogs {
  private static final Map<String, String> ourAnswers = new LinkedHashMap<String, String>();

  public static void setAnswer(String key, String value) {
    ourAnswers.put(key, value);
  }

  public static String getAnswer(String key) {
    return ourAnswers.get(key);
  }

  /** Prints the dialog with the answers applied and returns the text of the button that closes it (default: the first). */
  public static String show(String title, Component center, List<String> buttons) {
    if (center != null && getAnswer("Select") != null) {
      // each item once the step's own update of the last one (its alarms) has run
      for (String each : getAnswer("Select").split(",")) {
        select(center, each);
        waitForAlarms();
      }
    }
    if (center != null) apply(center);
    System.out.println("Dialog: " + title);
    if (center != null) DialogBuilder.printComponent(System.out, center, "  ");
    System.out.println("  Buttons: " + String.join(" | ", buttons));
    String button = getAnswer("Button");
    return button != null ? button : buttons.isEmpty() ? null : buttons.get(0);
  }

  /**
   * Lets the event queue run until the requests left in alarms (and named timers) have run, as the
   * user waits for them (a list's update after a selection, opening a project in Xcode, the file or
   * script that follows when Xcode has started).
   */
  public static void waitForAlarms() {
    if (!Alarm.hasPendingRequests() && !UIUtil.hasRunningTimers()) return;
    final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    new Thread(() -> {
      try {
        // an event now and then keeps the idle event queue from shutting down meanwhile
        while (Alarm.hasPendingRequests() || UIUtil.hasRunningTimers()) {
          SwingUtilities.invokeAndWait(() -> {});
          Thread.sleep(100);
        }
        // what a timer posted when it went off
        SwingUtilities.invokeAndWait(() -> {});
      }
      catch (Exception ignored) {
      }
      loop.exit();
    }).start();
    loop.enter();
  }

  /** A message or question: printed, answered by the answer of its title (default: the first option). */
  public static String ask(String title, String message, String... options) {
    System.out.println("Message: " + title + ": " + message + (options.length > 1 ? "  [" + String.join(" | ", options) + "]" : ""));
    String answer = getAnswer(title);
    return answer != null ? answer : options.length > 0 ? options[0] : null;
  }

  /** Selects the first item of a list in the component that is shown with the text. */
  private static boolean select(Component component, String text) {
    if (component instanceof JList) {
      JList list = (JList)component;
      for (int i = 0; i < list.getModel().getSize(); i++) {
        Component item = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false);
        if (text.equals(DialogBuilder.textOf(item).trim())) {
          list.setSelectedIndex(i);
          return true;
        }
      }
    }
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        if (select(child, text)) return true;
      }
    }
    return false;
  }

  private static String ourLabel;

  /** Gives the fields and check boxes of the component the answers of their labels (texts). */
  public static void apply(Component component) {
    if (component instanceof JLabel && ((JLabel)component).getLabelFor() != null) {
      String value = getAnswer(((JLabel)component).getText().replaceAll(":$", "").trim());
      if (value != null) setValue(((JLabel)component).getLabelFor(), value);
    }
    else if (component instanceof JLabel) {
      ourLabel = ((JLabel)component).getText();
      return;
    }
    else if ((component instanceof JComboBox || component instanceof JTextComponent) && ourLabel != null) {
      String value = getAnswer(ourLabel.replaceAll(":$", "").trim());
      if (value != null) setValue(component, value);
    }
    else if (component instanceof AbstractButton && getAnswer(((AbstractButton)component).getText()) != null) {
      AbstractButton button = (AbstractButton)component;
      boolean selected = Boolean.parseBoolean(getAnswer(button.getText()));
      if (button.isSelected() != selected) {
        // As the user's click: the button's listeners hear of the change.
        button.setSelected(selected);
        for (java.awt.event.ActionListener each : button.getActionListeners()) {
          each.actionPerformed(new java.awt.event.ActionEvent(button, java.awt.event.ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
        }
      }
    }
    // the label pairs only with the field or combo box right after it
    if (!(component instanceof Container) || ((Container)component).getComponentCount() == 0 || component instanceof JComboBox) ourLabel = null;
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) apply(child);
    }
  }

  private static void setValue(Component component, String value) {
    if (component instanceof JScrollPane) component = ((JScrollPane)component).getViewport().getView();
    // A field with a button (a path and its browse button): its text field.
    if (component instanceof Container && !(component instanceof JTextComponent || component instanceof JComboBox || component instanceof JList)) {
      for (Component child : ((Container)component).getComponents()) {
        if (child instanceof JTextComponent) component = child;
      }
    }
    if (component instanceof JTextComponent) ((JTextComponent)component).setText(value);
    else if (component instanceof AbstractButton) ((AbstractButton)component).setSelected(Boolean.parseBoolean(value));
    else if (component instanceof JComboBox) {
      JComboBox combo = (JComboBox)component;
      for (int i = 0; i < combo.getItemCount(); i++) {
        if (value.equals(String.valueOf(combo.getItemAt(i)).trim())) combo.setSelectedIndex(i);
      }
    }
    else if (component instanceof JList) {
      List<String> chosen = Arrays.asList(value.split(","));
      ListModel model = ((JList)component).getModel();
      for (int i = 0; i < model.getSize(); i++) {
        Object item = model.getElementAt(i);
        if (item instanceof ThreeStateCheckBox) {
          ThreeStateCheckBox box = (ThreeStateCheckBox)item;
          box.setState(chosen.contains(box.getText()) ? ThreeStateCheckBox.State.SELECTED
                       : chosen.contains("~" + box.getText()) ? ThreeStateCheckBox.State.DONT_CARE : ThreeStateCheckBox.State.NOT_SELECTED);
        }
        else if (item instanceof AbstractButton) ((AbstractButton)item).setSelected(chosen.contains(((AbstractButton)item).getText()));
        else if (chosen.contains(String.valueOf(item))) ((JList)component).addSelectionInterval(i, i);
      }
    }
  }
}
