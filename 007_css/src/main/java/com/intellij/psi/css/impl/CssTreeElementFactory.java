/*
 * Maps CSS element types to the node classes that back them. The parser's composite types go
 * through createComposite, the lazily parsed stylesheet and declaration block go through
 * createLazy, and tokens go through createLeaf. Comments become CssCommentImpl and all other
 * tokens become CssTokenImpl; both present themselves to XML visitors as XML tokens.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.css.CssIdSelector;
import com.intellij.psi.css.impl.util.references.CssClassOrIdReference;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.xml.XmlToken;

/**
 * Creates the PSI class for each CSS element type; registered as the CSS language's tree factory.
 */
public class CssTreeElementFactory extends ASTFactory {
  public CompositeElement createComposite(IElementType type) {
    // Types are compared by identity in a fixed order, and the first match decides the class.
    if (type == CssElementTypes.CSS_RULESET_LIST) return new CssRulesetListImpl();
    if (type == CssElementTypes.CSS_RULESET) return new CssRulesetImpl();
    if (type == CssElementTypes.CSS_SELECTOR_LIST) return new CssSelectorListImpl();
    if (type == CssElementTypes.CSS_SELECTOR) return new CssSelectorImpl();
    if (type == CssElementTypes.CSS_SIMPLE_SELECTOR) return new CssSimpleSelectorImpl();
    if (type == CssElementTypes.CSS_SELECTOR_SUFFIX_LIST) return new CssSelectorSuffixListImpl();
    if (type == CssElementTypes.CSS_CLASS) return new CssClassImpl();
    if (type == CssElementTypes.CSS_ID_SELECTOR) return new CssIdSelectorImpl();
    // The three suffix kinds share one class, which keeps the type so that
    // CssSelectorSuffixImpl.isMatch can tell attribute suffixes from the others.
    if (type == CssElementTypes.CSS_PSEUDO_CLASS || type == CssElementTypes.CSS_PSEUDO_ELEMENT ||
        type == CssElementTypes.CSS_ATTRIBUTE) {
      return new CssSelectorSuffixImpl(type);
    }
    if (type == CssElementTypes.CSS_DECLARATION) return new CssDeclarationImpl();
    if (type == CssElementTypes.CSS_TERM_LIST) return new CssTermListImpl();
    if (type == CssElementTypes.CSS_TERM) return new CssTermImpl();
    if (type == CssElementTypes.CSS_FUNCTION) return new CssFunctionImpl();
    if (type == CssElementTypes.CSS_URI) return new CssUriImpl();
    if (type == CssElementTypes.CSS_STRING) return new CssStringImpl();
    if (type == CssElementTypes.CSS_IMPORT) return new CssImportImpl();
    if (type == CssElementTypes.CSS_MEDIUM_LIST) return new CssMediumListImpl();
    if (type == CssElementTypes.CSS_MEDIA) return new CssMediaImpl();
    // Any composite type not listed, such as the import list that CssStylesheetImpl reads, becomes
    // a plain CssElementImpl.
    return new CssElementImpl(type);
  }

  public LazyParseableElement createLazy(ILazyParseableElementType type, CharSequence text) {
    if (type == CssElementTypes.CSS_STYLESHEET) return new CssStylesheetImpl(text);
    if (type == CssElementTypes.CSS_DECLARATION_BLOCK) return new CssBlockImpl(text);
    // Lazy types other than these two get null from this factory.
    return null;
  }

  public LeafElement createLeaf(IElementType type, CharSequence text) {
    if (type == CssElementTypes.CSS_COMMENT) return new CssCommentImpl(type, text);
    // Every token type except CSS_COMMENT becomes a CssTokenImpl.
    return new CssTokenImpl(type, text);
  }

  /**
   * A CSS comment: a comment that is a CSS token too, so the formatter lays it out as one.
   */
  public static class CssCommentImpl extends PsiCommentImpl implements XmlToken {
    public CssCommentImpl(IElementType type, CharSequence text) {
      super(type, text);
    }

    public void accept(PsiElementVisitor visitor) {
      // XML visitors see the comment as a token; any other visitor gets the comment handling of
      // PsiCommentImpl.
      if (visitor instanceof XmlElementVisitor) {
        ((XmlElementVisitor)visitor).visitXmlToken(this);
      }
      else {
        super.accept(visitor);
      }
    }
  }

  /**
   * A CSS token in the tree; callers tell tokens apart by their token type.
   */
  public static class CssTokenImpl extends LeafPsiElement implements XmlToken {
    public CssTokenImpl(IElementType type, CharSequence text) {
      super(type, text);
    }

    /** The name of a class or id selector refers to the selectors of the file (CssClassOrIdReference). */
    public PsiReference[] getReferences() {
      // && binds before ||, so an identifier under a class selector qualifies, and any token under
      // an id selector qualifies.
      if (getParent() instanceof CssClass && getTokenType() == CssElementTypes.CSS_IDENT || getParent() instanceof CssIdSelector) {
        return new PsiReference[]{new CssClassOrIdReference(this, true)};
      }
      return PsiReference.EMPTY_ARRAY;
    }

    public void accept(PsiElementVisitor visitor) {
      // Unlike comments, tokens fall back to visitElement rather than to a superclass accept.
      if (visitor instanceof XmlElementVisitor) {
        ((XmlElementVisitor)visitor).visitXmlToken(this);
      }
      else {
        visitor.visitElement(this);
      }
    }
  }
}
