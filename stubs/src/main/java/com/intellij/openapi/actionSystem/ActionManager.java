// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Makes toolbars: a row of buttons, one an action of the group, each performing its action.
package com.intellij.openapi.actionSystem;

import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ActionManager {
  private static final ActionManager ourInstance = new ActionManager();

  public static ActionManager getInstance() {
    return ourInstance;
  }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // Buttons are fixed at creation and never updated, so enabled and visible flags have no
    // effect, unlike the platform's toolbar.
    for (final AnAction action : group.getChildren(null)) {
      JButton button = new JButton(action.getTemplateText());
      button.addActionListener(e -> action.actionPerformed(new AnActionEvent(dataId -> null)));
      panel.add(button);
    }
    return new ActionToolbar() {
      public JComponent getComponent() {
        return panel;
      }
    };
  }
}
