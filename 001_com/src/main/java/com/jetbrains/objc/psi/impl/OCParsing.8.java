package com.jetbrains.objc.psi.impl;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;

public class OCParsing {
	private enum MessagePassingContext {
		None,
		InReiceiver,
		InParameter
	}

	private final PsiBuilder myBuilder;
	private MessagePassingContext myIsInMessagePassingParameter = MessagePassingContext.None;

	private boolean myIsCppSupport = true;
	private boolean myParsingInsideMacro;

	private boolean parsePrimaryExpression(boolean allowEmpty) {
		final PsiBuilder.Marker expr = mark();
		IElementType token = ttOrCppKeyword(OCTokenTypes.CPP_LITERALS);

		// An error is reported, but true is still returned so callers continue after the
		// attribute.
		if (token == OCTokenTypes.__ATTRIBUTE_KEYWORD) {
			// assume true as result
			error("Expecting expression");
			parseAttrubute();
			done(expr, OCElementTypes.REFERENCE_EXPRESSION);
			return true;
		}

		// The sizeof/typeid parser creates its own marker, so this one is dropped.
		if (isCppKeyword(OCTokenTypes.TYPEID_CPP_KEYWORD)) {
			parseSizeofOrTypeidExpression();
			expr.drop();
			return true;
		}

		if (token == OCTokenTypes.IDENTIFIER ||  token == OCTokenTypes.COLON2X) {
			String text = myBuilder.getTokenText();
			// Inside a macro condition, "defined X" becomes a DEFINED_DIRECTIVE wrapping a
			// MACRO_REF.
			if (myParsingInsideMacro && "defined".equals(text)) {
				PsiBuilder.Marker defined = mark();
				advance();
				PsiBuilder.Marker ref = mark();
				boolean result = parsePrimaryExpression(false);
				done(ref, OCElementTypes.MACRO_REF);
				done(defined, OCElementTypes.DEFINED_DIRECTIVE);
				expr.drop();
				return result;
			}
			// "L" directly followed by a string literal is one wide string literal. Otherwise roll
			// back and parse "L" as an ordinary identifier.
			if (text.equals("L")) {  // wide string
				PsiBuilder.Marker wideString = mark();
				advance();
				if (tt() == OCTokenTypes.STRING_LITERAL) {
					advance();
					wideString.drop();
					done(expr, OCElementTypes.LITERAL_EXPRESSION);
					return true;
				}
				rollbackTo(wideString);
			}
			final PsiBuilder.Marker refelement = mark();
			parseQualifiedIdentifier();
			done(refelement, OCElementTypes.REFERENCE_ELEMENT);
			done(expr, OCElementTypes.REFERENCE_EXPRESSION);
			return true;
		}
		else if (token == OCTokenTypes.LPAR) {
			advance();
			if (tt() == OCTokenTypes.LBRACE) {
				parseCompoundStatement();
				expectToken(OCTokenTypes.RPAR, "Missing ')'");
				done(expr, OCElementTypes.STATEMENT_EXPRESSION);
			}
			else {
				final boolean inner = parseExpression(allowEmpty);
				// Roll back only when both the inner expression and the ')' are missing, so the
				// caller sees that nothing was parsed.
				if (!expectToken(OCTokenTypes.RPAR, "Missing ')'") && !inner) {
					rollbackTo(expr);
					return false;
				}
				done(expr, OCElementTypes.PAREN_EXPRESSION);
			}
			return true;
		}
		else if (token == OCTokenTypes.UNKNOWN_AT_KEYWORD) {
			String text = myBuilder.getTokenText();

			advance();

			// Only @YES and @NO are accepted. Any other unknown @ keyword becomes an error element
			// wrapped in a LITERAL_EXPRESSION.
			if ("@YES".equals(text) || "@NO".equals(text)) {
				done(expr, OCElementTypes.LITERAL_EXPRESSION);
			}
			else {
				expr.error("Invalid object literal");
				done(expr.precede(), OCElementTypes.LITERAL_EXPRESSION);
			}
			return true;
		}
		else if (OCTokenTypes.LITERALS.contains(token) || OCTokenTypes.CPP_LITERALS.contains(token)) {
			if (OCTokenTypes.AT == token || OCTokenTypes.STRING_LITERAL == token) {
				// string literal @"sdfs" or C@"sdfs" or C"sdfs"
				while (true) {
					final boolean hasAt = tt() == OCTokenTypes.AT;
					final PsiBuilder.Marker beforeAt = hasAt ? mark() : null;
					if (hasAt) {
						advance();
					}
					final IElementType tt = tt();
					// "@(...)" is a boxed expression and completes the primary expression at once.
					if (hasAt && tt == OCTokenTypes.LPAR) {
						parseExpressionInParens();
						done(beforeAt, OCElementTypes.BOXED_EXPRESSION);
						expr.drop();
						return true;
					}
					else if (tt == OCTokenTypes.STRING_LITERAL || tt == OCTokenTypes.INTEGER_LITERAL || tt == OCTokenTypes.FLOAT_LITERAL ||
									 tt == OCTokenTypes.CHARACTER_LITERAL || tt == OCTokenTypes.WRONG_INTEGER_LITERAL ||
									 tt == OCTokenTypes.WRONG_FLOAT_LITERAL) {
						advance();
						if (beforeAt != null) {
							beforeAt.drop(); // error recovery
						}
						// proceed with the next literal
						if (tt != OCTokenTypes.STRING_LITERAL) {
							break;
						}
					}
					else if (hasAt && (tt == OCTokenTypes.MINUS || tt == OCTokenTypes.PLUS)) {
						final PsiBuilder.Marker unary = mark();
						advance();
						if (tt() == OCTokenTypes.INTEGER_LITERAL || tt() == OCTokenTypes.FLOAT_LITERAL ||
								tt() == OCTokenTypes.CHARACTER_LITERAL || tt() == OCTokenTypes.WRONG_INTEGER_LITERAL ||
								tt() == OCTokenTypes.WRONG_FLOAT_LITERAL) {
							parsePrimaryExpression(false);
						}
						else {
							error("Expecting integer or float literal");
						}
						done(unary, OCElementTypes.UNARY_EXPRESSION);
						done(beforeAt, OCElementTypes.BOXED_EXPRESSION);
						expr.drop();
						return true;
					}
					else if (hasAt && tt == OCTokenTypes.LBRACKET) {
						// NSArray literal
						advance();
						while (!eof() && tt() != OCTokenTypes.RBRACKET) {
							parseAssignmentExpression(false);
							if (tt() == OCTokenTypes.COMMA) {
								advance();
								// A trailing comma directly before ']' is reported as a missing
								// element.
								if (tt() == OCTokenTypes.RBRACKET) {
									error("Expecting expression");
									break;
								}
							}
							else if (tt() != OCTokenTypes.RBRACKET) {
								error("',' or ']' expected");
								break;
							}
						}
						expectToken(OCTokenTypes.RBRACKET, "']' missing");
						done(beforeAt, OCElementTypes.NS_ARRAY_LITERAL);
					}
					else if (hasAt && tt == OCTokenTypes.LBRACE) {
						// NSDictionary literal
						advance();
						// Clear the message-passing context while parsing keys and values, so an
						// enclosing message send does not treat these colons as its own; it is
						// restored once the closing '}' is consumed.
						final MessagePassingContext old = myIsInMessagePassingParameter;
						myIsInMessagePassingParameter = MessagePassingContext.None;
						while (!eof() && tt() != OCTokenTypes.RBRACE) {
							parseAssignmentExpression(false);
							expectToken(OCTokenTypes.COLON, "Expecting ':'");
							parseAssignmentExpression(false);
							if (tt() == OCTokenTypes.COMMA) {
								advance();
								if (tt() == OCTokenTypes.RBRACE) {
									error("Expecting expression");
									break;
								}
							}
							else if (tt() != OCTokenTypes.RBRACE) {
								error("',' or '}' expected");
								break;
							}
						}
						expectToken(OCTokenTypes.RBRACE, "'}' missing");
						myIsInMessagePassingParameter = old;
						done(beforeAt, OCElementTypes.NS_DICTIONARY_LITERAL);
					}
					else {
						if (hasAt) {
							error("Expecting string literal");
						}
						if (beforeAt != null) {
							beforeAt.drop();  // error recovery
						}
						break;
					}
				}
			}
			else {
				advance();
			}
			done(expr, OCElementTypes.LITERAL_EXPRESSION);
			return true;
		}
		else if (token == OCTokenTypes.LBRACKET) {
			// A C++ lambda is detected by lookahead. "[&", "[=" and "[]" always start one, and so
			// do "[x, ..." and "[x](" or "[x]{". Anything else, such as "[obj msg]", rolls back
			// and is parsed as a message send.
			if (myIsCppSupport) {
				final PsiBuilder.Marker test = mark();
				advance();
				if (tt() == OCTokenTypes.AND || tt() == OCTokenTypes.EQ || tt() == OCTokenTypes.RBRACKET) {
					rollbackTo(test);
					return parseLambdaExpression(expr);
				}
				if (tt() == OCTokenTypes.IDENTIFIER) {
					parseQualifiedCppType();
					if (tt() == OCTokenTypes.COMMA) {
						rollbackTo(test);
						return parseLambdaExpression(expr);
					}
					else if (tt() == OCTokenTypes.RBRACKET) {
						advance();
						if (tt() == OCTokenTypes.LPAR ||
								tt() == OCTokenTypes.LBRACE) {
							rollbackTo(test);
							return parseLambdaExpression(expr);
						}
					}
				}
				rollbackTo(test);
			}
			return parseMessagePassingExpression(expr);
		} else if (token == OCTokenTypes.LBRACE) {
			parseCompoundInitializer();
			expr.drop();
			return true;
		}
		else if (token == OCTokenTypes.SELECTOR_KEYWORD) {
			return parseSelectorExpression(expr);
		}
		else if (token == OCTokenTypes.ENCODE_KEYWORD) {
			return parseEncodeTypeExpression(expr);
		}
		else if (token == OCTokenTypes.PROTOCOL_KEYWORD) {
			return parseProtocolExpression(expr);
		}
		else if (token == OCTokenTypes.XOR) {
			return parseBlockExpression(expr);
		}
		else if (token == OCTokenTypes.TEMPLATE_START_MARK) {
			// Skip every token up to the stop mark or end of input; the final advance consumes the
			// stop mark itself.
			do {
				advance();
			} while (tt() != OCTokenTypes.TEMPLATE_STOP_MARK && tt() != null);
			advance();
			done(expr, OCElementTypes.LITERAL_EXPRESSION);
			return true;
		}
		else if (!allowEmpty) {
			error("Expression expected");
		}

		expr.drop();
		return false;
	}

