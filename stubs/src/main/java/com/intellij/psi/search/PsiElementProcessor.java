// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.search;

public interface PsiElementProcessor<T> {
  boolean execute(T element);

  /** Stops at the first element the filter accepts. */
  class FindFilteredElement<T extends com.intellij.psi.PsiElement> implements PsiElementProcessor<T> {
    private final com.intellij.psi.util.PsiElementFilter myFilter;
    private T myFound;

    public FindFilteredElement(com.intellij.psi.util.PsiElementFilter filter) {
      myFilter = filter;
    }

    public boolean execute(T element) {
      if (!myFilter.isAccepted(element)) return true;
      myFound = element;
      return false;
    }

    public boolean isFound() {
      return myFound != null;
    }

    public T getFoundElement() {
      return myFound;
    }
  }
}
