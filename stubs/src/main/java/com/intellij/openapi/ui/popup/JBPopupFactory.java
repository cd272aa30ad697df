// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Makes balloons: a label in a window placed at the target point.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import java.awt.Color;
import java.awt.Point;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.event.HyperlinkListener;

public class JBPopupFactory {
  private static final JBPopupFactory ourInstance = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return ourInstance;
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(final String htmlContent, final Icon icon, final Color fillColor, HyperlinkListener listener) {
    return new BalloonBuilder() {
      public Balloon createBalloon() {
        return new Balloon() {
          private JWindow myWindow;

          public void show(RelativePoint target, Position position) {
            JLabel label = new JLabel("<html>" + htmlContent + "</html>", icon, JLabel.LEFT);
            label.setOpaque(true);
            label.setBackground(fillColor);
            myWindow = new JWindow();
            myWindow.add(label);
            myWindow.pack();
            Point point = target.getScreenPoint();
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
