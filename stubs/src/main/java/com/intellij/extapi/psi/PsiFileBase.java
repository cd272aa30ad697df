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

  public <T> T[] findChildrenByClass(Class<T> aClass) {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfType(this, aClass);
  }
}
