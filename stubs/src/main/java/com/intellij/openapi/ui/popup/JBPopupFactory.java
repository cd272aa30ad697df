// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.ui.popup;

public class JBPopupFactory {
  private static final JBPopupFactory ourInstance = new JBPopupFactory();
  private static String ourHeadlessChoice;

  public static JBPopupFactory getInstance() {
    return ourInstance;
  }

  public ListPopup createListPopup(ListPopupStep<?> step) {
    return new ListPopup(step);
  }

  /** Without a display, the next list popup chooses the entry of this text (the launcher's answer). */
  public static synchronized void chooseWhenHeadless(String text) {
    ourHeadlessChoice = text;
  }

  static synchronized String takeHeadlessChoice() {
    String result = ourHeadlessChoice;
    ourHeadlessChoice = null;
    return result;
  }
}
