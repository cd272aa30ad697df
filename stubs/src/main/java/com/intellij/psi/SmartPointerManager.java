// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A pointer keeps the element itself and gives it while the element is valid.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class SmartPointerManager {
  private static final SmartPointerManager ourInstance = new SmartPointerManager();

  public static SmartPointerManager getInstance(Project project) {
    return ourInstance;
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(final E element, PsiFile containingFile) {
    return new SmartPsiElementPointer<E>() {
      public E getElement() {
        // Once invalid, null; the platform's pointer finds the element again.
        return element.isValid() ? element : null;
      }
    };
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return createSmartPsiElementPointer(element, element.getContainingFile());
  }
}
