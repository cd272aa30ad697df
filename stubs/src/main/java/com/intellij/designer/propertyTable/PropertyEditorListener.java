// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.designer.propertyTable;

public interface PropertyEditorListener {
  void valueCommitted(PropertyEditor source, boolean continueEditing, boolean closeEditorOnError);

  void editingCanceled(PropertyEditor source);
}
