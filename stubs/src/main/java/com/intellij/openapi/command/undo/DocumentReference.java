// Stand-in for the IDE platform's interface of this name: only the members this project calls.
package com.intellij.openapi.command.undo;

public interface DocumentReference {
}
