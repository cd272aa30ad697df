/*
 * Parses a simple CSS selector's children into an optional namespace prefix, an element name and a
 * list of suffixes, and matches the selector against XML tags. Each getter calls checkIfCached
 * before it reads the fields that initCache fills, so all of them read the same parsed state.
 * isMatch needs the name test to pass and then every suffix to match the same tag.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssSelectorSuffix;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.resolve.CssResolver;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlToken;

final class CssSimpleSelectorImpl extends CssElementImpl implements
		CssSimpleSelector {

	CssSimpleSelectorImpl() {
		super(CssElementTypes.CSS_SIMPLE_SELECTOR);
	}

	public String getElementName() {
		checkIfCached();
		return elementName;
	}

	protected void initCache() {
		// Three layouts are handled: "|a" gives the name "a" with no namespace, "ns|a" gives the
		// namespace "ns" and the name "a", and a plain "a" keeps the first child as the name.
		PsiElement nameChild = getFirstChild();
		PsiElement nsChild = null;
		if (nameChild instanceof XmlToken) {
			PsiElement secondChild = nameChild.getNextSibling();
			if (((XmlToken) nameChild).getTokenType() == CssElementTypes.CSS_PIPE) {
				nameChild = secondChild;
			} else if (secondChild instanceof XmlToken
					&& ((XmlToken) secondChild).getTokenType() == CssElementTypes.CSS_PIPE) {
				nsChild = nameChild;
				nameChild = secondChild.getNextSibling();
			}
		}

		// A name child that is not a token, such as a suffix when the selector has no element
		// name, becomes "", which counts as universal below.
		if (nameChild instanceof XmlToken) {
			elementName = nameChild.getText();
		} else {
			elementName = "";
		}

		if (nsChild != null) {
			namespaceName = nsChild.getText();
		} else {
			namespaceName = null;
		}

		myUniversalSelector = "".equals(elementName) || "*".equals(elementName);
		mySelectorSuffixes = getSelectorSuffixList().getSelectorSuffixes();
	}

	private CssSelectorSuffixListImpl getSelectorSuffixList() {
		return (CssSelectorSuffixListImpl) getChildOfType(CssSelectorSuffixListImpl.class);
	}

	public CssSelectorSuffix[] getSelectorSuffixes() {
		checkIfCached();
		return mySelectorSuffixes;
	}

	public boolean isUniversalSelector() {
		checkIfCached();
		return myUniversalSelector;
	}

	private static boolean isMatch(XmlTag tag,
			CssSelectorSuffix[] selectorSuffixes, CssResolver resolver) {
		boolean match = true;

		// A null array never matches, while an empty array matches because the loop runs zero
		// times. Suffixes are checked from last to first, and the first failure stops the loop.
		if (selectorSuffixes != null) {
			for (int i = selectorSuffixes.length - 1; i >= 0; i--) {
				CssSelectorSuffix selectorSuffix = selectorSuffixes[i];
				if (!selectorSuffix.isMatch(tag, resolver)) {
					match = false;
					break;
				}
			}
		} else {
			match = false;
		}

		return match;
	}

	public boolean isMatch(XmlTag tag, CssResolver resolver) {
		boolean nameMatch = isUniversalSelector() || elementNameMatches(tag);
		return nameMatch && isMatch(tag, getSelectorSuffixes(), resolver);
	}

	private boolean elementNameMatches(XmlTag tag) {
		//TODO: check namespace, and use default namespace when ns specifier is missing
		String tagName = tag.getLocalName();
		String elementName = getElementName();
		// Case is ignored, so a selector name "DIV" matches a tag whose local name is "div".
		return (elementName != null) && elementName.equalsIgnoreCase(tagName);
	}

	private String elementName;
	private String namespaceName;
	private CssSelectorSuffix[] mySelectorSuffixes;
	private boolean myUniversalSelector;

	public String getNamespaceName() {
		checkIfCached();
		return namespaceName;
	}
}
