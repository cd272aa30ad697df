// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A point given relative to a component.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;
import javax.swing.SwingUtilities;

public class RelativePoint {
  private final Component myComponent;
  private final Point myPoint;

  public RelativePoint(Component component, Point point) {
    myComponent = component;
    myPoint = point;
  }

  public Point getScreenPoint() {
    Point point = new Point(myPoint);
    SwingUtilities.convertPointToScreen(point, myComponent);
    return point;
  }
}
