package com.jetbrains.objc.psi.impl;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.psi.OCCodeFragment;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.Nullable;

/**
 * A piece of code typed outside a file (a class name in a dialog, an expression to evaluate) and
 * read as if it stood at its context element.
 */
public class OCCodeFragmentImpl extends OCFileImpl implements OCCodeFragment {
  private final boolean myPhysical;
  private final IElementType myFragmentType;
  @Nullable private PsiElement myContext;
  /**
   * Completion offers every symbol until a filter is set.
   */
  private Condition<OCSymbol> myCompletionFilter = Condition.TRUE;

  public OCCodeFragmentImpl(FileViewProvider viewProvider, boolean physical, IElementType fragmentType) {
    super(viewProvider);
    myPhysical = physical;
    myFragmentType = fragmentType;
    // The fragment type is passed as both the file's element type and its content type, so the
    // text parses as that one element and not as a whole file.
    init(fragmentType, fragmentType);
  }

  public IElementType getFragmentType() {
    return myFragmentType;
  }

  @Override
  public boolean isPhysical() {
    return myPhysical;
  }

  @Nullable
  @Override
  public PsiElement getContext() {
    // This is null until setContext is called; nothing here sets it.
    return myContext;
  }

  public void setContext(@Nullable PsiElement context) {
    myContext = context;
  }

  public Condition<OCSymbol> getCompletionFilter() {
    return myCompletionFilter;
  }

  public void setCompletionFilter(Condition<OCSymbol> completionFilter) {
    myCompletionFilter = completionFilter;
  }
}
