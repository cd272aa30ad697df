package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;

/**
 * A connection in a storyboard: an outlet or action whose class is found from the scene's objects
 * rather than from the File's Owner of a XIB.
 */
public abstract class SBConnectionReference extends IBConnectionReference {
  /**
   * Abstract, so only concrete subclasses are ever created.
   */
  public SBConnectionReference(PsiElement element) {
    super(element);
  }
}
