/*
 * Parser definition for the APPLE_JS dialect. It builds a lexer from that dialect's option holder
 * and a JSParser bound to APPLE_JS, and it tags files with a file element type created once for
 * the dialect.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.PsiParser;
import com.intellij.lang.javascript.parsing.JSParser;
import com.intellij.lang.javascript.types.JSFileElementType;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

public class AppleJSParserDefinition extends JavascriptParserDefinition
{

	/**
	 * Created once, so every file of this dialect shares one root node type.
	 */
	public static final IFileElementType APPLEJS_FILE = new JSFileElementType(JavaScriptSupportLoader.APPLE_JS);

	@NotNull
	public Lexer createLexer(Project project)
	{
		// The cast reaches the holder field on AppleJSLanguageDialect and relies on APPLE_JS being
		// an instance of that class; otherwise it throws ClassCastException.
		final JSFlexAdapter jsFlexAdapter = new JSFlexAdapter(((JavaScriptSupportLoader.AppleJSLanguageDialect) JavaScriptSupportLoader.APPLE_JS).holder);
		if(jsFlexAdapter == null)
		{
			throw new IllegalStateException("@NotNull method com/intellij/lang/javascript/AppleJSParserDefinition.createLexer must not return null");
		}
		return jsFlexAdapter;
	}

	public IFileElementType getFileNodeType()
	{
		return APPLEJS_FILE;
	}

	@NotNull
	public PsiParser createParser(final Project project)
	{
		// A new parser is created on each call, tied to the APPLE_JS dialect.
		final JSParser jsParser = new JSParser(JavaScriptSupportLoader.APPLE_JS);
		if(jsParser == null)
		{
			throw new IllegalStateException("@NotNull method com/intellij/lang/javascript/AppleJSParserDefinition.createParser must not return null");
		}
		return jsParser;
	}

}
