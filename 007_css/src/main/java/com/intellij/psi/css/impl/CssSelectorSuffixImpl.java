package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssSelectorSuffix;
import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTag;

/**
 * A pseudo class, pseudo element or attribute suffix. Attribute selectors match tags that have
 * the attribute (with the value, for "=" and the other operators); pseudo classes depend on the
 * document's state and are taken to match.
 */
class CssSelectorSuffixImpl extends CssElementImpl implements CssSelectorSuffix {
  CssSelectorSuffixImpl(IElementType type) {
    super(type);
  }

  public boolean isMatch(XmlTag tag, CssResolver resolver) {
    // Pseudo classes and pseudo elements always match.
    if (getNode().getElementType() != CssElementTypes.CSS_ATTRIBUTE) return true;
    String text = getText();
    // Strips '[' and, when present, ']': "[lang|=en]" gives "lang|=en".
    String inner = text.substring(1, text.endsWith("]") ? text.length() - 1 : text.length()).trim();
    int eq = inner.indexOf('=');
    if (eq < 0) return tag.getAttribute(inner) != null;
    // Drops the operator character before '=' from the name: "lang|" gives "lang".
    String value = tag.getAttributeValue(inner.substring(0, eq).replaceAll("[~|^$*]$", "").trim());
    // Removes one leading and one trailing quote: "'en'" gives "en".
    String expected = inner.substring(eq + 1).trim().replaceAll("^[\"']|[\"']$", "");
    if (value == null) return false;
    switch (inner.charAt(eq - 1)) {
      // Whole-word match: "a b c" with "~=b" is true, "~=bc" is false.
      case '~': return (" " + value + " ").contains(" " + expected + " ");
      case '^': return value.startsWith(expected);
      case '$': return value.endsWith(expected);
      case '*': return value.contains(expected);
      // Equal, or followed by a hyphen: "en-US" with "|=en" is true.
      case '|': return value.equals(expected) || value.startsWith(expected + "-");
      default: return value.equals(expected);
    }
  }
}
