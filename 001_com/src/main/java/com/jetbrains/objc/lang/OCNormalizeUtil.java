package com.jetbrains.objc.lang;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;

/**
 * Brings declarations into the form the refactorings edit: one declarator a declaration.
 */
public class OCNormalizeUtil {
  private OCNormalizeUtil() {
  }

  /**
   * The declaration that holds the declarator alone. A declarator that shares its declaration
   * ("int a, b;") is moved into a declaration of its own after it ("int a;" and "int b;").
   */
  public static OCDeclaration normalizeDeclarator(OCDeclarator declarator) {
    // The declarator's parent must be a declaration, or the cast fails.
    OCDeclaration declaration = (OCDeclaration)declarator.getParent();
    if (declaration.getDeclarators().size() == 1) return declaration;
    int index = declaration.getDeclarators().indexOf(declarator);
    PsiElement parent = declaration.getParent();
    // The copy holds every declarator and goes right after the original. Normalizing b in "int a,
    // b, c;" leaves "int a, c;" followed by "int b;".
    OCDeclaration single = (OCDeclaration)parent.addAfter(declaration.copy(), declaration);
    // Deleting from the back keeps the indices not yet visited in place.
    for (int i = single.getDeclarators().size() - 1; i >= 0; i--) {
      if (i != index) single.getDeclarators().get(i).delete();
    }
    // The original declarator is removed only once its copy exists.
    declarator.delete();
    return single;
  }

  /**
   * The @synthesize statement narrowed to one entry. The statement holds one entry a property
   * here, so it is returned as it stands.
   */
  public static PsiElement normalizeSynthesizeStatement(com.jetbrains.objc.psi.OCSynthesizeProperty statement) {
    return statement;
  }
}
