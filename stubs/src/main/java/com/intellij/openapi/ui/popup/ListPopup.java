// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A list to choose from. With a display it is a real list in a window; without one, the entry
// whose text was named beforehand (JBPopupFactory.chooseWhenHeadless) is chosen, else none.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ListPopup {
  private final ListPopupStep<Object> myStep;

  /** A popup that shows itself (its subclass overrides showCenteredInCurrentWindow). */
  protected ListPopup() {
    myStep = null;
  }

  @SuppressWarnings("unchecked")
  ListPopup(ListPopupStep<?> step) {
    myStep = (ListPopupStep<Object>)step;
  }

  public void showCenteredInCurrentWindow(Project project) {
    if (GraphicsEnvironment.isHeadless()) {
      String text = JBPopupFactory.takeHeadlessChoice();
      for (Object each : myStep.getValues()) {
        if (text != null && myStep.getTextFor(each).trim().equals(text.trim())) {
          myStep.onChosen(each, true);
          return;
        }
      }
      System.out.println(myStep.getTitle() + ": nothing chosen");
      return;
    }
    final DefaultListModel<Object> model = new DefaultListModel<Object>();
    for (Object each : myStep.getValues()) model.addElement(each);
    final JList<Object> list = new JList<Object>(model);
    final JDialog dialog = new JDialog((java.awt.Frame)null, myStep.getTitle(), true);
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
          dialog.dispose();
          myStep.onChosen(list.getSelectedValue(), true);
        }
      }
    });
    dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    // The dialog is modal, so this returns only once it closes; the platform's popup returns at
    // once.
    dialog.setVisible(true);
  }
}
