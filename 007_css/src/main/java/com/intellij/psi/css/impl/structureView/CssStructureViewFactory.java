/*
 * Gives CSS files a structure view rooted at their stylesheet; any other file gets null from this
 * factory.
 */
package com.intellij.psi.css.impl.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewModelBase;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssStylesheet;

/**
 * The structure view of a CSS file: the file with its rulesets.
 */
public class CssStructureViewFactory implements PsiStructureViewFactory {
  public StructureViewBuilder getStructureViewBuilder(final PsiFile psiFile) {
    if (!(psiFile instanceof CssFile)) return null;
    return new TreeBasedStructureViewBuilder() {
      public StructureViewModel createStructureViewModel() {
        // The stylesheet is fetched each time a model is built, so the model uses the file's
        // current tree and not the tree seen when the builder was made.
        final CssStylesheet stylesheet = ((CssFile)psiFile).getStylesheet();
        return new StructureViewModelBase(psiFile, new CssFileTreeElement(stylesheet));
      }
    };
  }
}
