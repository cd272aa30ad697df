// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

/**
 * Makes smart pointers. The stand-in's pointer holds the element itself while it stays in its
 * file's tree, and then gives null.
 */
public class SmartPointerManager {
  private static final SmartPointerManager INSTANCE = new SmartPointerManager();

  public static SmartPointerManager getInstance(Project project) {
    return INSTANCE;
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(final E element) {
    return new SmartPsiElementPointer<E>() {
      public E getElement() {
        return element.isValid() ? element : null;
      }
    };
  }
}
