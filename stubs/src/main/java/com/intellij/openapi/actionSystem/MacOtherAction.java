// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Marks a dialog button placed apart from OK and Cancel.
package com.intellij.openapi.actionSystem;

public interface MacOtherAction {
}
