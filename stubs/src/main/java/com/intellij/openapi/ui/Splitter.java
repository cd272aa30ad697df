// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Two components side by side (or one above the other when vertical), the first taking the given
// proportion of the space.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class Splitter extends JPanel {
  private final JSplitPane mySplitPane;
  private float myProportion;

  public Splitter(boolean vertical, float proportion) {
    super(new BorderLayout());
    mySplitPane = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
    mySplitPane.setContinuousLayout(true);
    add(mySplitPane, BorderLayout.CENTER);
    setProportion(proportion);
  }

  public void setFirstComponent(JComponent component) {
    mySplitPane.setLeftComponent(component);
  }

  public void setSecondComponent(JComponent component) {
    mySplitPane.setRightComponent(component);
  }

  public float getProportion() {
    int size = mySplitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT ? mySplitPane.getHeight() : mySplitPane.getWidth();
    return size > 0 ? (float)mySplitPane.getDividerLocation() / size : myProportion;
  }

  /**
   * This stub does no range check, while the platform's Splitter throws IllegalArgumentException
   * for a proportion outside 0 to 1.
   */
  public void setProportion(float proportion) {
    myProportion = proportion;
    mySplitPane.setResizeWeight(proportion);
    if (mySplitPane.getWidth() > 0 && mySplitPane.getHeight() > 0) mySplitPane.setDividerLocation((double)proportion);
  }

  public Splitter(boolean vertical) {
    this(vertical, .5f);
  }
}