	private boolean parseLambdaExpression(PsiBuilder.Marker expr) {
		parseLambdaExpressionIntroducer();
		if (tt() == OCTokenTypes.LPAR) {
			parseParameterList();
		}
		if (isCppKeyword(OCTokenTypes.MUTABLE_CPP_KEYWORD)) {
			advance();
		}
		if (isCppKeyword(OCTokenTypes.THROW_CPP_KEYWORD)) {
			parseExceptionSpecification();
		}
		if (tt() == OCTokenTypes.DEREF) {
			advance();
			parseTypeExpression();
		}
		parseCompoundStatement();
		done(expr, OCElementTypes.CPP_LAMBDA_EXPRESSION);
		return true;
	}

	private void parseLambdaExpressionIntroducer() {
		final PsiBuilder.Marker mark = mark();
		expectToken(OCTokenTypes.LBRACKET, "'[' expecting");
		boolean first = true;
		// Captures must be separated by commas, so a capture list ending in a comma reports a
		// missing capture.
		while (!eof() && tt() != OCTokenTypes.RBRACKET) {
			if (!first) expectToken(OCTokenTypes.COMMA, ", expected");
			first = false;
			if (tt() == OCTokenTypes.RBRACKET) {
				error("Expecting lambda capture");
				break;
			}
			if (tt() == OCTokenTypes.AND) {
				advance();
				if (tt() == OCTokenTypes.IDENTIFIER) {
					final PsiBuilder.Marker refelement = mark();
					parseQualifiedCppType();
					done(refelement, OCElementTypes.REFERENCE_ELEMENT);
				}
			}
			else if (tt() == OCTokenTypes.EQ) {
				advance();
			}
			else if (tt() == OCTokenTypes.IDENTIFIER) {
				final PsiBuilder.Marker refelement = mark();
				parseQualifiedCppType();
				done(refelement, OCElementTypes.REFERENCE_ELEMENT);
			}
			else {
				errorAndSkipToken("Syntax error", BLOCK_STATEMENT_PARSER, OCElementTypes.BLOCK_STATEMENT);
			}
		}
		if (tt() == OCTokenTypes.RBRACKET) {
			advance();
		}
		done(mark, OCElementTypes.CPP_LAMBDA_INTRODUCER);
	}

