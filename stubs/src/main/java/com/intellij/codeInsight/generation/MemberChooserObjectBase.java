// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInsight.generation;

import javax.swing.Icon;

public class MemberChooserObjectBase implements MemberChooserObject {
  private final String myText;
  private final Icon myIcon;

  public MemberChooserObjectBase(String text, Icon icon) {
    myText = text;
    myIcon = icon;
  }

  public String getText() {
    return myText;
  }

  public Icon getIcon() {
    return myIcon;
  }
}
