// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A separator line with an optional caption.
package com.intellij.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class SeparatorWithText extends JLabel {
  public SeparatorWithText() {
    setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
  }

  public void setCaption(String caption) {
    setText(caption);
  }

  public void setCaptionCentered(boolean captionCentered) {
    setHorizontalAlignment(captionCentered ? SwingConstants.CENTER : SwingConstants.LEADING);
  }
}
