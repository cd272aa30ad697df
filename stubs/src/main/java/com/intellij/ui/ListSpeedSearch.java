// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Typing into the list selects the first item whose text (as the function gives it) matches what
// was typed; Escape or Backspace to empty ends the search.
package com.intellij.ui;

import com.intellij.util.Function;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.ListModel;

public class ListSpeedSearch {
  private final JList myList;
  private final Function<Object, String> myToString;
  private SpeedSearchComparator myComparator = new SpeedSearchComparator(false, false);
  private String myPrefix;

  public ListSpeedSearch(JList list, Function<Object, String> toString) {
    myList = list;
    myToString = toString;
    // No popup shows the typed text here, unlike the platform; only the selection moves.
    list.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == KeyEvent.VK_ESCAPE) setPrefix(null);
        else if (c == KeyEvent.VK_BACK_SPACE) setPrefix(myPrefix == null || myPrefix.length() <= 1 ? null : myPrefix.substring(0, myPrefix.length() - 1));
        else if (!Character.isISOControl(c)) setPrefix(myPrefix == null ? String.valueOf(c) : myPrefix + c);
        else return;
        e.consume();
      }
    });
  }

  private void setPrefix(String prefix) {
    myPrefix = prefix;
    if (prefix == null) {
      myList.repaint();
      return;
    }
    ListModel model = myList.getModel();
    for (int i = 0; i < model.getSize(); i++) {
      Object element = model.getElementAt(i);
      String text = myToString.fun(element);
      if (myComparator.matchingFragments(prefix, text)) {
        selectElement(element, text);
        return;
      }
    }
  }

  protected void selectElement(Object element, String selectedText) {
    myList.setSelectedValue(element, true);
  }

  public void setComparator(SpeedSearchComparator comparator) {
    myComparator = comparator;
  }

  public String getEnteredPrefix() {
    return myPrefix;
  }
}
