/*
 * Makes a single reference for a plain key literal, covering all the text between the quotes, when
 * the key and receiver class pass KVCUtil.isValidPairForReferring. An empty string gives an empty
 * range and no reference. Any rejection returns an empty array rather than null.
 */
package com.jetbrains.objc.lang.references.kvc;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCResolvesToSymbol;
import com.jetbrains.objc.symbols.OCClassSymbol;

import org.jetbrains.annotations.NotNull;

public class KeyReferenceProvider extends KVCReferencesProvider {

  @Override
  protected KeyReference[] getReferences(@NotNull OCLiteralExpression literal, @NotNull ASTNode stringLiteral, @NotNull OCResolvesToSymbol<OCClassSymbol> receiverClass) {
    int contentsStartOffset = stringLiteral.getPsi().getStartOffsetInParent();
    TextRange literalContentsRange = new TextRange(contentsStartOffset + 1, contentsStartOffset + stringLiteral.getTextLength() - 1);
    if (!literalContentsRange.isEmpty()) {
      String key = stringLiteral.getText().substring(1, stringLiteral.getText().length() - 1);
      // The key is not split on dots here, so a dotted string is checked as one member name.
      if (KVCUtil.isValidPairForReferring(receiverClass.resolveToSymbol(), key, literal.getContainingOCFile())) {
        return new KeyReference[]{new KeyReference(receiverClass, literal, literalContentsRange, key)};
      }
    }
    return new KeyReference[0];
  }
}
