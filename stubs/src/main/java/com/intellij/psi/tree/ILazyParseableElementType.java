// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Its nodes keep their text and are parsed into children by parseContents when first read.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;

public class ILazyParseableElementType extends IElementType {
  public ILazyParseableElementType(String debugName, Language language) {
    super(debugName, language);
  }

  public ASTNode parseContents(ASTNode chameleon) {
    // Null here; the platform parses with the language's parser.
    return null;
  }
}
