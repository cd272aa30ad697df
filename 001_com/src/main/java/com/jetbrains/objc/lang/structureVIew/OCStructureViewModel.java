package com.jetbrains.objc.lang.structureVIew;

import com.intellij.ide.structureView.StructureViewModelBase;
import com.intellij.psi.PsiFile;

/** The structure of an Objective-C, C or C++ file: its classes, functions, declarations and marks, from the file down. */
public class OCStructureViewModel extends StructureViewModelBase {
  public OCStructureViewModel(PsiFile file) {
    // The file itself is the root element, and every node the view shows hangs below it.
    super(file, new OCStructureViewElement(file, false, null));
  }
}
