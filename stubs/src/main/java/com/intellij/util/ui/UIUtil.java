// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.ui;

import javax.swing.UIManager;

public class UIUtil {
  public static void initDefaultLAF() {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception ignored) {
    }
  }

  public static void invokeAndWaitIfNeeded(Runnable runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      javax.swing.SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    }
  }

  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) runnable.run();
    else javax.swing.SwingUtilities.invokeLater(runnable);
  }

  public enum ComponentStyle {REGULAR, SMALL, MINI}
}
