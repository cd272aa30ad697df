// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;

public interface TemplateLanguageFileViewProvider extends FileViewProvider {
  Language getTemplateDataLanguage();
}
