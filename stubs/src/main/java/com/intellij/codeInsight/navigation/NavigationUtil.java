// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.navigation;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.ui.awt.RelativePoint;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class NavigationUtil {
  public static boolean activateFileWithPsiElement(PsiElement element) {
    // Always false here, unlike the platform, which opens the element's file in an editor.
    return false;
  }

  /**
   * A popup listing the elements as the renderer shows them; the chosen one is navigated to.
   * Headless, the element whose text was named beforehand (JBPopupFactory.chooseWhenHeadless) is
   * chosen, else none.
   */
  public static JBPopup getPsiElementPopup(final PsiElement[] elements, final PsiElementListCellRenderer renderer, final String title) {
    return new JBPopup() {
      // The point is ignored, unlike the platform's popup, which appears there.
      public void show(RelativePoint point) {
        showPopup();
      }

      public void showInBestPositionFor(Editor editor) {
        showPopup();
      }

      @SuppressWarnings("unchecked")
      private void showPopup() {
        if (GraphicsEnvironment.isHeadless()) {
          String choice = JBPopupFactory.takeHeadlessChoice();
          for (PsiElement each : elements) {
            if (choice != null && renderer.getText(each).trim().equals(choice.trim())) {
              navigate(each);
              return;
            }
          }
          System.out.println(title + ": nothing chosen");
          return;
        }
        // A modal dialog replaces the platform's popup; only a double click chooses.
        final JList list = new JList(elements);
        list.setCellRenderer(renderer);
        final JDialog dialog = new JDialog((java.awt.Frame)null, title, true);
        list.addMouseListener(new MouseAdapter() {
          @Override
          public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
              dialog.dispose();
              navigate((PsiElement)list.getSelectedValue());
            }
          }
        });
        dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
      }
    };
  }

  private static void navigate(PsiElement element) {
    if (element instanceof Navigatable) ((Navigatable)element).navigate(true);
    else activateFileWithPsiElement(element);
  }
}
