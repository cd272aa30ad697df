/*
 * Supplies references for a string literal passed as the key argument of a key-value coding
 * message send. getReferencesByElement first uses KVCUtil to check that the literal is the key
 * argument of a known selector. It then finds the literal's string token and wraps the receiver
 * expression in a lazily resolved class lookup. Subclasses turn the string's text into
 * KeyReference objects for that class. Any failed check, or a null result from the subclass,
 * yields an empty array.
 */
package com.jetbrains.objc.lang.references.kvc;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCResolvesToSymbol;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCClassSymbol;

import org.jetbrains.annotations.NotNull;

public abstract class KVCReferencesProvider extends PsiReferenceProvider {

  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull final PsiElement element,
                                               @NotNull ProcessingContext context) {
    // The grandparent is tested because the literal is expected inside a message argument, whose
    // parent is the send expression.
    PsiElement parent = element.getParent().getParent();
    if (parent instanceof OCSendMessageExpression && element instanceof OCLiteralExpression) {
      final OCLiteralExpression literal = (OCLiteralExpression)element;
      OCSendMessageExpression sendMessageExpression = (OCSendMessageExpression)parent;
      if (KVCUtil.isLiteralOnRightPlace(literal, sendMessageExpression)) {
        final ASTNode stringLiteral = literal.getNode().findChildByType(OCTokenTypes.STRING_LITERAL);
        if (stringLiteral != null) {
          final OCExpression receiverExpression = sendMessageExpression.getReceiverExpression();
          if (receiverExpression != null) {
            // Resolution is deferred: the receiver's type is computed each time resolveToSymbol is
            // called, not when the references are created.
            OCResolvesToSymbol<OCClassSymbol> receiverClassRef = new OCResolvesToSymbol<OCClassSymbol> () {
              @Override
              public OCClassSymbol resolveToSymbol() {
                OCType type = receiverExpression.getResolvedType();
                return KVCUtil.getReceiverClass(type, ((OCLiteralExpression)element).getContainingOCFile());
              }
            };
            KeyReference[] references = getReferences(literal, stringLiteral, receiverClassRef);
            if (references != null)
              return references;
          }
        }
      }
    }
    return new PsiReference[0];
  }

  /**
   * Implementations get the literal, its string-literal token and the receiver class supplier;
   * returning null is treated by the caller as no references.
   */
  abstract protected KeyReference[] getReferences(@NotNull OCLiteralExpression literal, @NotNull ASTNode stringLiteral,
                                                  @NotNull OCResolvesToSymbol<OCClassSymbol> receiverClass);
}
