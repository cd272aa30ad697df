// Stand-in for the IDE platform's class of this name: only the members this project calls.
// GridBagConstraints that walk a form row by row, cell by cell.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

public class GridBag extends GridBagConstraints {
  private int myLine = -1;
  private int myCell = -1;
  private int myDefaultFill = NONE;
  private Insets myDefaultInsets = new Insets(0, 0, 0, 0);
  private final Map<Integer, Double> myDefaultWeightX = new HashMap<Integer, Double>();

  /**
   * Starts the next row, at its first cell.
   */
  public GridBag nextLine() {
    myLine++;
    myCell = -1;
    place(0);
    return this;
  }

  public GridBag next() {
    myCell++;
    place(myCell);
    return this;
  }

  private void place(int cell) {
    gridx = cell;
    gridy = Math.max(myLine, 0);
    gridwidth = 1;
    gridheight = 1;
    fill = myDefaultFill;
    insets = (Insets)myDefaultInsets.clone();
    Double weight = myDefaultWeightX.get(cell);
    weightx = weight == null ? 0 : weight;
    weighty = 0;
    anchor = WEST;
  }

  public GridBag coverLine() {
    gridwidth = REMAINDER;
    return this;
  }

  /**
   * A negative value keeps that side's current inset.
   */
  public GridBag insets(int top, int left, int bottom, int right) {
    insets = new Insets(top < 0 ? insets.top : top, left < 0 ? insets.left : left,
                        bottom < 0 ? insets.bottom : bottom, right < 0 ? insets.right : right);
    return this;
  }

  public GridBag insets(Insets insets) {
    return insets(insets.top, insets.left, insets.bottom, insets.right);
  }

  public GridBag setDefaultFill(int fill) {
    myDefaultFill = fill;
    return this;
  }

  public GridBag setDefaultWeightX(int cell, double weight) {
    myDefaultWeightX.put(cell, weight);
    return this;
  }

  public GridBag setDefaultInsets(int top, int left, int bottom, int right) {
    myDefaultInsets = new Insets(top, left, bottom, right);
    return this;
  }

  public GridBag fillCellHorizontally() {
    fill = HORIZONTAL;
    return this;
  }

  public GridBag weightx(double weight) {
    weightx = weight;
    return this;
  }

  /**
   * Padding is not kept in this stub, unlike the platform's GridBag, which applies it to that cell
   * on each later next().
   */
  public GridBag setDefaultPaddingX(int cell, int padding) {
    return this;
  }

  public GridBag setDefaultPaddingY(int cell, int padding) {
    return this;
  }

  /**
   * The anchor is ignored, since place gives every cell WEST, unlike the platform's GridBag, which
   * gives that cell this anchor.
   */
  public GridBag setDefaultAnchor(int cell, int anchor) {
    return this;
  }
}
