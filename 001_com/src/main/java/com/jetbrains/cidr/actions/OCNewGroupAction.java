package com.jetbrains.cidr.actions;

import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXReference;

/**
 * A new group of the Xcode project: its name asked for under the parent group.
 */
public class OCNewGroupAction {
  /**
   * The name asked for, with whether a folder goes with the group; null when cancelled. A name
   * that another child of the parent holds is refused.
   */
  public static Pair<String, Boolean> getNewGroupName(boolean withFolder, boolean rename, PBXGroup parent, String initialName) {
    String title = rename ? "Rename Group" : "New Group";
    while (true) {
      String name = Messages.showInputDialog(null, "Enter a group name:", title, null, initialName, null);
      if (name == null || name.trim().isEmpty()) return null;
      if (rename && name.equals(initialName)) return null;
      if (findChild(parent, name) == null) return Pair.create(name.trim(), withFolder);
      Messages.showErrorDialog("A group or file named \"" + name + "\" already exists", title);
    }
  }

  private static PBXReference findChild(PBXGroup parent, String name) {
    for (PBXReference child : parent.getChildren()) {
      if (name.equals(child.getDisplayName())) return child;
    }
    return null;
  }
}
