// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The editor's settings; words are whole identifiers unless the user turns camel humps on.
package com.intellij.openapi.editor;

public interface EditorSettings {
  /** Whether word moves and selections stop at the humps of camel-case words. */
  boolean isCamelWords();
}
