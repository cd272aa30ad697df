// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Lays the grid out through GridBagLayout: each GridConstraints becomes a GridBagConstraints.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class GridLayoutManager extends GridBagLayout {
  private final int myRows, myColumns, myHGap, myVGap;
  private final Insets myMargin;

  /**
   * The two same-size flags are ignored in this stub, whereas the platform's GridLayoutManager
   * then gives every column, or every row, the same size.
   */
  public GridLayoutManager(int rows, int columns, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally, boolean sameSizeVertically) {
    myRows = rows;
    myColumns = columns;
    myMargin = margin;
    myHGap = hGap < 0 ? 10 : hGap;
    myVGap = vGap < 0 ? 5 : vGap;
  }

  public void addLayoutComponent(Component comp, Object constraints) {
    if (constraints instanceof GridConstraints) {
      GridConstraints c = (GridConstraints)constraints;
      GridBagConstraints g = new GridBagConstraints();
      g.gridx = c.myColumn;
      g.gridy = c.myRow;
      g.gridwidth = c.myColSpan;
      g.gridheight = c.myRowSpan;
      g.weightx = (c.myHSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
      g.weighty = (c.myVSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
      g.fill = new int[]{GridBagConstraints.NONE, GridBagConstraints.HORIZONTAL, GridBagConstraints.VERTICAL, GridBagConstraints.BOTH}[c.myFill & 3];
      boolean north = (c.myAnchor & GridConstraints.ANCHOR_NORTH) != 0, south = (c.myAnchor & GridConstraints.ANCHOR_SOUTH) != 0;
      boolean east = (c.myAnchor & GridConstraints.ANCHOR_EAST) != 0, west = (c.myAnchor & GridConstraints.ANCHOR_WEST) != 0;
      g.anchor = north ? (west ? GridBagConstraints.NORTHWEST : east ? GridBagConstraints.NORTHEAST : GridBagConstraints.NORTH)
               : south ? (west ? GridBagConstraints.SOUTHWEST : east ? GridBagConstraints.SOUTHEAST : GridBagConstraints.SOUTH)
               : west ? GridBagConstraints.WEST : east ? GridBagConstraints.EAST : GridBagConstraints.CENTER;
      g.insets = new Insets(c.myRow == 0 ? myMargin.top : myVGap / 2,
                            (c.myColumn == 0 ? myMargin.left : myHGap / 2) + c.myIndent * 10,
                            c.myRow + c.myRowSpan >= myRows ? myMargin.bottom : myVGap / 2,
                            c.myColumn + c.myColSpan >= myColumns ? myMargin.right : myHGap / 2);
      constraints = g;
    }
    super.addLayoutComponent(comp, constraints);
  }

  public GridLayoutManager(int rows, int columns, Insets margin, int hGap, int vGap) {
    this(rows, columns, margin, hGap, vGap, false, false);
  }
}
