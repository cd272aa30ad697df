// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A button of the library editor that attaches files of one root type.
package com.intellij.openapi.roots.libraries.ui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ui.configuration.libraryEditor.LibraryEditor;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public abstract class AttachRootButtonDescriptor {
  private final OrderRootType myRootType;
  private final String myButtonText;

  protected AttachRootButtonDescriptor(OrderRootType rootType, String buttonText) {
    myRootType = rootType;
    myButtonText = buttonText;
  }

  public OrderRootType getRootType() {
    return myRootType;
  }

  public abstract VirtualFile[] selectFiles(JComponent parent, VirtualFile initialSelection, Module contextModule, LibraryEditor libraryEditor);
}
