// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;

public abstract class PsiFileBase extends PsiFileImpl {
  protected PsiFileBase(FileViewProvider viewProvider, Language language) {
    super(LanguageParserDefinitions.INSTANCE.forLanguage(language).getFileNodeType(), viewProvider);
  }

  @SuppressWarnings("unchecked")
  public <T> T[] findChildrenByClass(Class<T> aClass) {
    java.util.List<T> result = new java.util.ArrayList<T>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result.toArray((T[])java.lang.reflect.Array.newInstance(aClass, result.size()));
  }
}