	private boolean parseBlockExpression(PsiBuilder.Marker expr) {
		assert tt() == OCTokenTypes.XOR;
		advance();
		// block may have return type
		if (tt() != OCTokenTypes.LPAR &&
				tt() != OCTokenTypes.LBRACE) {
			final PsiBuilder.Marker typeElement = mark();
			parseSpecifierQualifierList(false);
			// Pointer stars belong to the block's return type.
			while (tt() == OCTokenTypes.MUL) {
				advance();
			}
			done(typeElement, OCElementTypes.TYPE_ELEMENT);
		}
		if (tt() == OCTokenTypes.LPAR) {
			parseParameterList();
		}
		if (tt() == OCTokenTypes.LBRACE) {
			parseCompoundStatement();
		}
		else {
			error("Expecting a block");
		}
		done(expr, OCElementTypes.BLOCK_EXPRESSION);
		return true;
	}

	private boolean parseEncodeTypeExpression(PsiBuilder.Marker expr) {
		assert tt() == OCTokenTypes.ENCODE_KEYWORD;
		advance();
		if (!tryParseTypeInParens()) {
			error("Expecting typename");
		}
		done(expr, OCElementTypes.ENCODE_TYPE_EXPRESSION);
		return true;
	}

	private boolean parseProtocolExpression(PsiBuilder.Marker expr) {
		assert tt() == OCTokenTypes.PROTOCOL_KEYWORD;
		advance();
		expectToken(OCTokenTypes.LPAR, "Expecting '('");
		if (!parseTypeExpression()) {
			error("Expecting protocol name");
		}
		expectToken(OCTokenTypes.RPAR, "Expecting ')");
		done(expr, OCElementTypes.PROTOCOL_EXPRESSION);
		return true;
	}

