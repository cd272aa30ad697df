/*
 * Implements a declaration on top of its child nodes: the name is gathered from the tokens before
 * the colon, the value is the term list child, and shorthand data comes from the property table
 * under the canonical property name. getShorthandPsiValue gives each value term to the first
 * expanded property whose descriptor accepts it. Equality compares the name without case, the
 * trimmed value text and the important flag, while the hash uses only the lowercased name and the
 * value text.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorFactory;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A declaration: the property name up to the ':', the term list and an optional "!important".
 */
final class CssDeclarationImpl extends CssElementImpl implements CssDeclaration {
  CssDeclarationImpl() {
    super(CssElementTypes.CSS_DECLARATION);
  }

  public String getPropertyName() {
    StringBuilder name = new StringBuilder();
    // up to the colon, or to the value when the colon is missing
    for (TreeElement child = getFirstChildNode();
         child != null && child.getElementType() != CssElementTypes.CSS_COLON && child.getElementType() != CssElementTypes.CSS_TERM_LIST;
         child = child.getTreeNext()) {
      // Appending every child's text keeps a name split over several tokens whole; the trim then
      // drops surrounding whitespace, e.g. "color :" yields "color".
      name.append(child.getText());
    }
    return name.toString().trim();
  }

  public CssTermList getValue() {
    return PsiTreeUtil.getChildOfType(this, CssTermList.class);
  }

  public boolean isImportant() {
    // The "!important" marker is a child node of its own, so the flag is a child lookup rather
    // than a text search.
    return findChildByType(CssElementTypes.CSS_IMPORTANT) != null;
  }

  public CssPropertyDescriptor getDescriptor() {
    // Looked up by the canonical name rather than the raw text; null when the table has no entry,
    // which expandShorthandProperty turns into an empty array.
    return CssElementDescriptorFactory.getDescriptor(CssDescriptorsUtil.getCannonicalPropertyName(this));
  }

  public boolean isShorthandProperty() {
    // A property counts as a shorthand only if the table lists expansions for it, so unknown
    // properties never do.
    return expandShorthandProperty().length > 0;
  }

  public String[] expandShorthandProperty() {
    CssPropertyDescriptor descriptor = getDescriptor();
    return descriptor == null ? ArrayUtil.EMPTY_STRING_ARRAY : descriptor.getShorthands();
  }

  /** Each term goes to the first of the shorthand's properties that takes it. */
  public PsiElement[] getShorthandPsiValue(String propertyName) {
    List<PsiElement> result = new ArrayList<PsiElement>();
    CssTermList value = getValue();
    if (value == null) return PsiElement.EMPTY_ARRAY;
    for (CssTerm term : value.getTerms()) {
      for (String shorthand : expandShorthandProperty()) {
        CssPropertyDescriptor descriptor = CssElementDescriptorFactory.getDescriptor(shorthand);
        // The loop breaks at the first property that accepts the term, even when it is not the one
        // asked for, so each term goes to at most one property and terms no property accepts are
        // dropped; e.g. if border-width takes "1px" first, asking for border-style never returns
        // "1px".
        if (descriptor != null && descriptor.isValidValue(term)) {
          if (shorthand.equals(propertyName)) result.add(term);
          break;
        }
      }
    }
    return result.toArray(new PsiElement[result.size()]);
  }

  public boolean isEqualTo(Object object) {
    if (!(object instanceof CssDeclaration)) return false;
    CssDeclaration other = (CssDeclaration)object;
    // Names compare ignoring case but values by exact trimmed text, so "COLOR: red" equals "color:
    // red" while "color: Red" does not.
    return getPropertyName().equalsIgnoreCase(other.getPropertyName()) && valueText(this).equals(valueText(other)) &&
           isImportant() == other.isImportant();
  }

  public int equalityHashCode() {
    // The name is lowercased and the important flag is left out, so declarations that isEqualTo
    // finds equal get the same hash.
    return getPropertyName().toLowerCase().hashCode() * 31 + valueText(this).hashCode();
  }

  private static String valueText(CssDeclaration declaration) {
    CssTermList value = declaration.getValue();
    // A declaration without a term list counts as having the empty value, so two such declarations
    // of the same property compare equal.
    return value == null ? "" : value.getText().trim();
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // CSS visitors get the declaration callback; any other visitor only gets visitElement.
    if (visitor instanceof CssElementVisitor) {
      ((CssElementVisitor)visitor).visitCssDeclaration(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
