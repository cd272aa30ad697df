// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.util.CharTable;

public class DummyHolderFactory {
  public static DummyHolder createHolder(PsiManager manager, PsiElement context, CharTable table) {
    return new DummyHolder(manager, context, table);
  }
}
