/*
 * Chooses how JavaScript PSI elements are split into words for the spellchecker. Dotted qualified
 * names, and quoted property names that are not Java identifiers, use the attribute-value
 * splitter. String literals use the string-literal splitter, and quoted identifier-like property
 * names are checked with their quotes stripped. XML literals, definition expressions and
 * attributes whose reference resolves are skipped, and every other element falls back to the
 * default strategy.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.spellchecker.inspections.SplitterFactory;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.Token;
import com.intellij.spellchecker.tokenizer.Tokenizer;

import org.jetbrains.annotations.NotNull;

public class JSSpellcheckingStrategy extends SpellcheckingStrategy {
  @Override
  @NotNull
  public Tokenizer getTokenizer(final PsiElement element) {
    if (element instanceof JSQualifiedNamedElement) {
      // dotted qualified names are split like attribute values
      final JSQualifiedNamedElement qualifiedNamedElement = (JSQualifiedNamedElement)element;
      final ASTNode node = qualifiedNamedElement.findNameIdentifier();

      // A qualified name without a dot, or without a name identifier, falls through to the default
      // tokenizer.
      if (node != null && node.textContains('.')) {
        return attrValueSplitter(node);
      }
    }
    else if (element instanceof JSLiteralExpression) {
      if (element instanceof JSXmlLiteralExpressionImpl) {
        return EMPTY_TOKENIZER;
      }

      // The whole literal becomes one token, and the string-literal splitter breaks it into words.
      return new Tokenizer() {
        public Token[] tokenize(@NotNull final PsiElement element) {
          return new Token[] { new Token(element, SplitterFactory.getInstance().getStringLiteralSplitter())};
        }
      };
    }
    else if (element instanceof JSAttribute) {
      final PsiReference psiReference = element.getReference();

      // An attribute with no reference, or one that does not resolve, falls through to the default
      // tokenizer.
      if (psiReference != null && psiReference.resolve() != null) {
        return EMPTY_TOKENIZER; // resolved attributes are not spell checked
      }
    } else if (element instanceof JSProperty) {
      final ASTNode node = ((JSProperty)element).findNameIdentifier();
      // Only names written with quote characters get special handling. Unquoted property names
      // fall through to the default tokenizer.
      if (node != null && (node.textContains('\'') || node.textContains('"'))) {
        final String text = node.getText();
        if (!StringUtil.isJavaIdentifier(text)) {
          return attrValueSplitter(node);
        } else {
          return new Tokenizer() {
            public Token[] tokenize(@NotNull final PsiElement element) {
              // The token text has the quotes stripped, and the offset of 1 accounts for the
              // leading quote so positions still map back into the node.
              return new Token[] { new Token(node.getPsi(), StringUtil.stripQuotesAroundValue(text), true,
              1,
              SplitterFactory.getInstance().getIdentifierSplitter()
            )};
            }
          };
        }
      }
    } else if (element instanceof JSDefinitionExpression) {
      return EMPTY_TOKENIZER;
    }

    return super.getTokenizer(element);
  }

  /**
   * The returned tokenizer ignores the element passed to tokenize and always emits one token for
   * the captured name node.
   */
  private Tokenizer attrValueSplitter(final ASTNode node) {
    return new Tokenizer() {
      public Token[] tokenize(@NotNull final PsiElement element) {
        return new Token[] {
          new Token(node.getPsi(), true, SplitterFactory.getInstance().getAttributeValueSplitter())};
      }
    };
  }

  @NotNull
  public Language getLanguage() {
    // Binds this strategy to the JavaScript language taken from the support loader.
    return JavaScriptSupportLoader.JAVASCRIPT.getLanguage();
  }
}
