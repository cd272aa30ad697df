package com.intellij.ide.license.ui;

import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DocumentFilter;

/**
 * Keyboard behaviour of the text areas on the license screen.
 */
public class LicenseEntryUtil {
  /** Line breaks typed or pasted into the area are dropped. */
  public static void setSingleLine(JTextArea area) {
    ((AbstractDocument)area.getDocument()).setDocumentFilter(new DocumentFilter() {
      // Text set directly arrives here, while typing and pasting go through replace(). Filtering
      // both paths removes every line break.
      public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        super.insertString(fb, offset, strip(text), attr);
      }

      public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        super.replace(fb, offset, length, strip(text), attrs);
      }
    });
  }

  private static String strip(String text) {
    // Null passes through, since replace() with null text only removes. "AB\r\nCD" becomes "ABCD":
    // breaks are dropped, not turned into spaces.
    return text == null ? null : text.replaceAll("[\r\n]", "");
  }

  /** Tab and Shift+Tab move the focus instead of inserting a tab. */
  public static void fixFocusTraversal(JTextArea area) {
    // The single-key sets replace the area's defaults, so Tab moves focus instead of going into
    // the text.
    area.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                               Collections.singleton(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)));
    area.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                               Collections.singleton(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK)));
  }

  /** The Shift+Delete, Ctrl+Insert and Shift+Insert forms of cut, copy and paste. */
  public static void installCutCopyPasteKeyStrokes(JTextArea area) {
    // These are added beside the Ctrl+X, Ctrl+C and Ctrl+V bindings, which stay in place.
    area.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK), DefaultEditorKit.cutAction);
    area.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK), DefaultEditorKit.copyAction);
    area.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK), DefaultEditorKit.pasteAction);
  }
}
