// Stand-in for the IDE platform's class of this name: only the members this project calls.
// How the library editor shows a kind of library's roots and the buttons that attach files to them.
package com.intellij.openapi.roots.libraries.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.roots.OrderRootType;

import java.util.List;

public abstract class LibraryRootsComponentDescriptor {
  public abstract OrderRootTypePresentation getRootTypePresentation(OrderRootType type);

  public abstract FileChooserDescriptor createAttachFilesChooserDescriptor();

  public abstract List<? extends RootDetector> getRootDetectors();

  public abstract List<? extends AttachRootButtonDescriptor> createAttachButtons();

  public OrderRootType[] getRootTypes() {
    return new OrderRootType[]{OrderRootType.CLASSES, OrderRootType.SOURCES};
  }
}
