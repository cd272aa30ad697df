// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;

public abstract class IErrorCounterReparseableElementType extends ILazyParseableElementType {
  public IErrorCounterReparseableElementType(String debugName, Language language) {
    super(debugName, language);
  }

  public abstract int getErrorsCount(CharSequence seq, Project project);
}
