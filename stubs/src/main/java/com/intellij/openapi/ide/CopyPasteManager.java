// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The clipboard: the system's, or without a display one of its own.
package com.intellij.openapi.ide;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager ourInstance = new CopyPasteManager();
  private Transferable myContents;

  public static CopyPasteManager getInstance() {
    return ourInstance;
  }

  public void setContents(Transferable content) {
    if (!GraphicsEnvironment.isHeadless()) Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
    else myContents = content;
  }

  /** What the clipboard holds in the flavor, or null. */
  @SuppressWarnings("unchecked")
  public <T> T getContents(DataFlavor flavor) {
    try {
      Transferable contents = GraphicsEnvironment.isHeadless() ? myContents : Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      return contents != null && contents.isDataFlavorSupported(flavor) ? (T)contents.getTransferData(flavor) : null;
    }
    catch (Exception e) {
      return null;
    }
  }
}
