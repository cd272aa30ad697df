/*
 * Abstract base for JavaScript dialect languages, each declared as a child of plain JavaScript.
 * Subclasses supply the file extension. Code style settings, highlighter and option holder default
 * to plain JavaScript's, and subclasses may override them.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.highlighting.JSHighlighter;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class JSLanguageDialect extends Language
{
	public JSLanguageDialect(@NonNls @NotNull final String name)
	{
		// The super call must come first, so a null name reaches the Language constructor before
		// this check runs.
		super(JavaScriptSupportLoader.JAVASCRIPT.getLanguage(), name);
		if(name == null)
		{
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/intellij/lang/javascript/JSLanguageDialect.<init> must not be null");
		}
	}

	@NonNls
	public abstract String getFileExtension();

	public JSCodeStyleSettings getCustomSettings(CodeStyleSettings codeStyleSettings)
	{
		// Looks up the JavaScript code style block in the given settings by its class.
		return (JSCodeStyleSettings) codeStyleSettings.getCustomSettings(JSCodeStyleSettings.class);
	}

	public JSHighlighter getHighlighter()
	{
		// Builds a new highlighter on each call from plain JavaScript's option holder directly, so
		// an override of getOptionHolder alone does not change highlighting.
		return new JSHighlighter(JavascriptLanguage.DIALECT_OPTION_HOLDER);
	}

	/** The lexer and parser options of the dialect: plain JavaScript's unless it has its own. */
	public DialectOptionHolder getOptionHolder()
	{
		return JavascriptLanguage.DIALECT_OPTION_HOLDER;
	}
}
