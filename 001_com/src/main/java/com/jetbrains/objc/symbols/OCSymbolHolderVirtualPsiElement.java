/*
 * Presents an OCSymbol as a lightweight PSI element, so that code working on PSI can navigate to,
 * display and compare symbols that have no syntax node of their own. Nearly every query forwards
 * to the wrapped symbol: its name, presentation, offset and containing file. The element claims no
 * source text, and its range is empty and sits at the symbol's offset. The containing OC file
 * serves as parent and supplies the PsiManager, which is why the factory refuses symbols without
 * one.
 */
package com.jetbrains.objc.symbols;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCSymbolDeclarator;

import org.jetbrains.annotations.NotNull;

public class OCSymbolHolderVirtualPsiElement extends FakePsiElement implements OCSymbolDeclarator, OCElement, PsiNamedElement {
  @NotNull private final OCSymbol mySymbol;

  public OCSymbolHolderVirtualPsiElement(@NotNull OCSymbol symbol) {
    mySymbol = symbol;
  }

  @Override
  public String getName() {
    return mySymbol.getName();
  }

  /**
   * The name written where the symbol is (an ivar's at its @synthesize) is a reference to it,
   * renamed with the others; a generated ivar's is written by OCRenameProcessor.
   */
  @Override
  public PsiElement setName(String name) {
    return this;
  }

  @Override
  public ItemPresentation getPresentation() {
    return mySymbol.getPresentation();
  }

  @Override
  public void navigate(boolean requestFocus) {
    // Navigation opens the symbol's file at its offset, and does nothing when the file is absent
    // or no longer valid.
    final int offset = mySymbol.getOffset();
    final VirtualFile virtualFile = mySymbol.getContainingFile();

    if (virtualFile != null && virtualFile.isValid()) {
      new OpenFileDescriptor(mySymbol.getProject(), virtualFile, offset).navigate(true);
    }
  }

  @Override
  public boolean canNavigateToSource() {
    final VirtualFile virtualFile = mySymbol.getContainingFile();
    return virtualFile != null && virtualFile.isValid();
  }

  @Override
  public PsiElement getParent() {
    return mySymbol.getContainingOCFile();
  }

  @Override
  public PsiManager getManager() {
    // This dereferences the parent directly, so it relies on create having rejected symbols with
    // no containing OC file.
    return getParent().getManager();
  }

  @Override
  public OCSymbol getSymbol() {
    return mySymbol;
  }

  @Override
  public OCFile getContainingOCFile() {
    return mySymbol.getContainingOCFile();
  }

  @Override
  public String getText() {
    return getName();
  }

  @Override
  public String getTextWithMacros() {
    return "";
  }

  @Override
  public int getTextOffset() {
    return mySymbol.getOffset();
  }

  @Override
  public TextRange getTextRange() {
    // The range has zero length at the offset: an offset of 42 gives [42, 42], which agrees with
    // isEmpty returning true.
    return new TextRange(mySymbol.getOffset(), mySymbol.getOffset());
  }

  @Override
  public TextRange getRangeWithMacros() {
    return new TextRange(mySymbol.getOffset(), mySymbol.getOffset());
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

  @Override
  public int getComplexOffset() {
    return 0;
  }

  /**
   * Returns null rather than building an element whose getParent and getManager could not work.
   */
  public static PsiElement create(OCSymbol symbol) {
    if (symbol.getContainingOCFile() != null) {
      return new OCSymbolHolderVirtualPsiElement(symbol);
    }

    return null;
  }

  /**
   * Deletion does nothing, so the symbol and its source stay as they are.
   */
  @Override
  public void delete() throws IncorrectOperationException {
  }

  @Override
  public boolean equals(Object obj) {
    // Equality and hashCode both follow the wrapped symbol, so two wrappers of equal symbols are
    // interchangeable in sets and maps.
    return obj instanceof OCSymbolHolderVirtualPsiElement && mySymbol.equals(((OCSymbolHolderVirtualPsiElement) obj).getSymbol());
  }

  @Override
  public int hashCode() {
    return mySymbol.hashCode();
  }
}
