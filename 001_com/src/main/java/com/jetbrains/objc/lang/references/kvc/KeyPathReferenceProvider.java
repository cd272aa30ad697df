/*
 * Splits a key-path literal on dots and makes one KeyReference per segment, each resolved against
 * the class reached by the segments before it. The first segment uses the message receiver's
 * class. Each later segment uses a Property2ClassRef built from the previous reference, which
 * resolves that member and takes its property type or method return type as the next receiver.
 * Splitting stops at the first segment that fails validation.
 */
package com.jetbrains.objc.lang.references.kvc;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCResolvesToSymbol;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class KeyPathReferenceProvider extends KVCReferencesProvider {

  @Override
  protected KeyReference[] getReferences(@NotNull OCLiteralExpression literal, @NotNull ASTNode stringLiteral,
                                         @NotNull OCResolvesToSymbol<OCClassSymbol> receiverClass) {
    // The range excludes the two quote characters; for a string token starting at offset 1 in the
    // literal with text "a.bc" in quotes, the contents range is 2 to 6.
    int contentsStartOffset = stringLiteral.getPsi().getStartOffsetInParent();
    TextRange literalContentsRange =
      new TextRange(contentsStartOffset + 1, contentsStartOffset + stringLiteral.getTextLength() - 1);
    List<KeyReference> result = new ArrayList<KeyReference>();
    if (!literalContentsRange.isEmpty()) {
      String key = stringLiteral.getText().substring(1, stringLiteral.getText().length() - 1);
      // For "a.bc" above, "a" covers 2 to 3 and "bc" covers 4 to 6, because the offset grows by
      // each segment's length plus one for the dot.
      String[] split = key.split("\\.");
      int offset = 0;
      OCFile context = literal.getContainingOCFile();
      for (String aSplit : split) {
        // After each accepted segment receiverClass is replaced, so this call may resolve the
        // whole chain of earlier segments.
        OCClassSymbol aClassSymbol = receiverClass.resolveToSymbol();
        if (KVCUtil.isValidPairForReferring(aClassSymbol, aSplit, context)) {
          int startOffset = literalContentsRange.getStartOffset() + offset;
          TextRange range = new TextRange(startOffset, startOffset + aSplit.length());
          KeyReference keyReference = new KeyReference(receiverClass, literal, range, aSplit);
          result.add(keyReference);
          receiverClass = new Property2ClassRef(keyReference);
          offset += aSplit.length() + 1;
        }
        else {
          // A rejected segment ends the loop, so no later segment gets a reference even if it
          // would be valid.
          break;
        }
      }
    }
    return result.toArray(new KeyReference[result.size()]);
  }


  private static class Property2ClassRef implements OCResolvesToSymbol<OCClassSymbol> {

    private KeyReference myKeyReference;

    public Property2ClassRef(KeyReference keyReference) {
      myKeyReference = keyReference;
    }

    @Override
    public OCClassSymbol resolveToSymbol() {
      // If the member is missing or is neither a property nor a method, the type stays null and
      // getReceiverClass returns null, so the next segment fails validation.
      OCMemberSymbol property = myKeyReference.resolveToSymbol();
      OCType returnType = null;
      if (property instanceof OCPropertySymbol) {
        returnType = property.getType();
      }
      else if (property instanceof OCMethodSymbol) {
        returnType = ((OCMethodSymbol)property).getReturnType();
      }

      OCClassSymbol receiverClass = KVCUtil.getReceiverClass(returnType, ((OCLiteralExpression)myKeyReference.getElement()).getContainingOCFile());
      return receiverClass;
    }
  }
}
