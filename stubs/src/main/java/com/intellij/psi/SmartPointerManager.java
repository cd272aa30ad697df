// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The pointers hold the element itself and give it while it is valid.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class SmartPointerManager {
  public static SmartPointerManager getInstance(Project project) {
    return new SmartPointerManager();
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(final E element, PsiFile file) {
    return new SmartPsiElementPointer<E>() {
      public E getElement() {
        return element.isValid() ? element : null;
      }
    };
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return createSmartPsiElementPointer(element, element.getContainingFile());
  }
}
