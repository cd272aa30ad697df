package com.jetbrains.objc.lang.references.kvc;

import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;
import com.jetbrains.objc.lang.references.OCResourceReferenceContributor;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCSendMessageExpression;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the string literal argument of a key-value coding message its key references: a key
 * ("valueForKey:") as one reference, a key path ("valueForKeyPath:") one per dotted segment.
 */
public class KVCReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    // The two patterns differ only by KVC type, so a literal gets the provider of its message's
    // kind.
    registrar.registerReferenceProvider(isKVCArgument(KVCUtil.KVCType.KEY), new KeyReferenceProvider());
    registrar.registerReferenceProvider(isKVCArgument(KVCUtil.KVCType.KEY_PATH), new KeyPathReferenceProvider());
  }

  private static PsiElementPattern.Capture<OCLiteralExpression> isKVCArgument(final KVCUtil.KVCType type) {
    return PlatformPatterns.psiElement(OCLiteralExpression.class)
      .with(new OCResourceReferenceContributor.IsStringLiteral())
      .with(new PatternCondition<OCLiteralExpression>(null) {
        @Override
        public boolean accepts(@NotNull OCLiteralExpression literal, ProcessingContext context) {
          // The literal, its message argument, then the message: the providers look at the same place.
          PsiElement send = literal.getParent() == null ? null : literal.getParent().getParent();
          // Only the selector is passed, so the receiver's type plays no part: any receiver of a
          // KVC selector qualifies.
          return send instanceof OCSendMessageExpression && KVCUtil.isKVCMethod(((OCSendMessageExpression)send).getMessageSelector(), type);
        }
      });
  }
}
