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

  public enum FontSize {NORMAL, SMALL, MINI}

  // The named timers, so that the launcher can wait for those that run (HeadlessDialogs.waitForAlarms).
  private static final java.util.Set<javax.swing.Timer> ourNamedTimers = java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));

  /**
   * The platform's version names the timer by its toString; this stub ignores the name and instead
   * records the timer for hasRunningTimers.
   */
  public static javax.swing.Timer createNamedTimer(String name, int delay, java.awt.event.ActionListener listener) {
    javax.swing.Timer timer = new javax.swing.Timer(delay, listener);
    ourNamedTimers.add(timer);
    return timer;
  }

  /** Whether a named timer is started and has not gone off yet. */
  public static boolean hasRunningTimers() {
    synchronized (ourNamedTimers) {
      return ourNamedTimers.stream().anyMatch(javax.swing.Timer::isRunning);
    }
  }

  /**
   * Fixed gray here; the platform picks the border color from the current theme.
   */
  public static java.awt.Color getBorderColor() {
    return java.awt.Color.GRAY;
  }

  public static java.awt.Color getListSelectionBackground() {
    return javax.swing.UIManager.getColor("List.selectionBackground");
  }

  public static java.awt.Color getPanelBackground() {
    return javax.swing.UIManager.getColor("Panel.background");
  }

  public static java.awt.Font getLabelFont() {
    return javax.swing.UIManager.getFont("Label.font");
  }

  public static java.awt.Font getListFont() {
    return javax.swing.UIManager.getFont("List.font");
  }

  public static java.awt.Font getFont(FontSize size, java.awt.Font base) {
    java.awt.Font font = base != null ? base : getLabelFont();
    return font == null ? null : font.deriveFont(size == FontSize.NORMAL ? font.getSize2D() : font.getSize2D() - (size == FontSize.SMALL ? 2 : 4));
  }

  public static String getCssFontDeclaration(java.awt.Font font) {
    return font == null ? "" : "<style> body { font-size: " + font.getSize() + "pt; } </style>";
  }

  /** A header row's background: a light band with a line at the bottom (and at the top). */
  public static void drawHeader(java.awt.Graphics g, int x, int width, int height, boolean active, boolean drawTopLine) {
    // The active flag is ignored here; the platform chooses the header colors by it.
    g.setColor(java.awt.Color.LIGHT_GRAY);
    g.fillRect(x, 0, width, height);
    g.setColor(getBorderColor());
    if (drawTopLine) g.drawLine(x, 0, width, 0);
    g.drawLine(x, height - 1, width, height - 1);
  }

  public static void scrollListToVisibleIfNeeded(javax.swing.JList list) {
    int index = list.getSelectedIndex();
    if (index >= 0) list.ensureIndexIsVisible(index);
  }
}
