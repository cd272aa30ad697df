// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The text, location and icons of a tree node as the view shows them.
package com.intellij.ide.projectView;

import com.intellij.navigation.ItemPresentation;
import com.intellij.ui.SimpleTextAttributes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public class PresentationData implements ItemPresentation {
  private final List<String> myColoredText = new ArrayList<String>();
  private String myPresentableText;
  private String myLocationString;
  private Icon myOpenIcon;
  private Icon myClosedIcon;

  public void setPresentableText(String text) {
    myPresentableText = text;
  }

  // Colored fragments, when set, make up the text.
  public String getPresentableText() {
    return myColoredText.isEmpty() ? myPresentableText : String.join("", myColoredText);
  }

  /**
   * The attributes are dropped here; the platform keeps them with each fragment.
   */
  public void addText(String text, SimpleTextAttributes attributes) {
    myColoredText.add(text);
  }

  public void clearText() {
    myColoredText.clear();
  }

  public void setLocationString(String location) {
    myLocationString = location;
  }

  public String getLocationString() {
    return myLocationString;
  }

  public void setIcons(Icon icon) {
    myOpenIcon = icon;
    myClosedIcon = icon;
  }

  public void setOpenIcon(Icon icon) {
    myOpenIcon = icon;
  }

  public void setClosedIcon(Icon icon) {
    myClosedIcon = icon;
  }

  public Icon getIcon(boolean open) {
    return open ? myOpenIcon : myClosedIcon;
  }

  /**
   * Ignored here; the platform stores the color.
   */
  public void setForcedTextForeground(Color color) {
  }
}
