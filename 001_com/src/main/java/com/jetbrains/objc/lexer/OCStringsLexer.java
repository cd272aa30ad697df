/*
 * Wraps the generated _OCStringsLexer scanner as a platform lexer and turns on highlighting mode
 * when asked; the no-argument form leaves it off.
 */
package com.jetbrains.objc.lexer;

import com.intellij.lexer.FlexAdapter;

import java.io.Reader;

public class OCStringsLexer extends FlexAdapter
{

		public OCStringsLexer()
		{
				this(false);
		}

		public OCStringsLexer(boolean highlighting)
		{
				super(new _OCStringsLexer((Reader) null));

				_OCStringsLexer base = (_OCStringsLexer) getFlex();

				if (highlighting)
						base.forHighlighting();
		}

}
