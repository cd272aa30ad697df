/*
 * Classifies a CSS term by the shape of its syntax tree into a type such as number, length,
 * colour, URI or identifier. The result is cached together with the text it was computed from.
 * getTermType reuses the cached type while the text is unchanged, and otherwise calls
 * _calcTermType, which inspects the first child node and that node's own children. Unit suffixes
 * are found by binary search in lowercased copies of the suffix arrays from the completion
 * lookups, which the static block sorts once when the class loads.
 */
package com.intellij.psi.css.impl;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermType;
import com.intellij.psi.css.impl.util.completion.AngleUserLookup;
import com.intellij.psi.css.impl.util.completion.FrequencyUserLookup;
import com.intellij.psi.css.impl.util.completion.LengthUserLookup;
import com.intellij.psi.css.impl.util.completion.TimeUserLookup;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.util.ColorSampleLookupValue;

import java.util.Arrays;
import java.util.Comparator;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssTermImpl extends CssElementImpl implements CssTerm

{

	public CssTermImpl() {
		super(CssElementTypes.CSS_TERM);
	}

	private static String[] toLowerCase(String... strs) {
		// Builds a new array, so the static sort reorders these copies and leaves the lookup
		// classes' arrays as they were.
		String[] result = new String[strs.length];
		for (int i = 0; i < strs.length; i++) {
			result[i] = strs[i].toLowerCase();
		}
		return result;
	}

	@NotNull
	public CssTermType getTermType() {
		// text stays null unless a cached type exists, so getText is read at most once per call.
		String text = null;
		if (myTermType != null && myTermText != null) {
			text = getText();
			// Editing the term changes its text, so a mismatch drops the stale type and forces a
			// recomputation.
			if (!myTermText.equals(text)) {
				myTermType = null;
			}
		}

		if (myTermType == null) {
			myTermType = _calcTermType();
			myTermText = text == null ? getText() : text;
		}

		// Falling back to IDENT and logging means callers always get a non-null type, as the
		// @NotNull contract requires.
		if (myTermType == null) {
			LOG.info(String.format("Unknown CSS Term: %s", getText()));
			myTermType = CssTermTypes.IDENT;
		}
		
		return myTermType;
	}

	private CssTermType _calcTermType() {
		// Classification reads the children of the element that CompletionUtil maps this one to,
		// or of this element when that gives null.
		CssTerm term = (CssTerm) CompletionUtil.getOriginalElement(this);
		term = term == null ? this : term;

		PsiElement child = term.getFirstChild();

		if (child != null) {
			ASTNode astNode = child.getNode();

			if (astNode != null) {
				final IElementType type = astNode.getElementType();
				final ASTNode firstTreeChild = astNode.getFirstChildNode();
				final ASTNode lastTreeChild = astNode.getLastChildNode();

				// "12", with a single number child, gives NUMBER and "50%" gives PERCENTAGE. A
				// number whose last child is neither an identifier nor a percent sign falls
				// through to IDENT.
				if (CssElementTypes.CSS_NUMBER_TERM == type) {
					if (CssElementTypes.CSS_NUMBER == firstTreeChild.getElementType()) {
						if (firstTreeChild == lastTreeChild) {
							return CssTermTypes.NUMBER;
						}

						if (CssElementTypes.CSS_IDENT == lastTreeChild.getElementType()) {
							// The suffix is lowercased to match the lowercased arrays, so the unit
							// lookup ignores case.
							final String suffixText = lastTreeChild.getText().toLowerCase();

							if (Arrays.binarySearch(LENGTH_SUFFIXES, suffixText, ourSuffixComparator) >= 0) {
								return CssTermTypes.LENGTH;
							}
							if (Arrays.binarySearch(FREQUENCY_SUFFIXES, suffixText, ourSuffixComparator) >= 0) {
								return CssTermTypes.FREQUENCY;
							}
							if (Arrays.binarySearch(TIME_SUFFIXES, suffixText, ourSuffixComparator) >= 0) {
								return CssTermTypes.TIME;
							}
							// A grid track's share of the free space, e.g. "1fr".
							if (FLEX_SUFFIX.equals(suffixText)) {
								return CssTermTypes.FLEX;
							}
							// must be at the end, as we search for ANGLE by default
							//when suffix other than LENGTH, FREQUENCY, TIME or FLEX.
							return CssTermTypes.ANGLE;
						} else if (CssElementTypes.CSS_PERCENT == lastTreeChild.getElementType()) {
							return CssTermTypes.PERCENTAGE;
						}
					}
				} else if (CssElementTypes.CSS_MINUS == type) {
					// A minus sign counts only when a number term follows it: "-2%" gives
					// NEGATIVE_PERCENTAGE and "-2" gives NEGATIVE_NUMBER. An identifier suffix
					// that is not a length, or anything else after the minus, falls through to
					// IDENT.
					PsiElement numberTerm = child.getNextSibling();

					if (numberTerm != null) {
						ASTNode node = numberTerm.getNode();

						if (node != null && CssElementTypes.CSS_NUMBER_TERM == node.getElementType()) {
							ASTNode lastNumberTermNode = node.getLastChildNode();

							if (lastNumberTermNode != null) {
								if (CssElementTypes.CSS_IDENT == lastNumberTermNode.getElementType()) {
									final String lenghtSuffixText = lastNumberTermNode.getText().toLowerCase();

									if (Arrays.binarySearch(LENGTH_SUFFIXES, lenghtSuffixText, ourSuffixComparator) >= 0) {
										return CssTermTypes.NEGATIVE_LENGTH;
									}
								} else if (CssElementTypes.CSS_PERCENT == lastNumberTermNode.getElementType()) {
									return CssTermTypes.NEGATIVE_PERCENTAGE;
								} else if (CssElementTypes.CSS_NUMBER == lastNumberTermNode.getElementType()) {
									return CssTermTypes.NEGATIVE_NUMBER;
								}
							}
						}
					}
				} else if (CssElementTypes.CSS_HASH == type) {
					return matchHashColor() ? CssTermTypes.COLOR : CssTermTypes.IDENT;
				} else if (CssElementTypes.CSS_FUNCTION == type) {
					if (CssElementTypes.CSS_FUNCTION_TOKEN == firstTreeChild.getElementType()) {
						String text = firstTreeChild.getText().toLowerCase();
						// The function token text is lowercased before the comparison, so the
						// function name's case does not matter. Any other function falls through
						// to IDENT.
						if (COLOR_FUNCTION_NAME.equals(text) || COLOR_FUNCTION_NAME_2.equals(text) || COLOR_FUNCTION_NAME_3.equals(text) || COLOR_FUNCTION_NAME_4.equals(text)) {
							return CssTermTypes.COLOR;
						} else if (RECT_FUNCTION_NAME.equals(text)) {
							return CssTermTypes.RECT;
						} else if (ATTR_FUNCTION_NAME.equals(text)) {
							return CssTermTypes.ATTR;
						} else if (COUNTER_FUNCTION_NAME.equals(text)) {
							return CssTermTypes.COUNTER;
						}
					}
				} else if (CssElementTypes.CSS_URI == type) {
					return CssTermTypes.URI;
				} else if (CssElementTypes.CSS_IDENT == type) {
					// Reads the whole term's text. An identifier is a colour only if it is a known
					// named colour or system colour, and all other identifiers end as IDENT.
					String colorName = getText().toLowerCase();
					if (ColorSampleLookupValue.getHexCodeForColorName(colorName) != null || ColorSampleLookupValue.isSystemColorName(colorName)) {
						return CssTermTypes.COLOR;
					}
				}
			}
		}

		return CssTermTypes.IDENT;
	}

	private boolean matchHashColor() {
		String s = getText().toLowerCase();
		// Only three or six hex digits after "#" count, so "#ABC" (lowercased first) is a colour,
		// while "#abcd" is an identifier.
		return s.matches("#([0-9a-f]{3}|[0-9a-f]{6})$");
	}

	@Override
	public void accept(@NotNull PsiElementVisitor visitor) {
		// Only CSS-aware visitors get the term-specific callback, and all other visitors see a
		// generic element.
		if (visitor instanceof CssElementVisitor)

		{
			((CssElementVisitor) visitor).visitCssTerm(this);
		} else {
			visitor.visitElement(this);
		}
	}

	/**
	 * Plain String ordering is the same natural order that Arrays.sort uses in the static block,
	 * and binarySearch needs that matching order to give correct results.
	 */
	private static class SuffixComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return ((String) o1).compareTo((String) o2);
		}
	}

	/**
	 * getTermType writes both fields together, and myTermText holds the text that myTermType was
	 * computed for.
	 */
	private CssTermType myTermType;
	private String myTermText;

	private static final Logger LOG = Logger.getInstance("#com.intellij.psi.css.impl.CssTermImpl");

	@NonNls
	private static final String COLOR_FUNCTION_NAME = "rgb";
	@NonNls
	private static final String COLOR_FUNCTION_NAME_2 = "rgba";
	@NonNls
	private static final String COLOR_FUNCTION_NAME_3 = "hsl";
	@NonNls
	private static final String COLOR_FUNCTION_NAME_4 = "hsla";
	@NonNls
	private static final String RECT_FUNCTION_NAME = "rect";
	@NonNls
	private static final String ATTR_FUNCTION_NAME = "attr";
	@NonNls
	private static final String COUNTER_FUNCTION_NAME = "counter";

	@NonNls
	private static final String[] LENGTH_SUFFIXES = toLowerCase(LengthUserLookup.LENGTH_SUFFIXES);
	@NonNls
	private static final String[] ANGLE_SUFFIXES = toLowerCase(AngleUserLookup.ANGLE_SUFFIXES);
	@NonNls
	private static final String[] FREQUENCY_SUFFIXES = toLowerCase(FrequencyUserLookup.FREQUENCY_SUFFIXES);
	@NonNls
	private static final String[] TIME_SUFFIXES = toLowerCase(TimeUserLookup.TIME_SUFFIXES);
	@NonNls
	private static final String FLEX_SUFFIX = "fr";

	private static final Comparator ourSuffixComparator = new SuffixComparator();

	static {
		// The sorting must finish before any binary search runs. The arrays above already exist at
		// this point because static initialisers run in textual order.
		Arrays.sort(LENGTH_SUFFIXES);
		Arrays.sort(ANGLE_SUFFIXES);
		Arrays.sort(FREQUENCY_SUFFIXES);
		Arrays.sort(TIME_SUFFIXES);
	}
}
