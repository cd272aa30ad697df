package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiFile;

/**
 * Base of the quick fixes: the text, family, availability and change of a fix, which need only the
 * file.
 */
public abstract class OCQuickFix {
  protected abstract String getTextInternal();

  public abstract String getFamilyName();

  protected abstract boolean isAvailable();

  protected abstract void invoke(PsiFile file);

  public String getText() {
    return getTextInternal();
  }

  public boolean startInWriteAction() {
    return true;
  }
}
