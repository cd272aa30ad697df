/*
 * Builds the syntax tree for strings-file entries. parse wraps the whole token stream in a root
 * node and calls parseSetting until end of input. Each setting expects a key, '=', a value and ';'
 * in that order, using expect. expect consumes one token whether or not it matches, so every pass
 * moves forward and the loop ends. A complete entry becomes a LOCALIZED_STRING node, while an
 * incomplete one leaves only its error marks in the tree.
 */
package com.jetbrains.cidr.xcode;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCTokenTypes;

import org.jetbrains.annotations.NotNull;

public class OCStringsFileParser implements PsiParser {
  @Override
  @NotNull
  public ASTNode parse(final IElementType root, final PsiBuilder _builder) {
    final PsiBuilder builder = _builder;
    final PsiBuilder.Marker rootMarker = builder.mark();
    while (!builder.eof()) {
      parseSetting(builder);
    }

    rootMarker.done(root);

    final ASTNode treeBuilt = builder.getTreeBuilt();

    return treeBuilt;
  }

  private static boolean parseSetting(PsiBuilder builder) {
    final PsiBuilder.Marker lsMarker = builder.mark();

    // The && chain stops at the first token that does not match, so a bad entry consumes tokens
    // only up to and including that token. For example, `"a" "b";` reports the missing '=' at "b",
    // and the next pass starts again at ';'.
    boolean parsed = expect(builder, "Expecting string literal or identifier", OCTokenTypes.STRING_LITERAL, OCTokenTypes.IDENTIFIER) &&
                     expect(builder, "Expecting '='", OCTokenTypes.EQ) &&
                     expect(builder, "Expecting string literal or identifier", OCTokenTypes.STRING_LITERAL, OCTokenTypes.IDENTIFIER) &&
                     expect(builder, "Expecting ';'", OCTokenTypes.SEMICOLON);

    if (parsed) {
      lsMarker.done(OCStringsFileElementTypes.LOCALIZED_STRING);
    }
    else {
      // A dropped marker adds no node, but errors already reported by expect stay in the tree.
      lsMarker.drop();
    }

    return parsed;
  }

  private static boolean expect(PsiBuilder b, String msg, OCElementType... elementTypes) {
    final IElementType tokenType = b.getTokenType();
    for (OCElementType type : elementTypes) {
      if (type == tokenType) {
        b.advanceLexer();
        return true;
      }
    }
    // Advancing after reporting the error keeps the caller's loop from stalling on a token that
    // never matches.
    b.error(msg);
    b.advanceLexer();
    return false;
  }
}
