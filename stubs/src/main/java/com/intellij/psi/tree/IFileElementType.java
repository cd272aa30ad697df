// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IFileElementType extends ILazyParseableElementType {
  public IFileElementType(Language language) {
    this("FILE", language);
  }

  public IFileElementType(String debugName, Language language) {
    super(debugName, language);
  }
}
