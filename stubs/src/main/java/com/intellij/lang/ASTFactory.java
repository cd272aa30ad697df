// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Creates tree nodes: through the factory the descriptor registers for the type's language when
// it makes one, otherwise a plain PSI node.
package com.intellij.lang;

import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

public abstract class ASTFactory {
  public CompositeElement createComposite(IElementType type) {
    return null;
  }

  public LazyParseableElement createLazy(ILazyParseableElementType type, CharSequence text) {
    return null;
  }

  public LeafElement createLeaf(IElementType type, CharSequence text) {
    return null;
  }

  private static ASTFactory factory(IElementType type) {
    return LanguageASTFactory.INSTANCE.forLanguage(type.getLanguage());
  }

  /**
   * Unlike the platform, a type implementing ICompositeElementType does not make its own node
   * here.
   */
  public static CompositeElement composite(IElementType type) {
    ASTFactory factory = factory(type);
    CompositeElement element = factory == null ? null : factory.createComposite(type);
    return element != null ? element : withDefinitionPsi(type);
  }

  public static LazyParseableElement lazy(ILazyParseableElementType type, CharSequence text) {
    ASTFactory factory = factory(type);
    LazyParseableElement element = factory == null ? null : factory.createLazy(type, text);
    return element != null ? element : new LazyParseablePsiElement(type, text);
  }

  /**
   * Likewise a type implementing ILeafElementType does not make its own leaf.
   */
  public static LeafElement leaf(IElementType type, CharSequence text) {
    if (type == TokenType.WHITE_SPACE) return new PsiWhiteSpaceImpl(text);
    ASTFactory factory = factory(type);
    LeafElement element = factory == null ? null : factory.createLeaf(type, text);
    return element != null ? element : new LeafPsiElement(type, text);
  }

  public static LeafElement whitespace(CharSequence text) {
    return new PsiWhiteSpaceImpl(text);
  }

  /** A node whose PSI the language's parser definition makes (createElement), else one that is its own PSI. */
  private static CompositeElement withDefinitionPsi(IElementType type) {
    ParserDefinition definition = type.getLanguage() == null ? null : LanguageParserDefinitions.INSTANCE.forLanguage(type.getLanguage());
    CompositeElement node = new CompositeElement(type);
    com.intellij.psi.PsiElement psi = definition == null ? null : definition.createElement(node);
    if (psi == null) return new CompositePsiElement(type);
    node.setPsi(psi);
    return node;
  }
}
