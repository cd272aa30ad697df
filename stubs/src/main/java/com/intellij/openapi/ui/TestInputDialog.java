// Stand-in for the IDE platform's interface of this name: the text an input dialog gets where no
// one can see it (Messages.setTestInputDialog).
package com.intellij.openapi.ui;

public interface TestInputDialog {
  String show(String message);
}
