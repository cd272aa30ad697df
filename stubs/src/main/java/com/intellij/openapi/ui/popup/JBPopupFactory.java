// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * A popup of actions: under a display the user picks one from a list; headless the items are
 * printed and the one named by the system property "idea.popup.choice" (the launcher sets it from
 * its command line) is picked, else the preselected one.
 */
public class JBPopupFactory {
  public static final String CHOICE_PROPERTY = "idea.popup.choice";
  private static final JBPopupFactory ourInstance = new JBPopupFactory();
  private static String ourHeadlessChoice;

  public static JBPopupFactory getInstance() {
    return ourInstance;
  }

  /**
   * showNumbers, showDisabledActions, honorActionMnemonics, disposeCallback and maxRowCount are
   * ignored here. The platform's popup uses them to shape its list and runs disposeCallback when
   * the popup closes.
   */
  public ListPopup createActionGroupPopup(final String title, final DefaultActionGroup actionGroup, final DataContext dataContext,
                                          boolean showNumbers, boolean showDisabledActions, boolean honorActionMnemonics,
                                          Runnable disposeCallback, int maxRowCount, final Condition<AnAction> preselectActionCondition) {
    return new ListPopup() {
      public void showCenteredInCurrentWindow(Project project) {
        AnAction[] actions = actionGroup.getChildren(null);
        String[] names = new String[actions.length];
        AnAction chosen = null;
        for (int i = 0; i < actions.length; i++) {
          names[i] = actions[i].getText();
          if (chosen == null && preselectActionCondition != null && preselectActionCondition.value(actions[i])) chosen = actions[i];
        }
        if (GraphicsEnvironment.isHeadless()) {
          System.out.println(title + ": " + String.join(", ", names));
          String choice = System.getProperty(CHOICE_PROPERTY);
          for (int i = 0; i < actions.length; i++) {
            if (names[i].equals(choice)) chosen = actions[i];
          }
          if (chosen == null) {
            System.out.println(title + ": nothing chosen");
            return;
          }
        }
        else {
          Object name = JOptionPane.showInputDialog(null, title, title, JOptionPane.QUESTION_MESSAGE, null, names,
                                                    chosen == null ? null : chosen.getText());
          chosen = null;
          for (int i = 0; i < actions.length; i++) {
            if (names[i].equals(name)) chosen = actions[i];
          }
          if (chosen == null) return;
        }
        chosen.actionPerformed(new AnActionEvent(dataContext));
      }
    };
  }

  public ListPopup createListPopup(ListPopupStep<?> step) {
    return new ListPopup(step);
  }

  /** Without a display, the next list popup chooses the entry of this text (the launcher's answer). */
  public static synchronized void chooseWhenHeadless(String text) {
    ourHeadlessChoice = text;
  }

  public static synchronized String takeHeadlessChoice() {
    String result = ourHeadlessChoice;
    ourHeadlessChoice = null;
    return result;
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(final String htmlContent, final javax.swing.Icon icon, final java.awt.Color fillColor, javax.swing.event.HyperlinkListener listener) {
    return new BalloonBuilder() {
      public Balloon createBalloon() {
        return new Balloon() {
          private javax.swing.JWindow myWindow;

          // The position and the hyperlink listener are ignored here, and the window's top-left
          // corner goes at the target point. The platform's balloon sits on the given side of the
          // target and passes link clicks to the listener.
          public void show(com.intellij.ui.awt.RelativePoint target, Position position) {
            javax.swing.JLabel label = new javax.swing.JLabel("<html>" + htmlContent + "</html>", icon, javax.swing.JLabel.LEFT);
            label.setOpaque(true);
            label.setBackground(fillColor);
            myWindow = new javax.swing.JWindow();
            myWindow.add(label);
            myWindow.pack();
            java.awt.Point point = target.getScreenPoint();
            myWindow.setLocation(point);
            myWindow.setVisible(true);
          }

          public void dispose() {
            if (myWindow != null) myWindow.dispose();
          }
        };
      }
    };
  }
}
