/*
 * Wraps the generated _OCLexer scanner as a platform lexer and turns on C++ keywords or
 * highlighting mode when asked; the no-argument form enables neither.
 */
package com.jetbrains.objc.lexer;

import com.intellij.lexer.FlexAdapter;

import java.io.Reader;

public class OCLexer extends FlexAdapter 
{
		public OCLexer()
		{
				this(false, false);
		}

		public OCLexer(boolean allowCPPKeywords, boolean highlighting)
		{
				super(new _OCLexer((Reader) null));

				_OCLexer base = (_OCLexer) getFlex();

				if (allowCPPKeywords)
						base.allowCPPKeywords();

				if (highlighting)
						base.forHighlighting();
		}

		public static final int MACRO_BODY_STATE = 8;

}
