/*
 * Supplies the structure view for an Objective-C file. Each call to `createStructureViewModel`
 * builds a fresh `OCStructureViewModel` for that file. The root node is hidden, so the file's
 * top-level entries show directly.
 */
package com.jetbrains.objc.lang.structureVIew;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class OCStructureViewFactory implements PsiStructureViewFactory {
  public StructureViewBuilder getStructureViewBuilder(final PsiFile psiFile) {
    return new TreeBasedStructureViewBuilder() {
      public boolean isRootNodeShown() {
        return false;
      }

      @NotNull
      public StructureViewModel createStructureViewModel() {
        OCStructureViewModel model = new OCStructureViewModel(psiFile);
        if (model == null) {
          throw new IllegalStateException(
            "@NotNull method com/jetbrains/objc/lang/structureVIew/OCStructureViewFactory$1.createStructureViewModel must not return null");
        }
        return model;
      }
    };
  }
}
