/*
 * Wraps the generated JavaScript lexer so that its state also stores a tag count: the low five
 * bits hold the base lexer state and the higher bits hold the count.
 */
package com.intellij.lang.javascript;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.FlexLexer;

public final class JSFlexAdapter extends FlexAdapter
{
	private static final int TAG_COUNT_SHIFT = 5;
	/**
	 * Equals 31, the mask that keeps the low five bits. A base state of 32 or more would overlap
	 * the tag count.
	 */
	private static final int BASE_STATE_MASK = (1 << TAG_COUNT_SHIFT) - 1;

	public JSFlexAdapter(DialectOptionHolder optionHolder)
	{
		this(new _JavaScriptLexer(false, optionHolder));
	}

	public JSFlexAdapter(FlexLexer lexer)
	{
		super(lexer);
		assert lexer instanceof _JavaScriptLexer;
	}

	public void start(CharSequence buffer, int startOffset, int endOffset, int initialState)
	{
		// Unpacks the state made by getState. For 67, the base state is 67 & 31 = 3 and the tag
		// count is 67 >> 5 = 2.
		final int baseState = initialState & BASE_STATE_MASK;

		super.start(buffer, startOffset, endOffset, baseState);

		final int tagCount = initialState >> TAG_COUNT_SHIFT;
		((_JavaScriptLexer) getFlex()).setTagCount(tagCount);
	}

	public int getState()
	{
		final int baseState = super.getState();
		final int tagCount = ((_JavaScriptLexer) getFlex()).getTagCount();

		// Packs the state for a restart: base 3 with tag count 2 gives 3 + (2 << 5) = 67.
		return baseState + (tagCount << TAG_COUNT_SHIFT);
	}
}
