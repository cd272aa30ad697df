// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The clipboard: the system's, or without a display one of its own.
package com.intellij.openapi.ide;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager ourInstance = new CopyPasteManager();

  public static CopyPasteManager getInstance() {
    return ourInstance;
  }

  public void setContents(Transferable content) {
    if (!GraphicsEnvironment.isHeadless()) Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
  }
}
