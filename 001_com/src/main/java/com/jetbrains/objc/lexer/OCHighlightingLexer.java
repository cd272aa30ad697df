/*
 * Sets up layered highlighting: an Objective-C lexer tokenizes the text, a second instance
 * re-lexes code-directive content, and a string-literal lexer splits string literals into finer
 * tokens.
 */
package com.jetbrains.objc.lexer;

import com.intellij.lexer.LayeredLexer;
import com.intellij.lexer.StringLiteralLexer;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCTokenTypes;

public class OCHighlightingLexer extends LayeredLexer
{

		public OCHighlightingLexer(boolean supportCPPKeywords)
		{
				super(new OCLexer(supportCPPKeywords, true));

				registerLayer(new OCLexer(supportCPPKeywords, true), OCTokenTypes.CODE_DIRECTIVE_CONTENT);

				StringLiteralLexer stringLiteralLexer = new StringLiteralLexer('\"', OCTokenTypes.STRING_LITERAL);
				// Only STRING_LITERAL tokens start this layer, and the empty stop array means no
				// other token type ends it.
				registerSelfStoppingLayer(stringLiteralLexer, new IElementType[]{OCTokenTypes.STRING_LITERAL}, IElementType.EMPTY_ARRAY);
		}

}