	private boolean parseMessagePassingExpression(PsiBuilder.Marker expr) {
		assert tt() == OCTokenTypes.LBRACKET;
		advance();
		// The receiver is parsed in the receiver context, then the caller's context is restored
		// before the selectors are parsed.
		final MessagePassingContext insideMessage = myIsInMessagePassingParameter;
		myIsInMessagePassingParameter = MessagePassingContext.InReiceiver;
		parseExpression(false);
		myIsInMessagePassingParameter = insideMessage;
		final PsiBuilder.Marker arg = mark();
		final PsiBuilder.Marker argumentSelector = mark();
		IElementType tt1 = tt();
		if (tt1 == OCTokenTypes.IDENTIFIER || OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(tt1)) {
			if (OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(tt1)) {
				remapCurrentToken(OCTokenTypes.IDENTIFIER);
			}
			advance();
			// "name:" means a keyword message. Roll back so parseMessageArgument reparses the
			// selector together with its argument; otherwise this is a unary message with one
			// selector.
			if (tt() == OCTokenTypes.COLON) {
				argumentSelector.drop();
				rollbackTo(arg);
				// The loop stops at ']', ';', '}', end of input, or when an argument consumes
				// nothing.
				while (true) {
					final IElementType tt = tt();
					if (tt == OCTokenTypes.RBRACKET || tt == null) {
						break;
					}
					if (tt == OCTokenTypes.SEMICOLON || tt == OCTokenTypes.RBRACE) {
						break;
					}
					if (tt == OCTokenTypes.RPAR) {
						errorAndSkipToken("Unexpected ')'", BLOCK_STATEMENT_PARSER, OCElementTypes.BLOCK_STATEMENT);
					}
					if (!parseMessageArgument()) {
						break;
					}
				}
			}
			else {
				done(argumentSelector, OCElementTypes.ARGUMENT_SELECTOR);
				done(arg, OCElementTypes.MESSAGE_ARGUMENT);
			}
		}
		else {
			argumentSelector.drop();
			arg.drop();
			final IElementType tt = tt();
			// Closing tokens are left for the ']' check and recovery of the enclosing construct.
			// Anything else is skipped as unknown code.
			if (tt != OCTokenTypes.RBRACE && tt != OCTokenTypes.RPAR && tt != OCTokenTypes.RBRACKET) {
				errorAndSkipToken("Message select", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
			}
		}

		expectToken(OCTokenTypes.RBRACKET, "']' missing");
		done(expr, OCElementTypes.MESSAGE_EXPRESSION);
		return true;
	}

	private boolean parseMessageArgument() {
		final PsiBuilder.Marker arg = mark();
		boolean advanced = false;
		final PsiBuilder.Marker argumentSelector = mark();
		IElementType tt1 = tt();
		if (tt1 == OCTokenTypes.IDENTIFIER || OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(tt1)) {
			if (OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(tt1)) {
				remapCurrentToken(OCTokenTypes.IDENTIFIER);
			}
			advance();
			advanced = true;
		}
		if (tt() == OCTokenTypes.COLON) {
			advance();
			advanced = true;
			done(argumentSelector, OCElementTypes.ARGUMENT_SELECTOR);
		}
		else {
			// No ':' follows, so an empty ARGUMENT_SELECTOR is placed before this marker and the
			// marker becomes the error element covering whatever was consumed.
			argumentSelector.precede().doneBefore(OCElementTypes.ARGUMENT_SELECTOR, argumentSelector);
			argumentSelector.error("Message selector expected");
		}
		myIsInMessagePassingParameter = MessagePassingContext.InParameter;
		boolean missingExpression = false;
		// An identifier followed by ':' looks like the next selector part, as in "[obj a: b: c]",
		// so the argument is missing unless that identifier names a type.
		if (tt() == OCTokenTypes.IDENTIFIER) {
			PsiBuilder.Marker test = mark();
			advance();
			if (tt() == OCTokenTypes.COLON) {
				missingExpression = true;
			}
			rollbackTo(test);
			if (missingExpression) {
				missingExpression = detectTypeNameKind(false) == null;
				if (missingExpression) {
					error("Expecting message argument");
				}
			}
		}
		// The context is always reset to None here, not to a saved value, even if argument parsing
		// throws.
		try {
			if (!missingExpression ) {
				if (parseAssignmentExpression(false)) {
					advanced = true;
				}
			}
		} finally {
			myIsInMessagePassingParameter = MessagePassingContext.None;
		}
		// If nothing was consumed the marker is rolled back and false is returned, which ends the
		// caller's argument loop instead of spinning on the same token.
		if (advanced) {
			done(arg, OCElementTypes.MESSAGE_ARGUMENT);
		} else {
			rollbackTo(arg);
		}
		// Extra arguments after a comma get an empty ARGUMENT_SELECTOR so every MESSAGE_ARGUMENT
		// has the same shape.
		while (tt() == OCTokenTypes.COMMA) {
			advance();
			advanced = true;
			final PsiBuilder.Marker arg2 = mark();
			final PsiBuilder.Marker mark = mark();
			done(mark, OCElementTypes.ARGUMENT_SELECTOR);
			parseAssignmentExpression(false);
			done(arg2, OCElementTypes.MESSAGE_ARGUMENT);
		}
		return advanced;
	}

	private boolean parseSelectorExpression(PsiBuilder.Marker expr) {
		assert tt() == OCTokenTypes.SELECTOR_KEYWORD;
		advance();
		if (expectToken(OCTokenTypes.LPAR, "'(' required")) {
			while (tt() == OCTokenTypes.IDENTIFIER || OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(tt()) || tt() == OCTokenTypes.COLON || tt() == OCTokenTypes.COLON2X) {
				if (OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(tt())) {
					remapCurrentToken(OCTokenTypes.IDENTIFIER);
				}
				advance();
			}
			expectToken(OCTokenTypes.RPAR, "')' required");
		}
		done(expr, OCElementTypes.SELECTOR_EXPRESSION);
		return true;
	}

	private void parseCppDeleteExpression() {
		assert ttOrCppKeyword(OCTokenTypes.DELETE_CPP_KEYWORD) == OCTokenTypes.DELETE_CPP_KEYWORD;
		advance();
		// The "delete[]" form.
		if (tt() == OCTokenTypes.LBRACKET) {
			advance();
			expectToken(OCTokenTypes.RBRACKET, "Expecting ']'");
		}
		parseCastExpression(false);
	}

	private void parseCppNewExpression() {
		assert ttOrCppKeyword(OCTokenTypes.NEW_CPP_KEYWORD) == OCTokenTypes.NEW_CPP_KEYWORD;
		advance();
		if (tt() == OCTokenTypes.LPAR) {
			PsiBuilder.Marker mark = mark();
			advance();
			IElementType type = ttOrTypeName();
			// After "new (", the parenthesized part is treated as a type only when it starts with
			// a specifier other than a plain identifier. Otherwise it is parsed as placement
			// arguments followed by the type.
			boolean isType = type != OCTokenTypes.IDENTIFIER && CPP_SPECIFIERS_FIRST.contains(type);
			rollbackTo(mark);
			if (!isType || !tryParseTypeInParens()) {
				parseExpressionList();
				if (tt() == OCTokenTypes.LPAR) {
					parseTypeInParens();
				}
				else {
					parseTypeNameInNewExpression();
				}
			}
		}
		else {
			parseTypeNameInNewExpression();
		}
		if (tt() == OCTokenTypes.LPAR) {
			parseExpressionList();
		}
	}

	private boolean tryParseTypeInSizeOfExpression() {
		PsiBuilder.Marker startMarker = mark();
		// A type is accepted only when ')' follows it; otherwise roll back so the same tokens can
		// be parsed as an expression.
		if (parseTypeExpression() && tt() == OCTokenTypes.RPAR) {
			startMarker.drop();
			return true;
		}
		else {
			rollbackTo(startMarker);
			return false;
		}
	}

	private boolean parseSizeofOrTypeidExpression() {
		final boolean typeid = isCppKeyword(OCTokenTypes.TYPEID_CPP_KEYWORD);
		assert tt() == OCTokenTypes.SIZEOF_KEYWORD || tt() == OCTokenTypes.ALIGNOF_KEYWORD || typeid;
		PsiBuilder.Marker stmt = mark();
		advance();
		if (tt() == OCTokenTypes.LPAR) {
			// This always succeeds because '(' was just checked; it only consumes the token.
			expectToken(OCTokenTypes.LPAR, "Expecting '('");
			IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
			// When the token can start a type, the type is tried first and the expression second;
			// otherwise the order is reversed. An identifier counts as a type start only if it
			// resolves to a type name.
			if (CPP_SPECIFIERS_FIRST.contains(tt) && (tt != OCTokenTypes.IDENTIFIER || detectTypeName())) {
				if (!tryParseTypeInSizeOfExpression() && !parseExpression(true)) {
					error("Expecting typename or expression");
				}
			}
			else if (!parseExpression(true) && !tryParseTypeInSizeOfExpression()) {
				error("Expecting typename or expression");
			}
			expectToken(OCTokenTypes.RPAR, "Expecting ')'");
		}
		else if (!parseUnaryExpression(true)) {
			error("Expecting expression or '('");
		}
		done(stmt, typeid ? OCElementTypes.CPP_TYPEID_EXPRESSION : OCElementTypes.SIZEOF_EXPRESSION);
		return true;
	}

	private boolean parseTypeOfExpression() {
		advance();
		if (expectToken(OCTokenTypes.LPAR, "expecting '('")) {
			parseExpression(false);
			expectToken(OCTokenTypes.RPAR, "missing ')'");
		}
		return true;
	}

	private BlockParser BLOCK_STATEMENT_PARSER = new BlockParser() {
		@Override
		public void parseBlock() {
			parseCompoundStatement();
		}
	};

	private static final TokenSet CPP_SPECIFIERS_FIRST = TokenSet.orSet(SPECIFIERS_FIRST, CPP_ONLY_SPECIFIERS_FIRST);
}
