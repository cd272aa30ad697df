// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The lookup popups of editors: an editor without a window shows none.
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;

public class LookupManager {
  /**
   * Always null in this stub; the platform gives the lookup shown in the editor, if any.
   */
  public static Lookup getActiveLookup(Editor editor) {
    return null;
  }
}
