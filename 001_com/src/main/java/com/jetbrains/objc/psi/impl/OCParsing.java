package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCPunctuatorElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.preprocessor.OCPreprocessingLexer;
import com.jetbrains.objc.preprocessor.OCTypedefsScope;
import com.jetbrains.objc.psi.OCLanguageKind;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCParsing {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.objc.psi.impl.OCParsing");

  private enum DeclarationParsingResult {
    PARSED, PARSED_WITHOUT_SEMICOLON, FAIL
  }

  private enum DeclarationContext {
    FILE, STRUCT, PARAMETER_LIST, CODE_BLOCK, CPP_NEW_EXPRESSION
  }

  @Nullable private Project myProject;
  private final PsiBuilder myBuilder;
  private final IElementType myRootType;
  private final boolean myParseLocalCode;
  private OCPunctuatorElementType myExtraToken;
  private enum MessagePassingContext { None, InReiceiver, InParameter}
  private MessagePassingContext myIsInMessagePassingParameter = MessagePassingContext.None;
  private boolean myIsInTemplateArgument = false;
  private boolean myIsInsideMacro = false;
  private boolean myIsInsideDirective = false;
  private boolean myIsInsideLoop = false;
  private boolean myIsInsideTypeNameParsing = false;
  private boolean myIsCppSupport = true;
  @NotNull private OCTypedefsScope myLocalTypedefs;
  @Nullable private List<String> myLastDeclaratorName;
  private String myLastDeclaratorSingleName;
  private int myParseUntilOffset = 0;
  private boolean myParsingInsideMacro;
  private boolean myDisableErrors = false;

  private final HashMap<Integer, OCTypedefsScope.Kind> myTypeKindsCache;

  private interface BlockParser {
    void parseBlock();
  }

  private BlockParser BLOCK_STATEMENT_PARSER = new BlockParser() {
    @Override
    public void parseBlock() {
      parseCompoundStatement();
    }
  };

  private BlockParser TOP_LEVEL_DECLARATIONS_PARSER = new BlockParser() {
    @Override
    public void parseBlock() {
      advance();
      parseTopLevelDeclarationsUntilBrace();
    }
  };

  private static TokenSet COMMENTS_BINDABLE_SET = TokenSet.orSet(OCElementTypes.STRUCTURE_TYPES,
                                                                 OCElementTypes.CLASSES,
                                                                 TokenSet.create(OCElementTypes.DECLARATION, OCElementTypes.METHOD,
                                                                                 OCElementTypes.FUNCTION_DEFINITION,
                                                                                 OCElementTypes.FUNCTION_PREDEFINITION,
                                                                                 OCElementTypes.PROPERTY,
                                                                                 OCElementTypes.CLASS_PREDEF_LIST));

  // Binds a preceding block comment, or a run of line comments not separated by a blank line, to the element
  WhitespacesAndCommentsBinder COMMENT_BINDER = new WhitespacesAndCommentsBinder() {
    // Returns the index of the first token to bind to the element, and tokens.size() when nothing
    // binds. Only the last block comment in the list is examined.
    @Override
    public int getEdgePosition(List<IElementType> tokens, boolean atStreamEdge,
                               WhitespacesAndCommentsBinder.TokenTextGetter getter) {
      if (tokens.size() == 0) {
        return 0;
      }
      int idx = tokens.size() - 1;
      while (idx >= 0) {
        if (tokens.get(idx) != OCTokenTypes.BLOCK_COMMENT) {
          idx--;
          continue;
        }
        if (idx < 1 || tokens.get(idx - 1) != OCTokenTypes.BLOCK_COMMENT
            || !"#pragma".equals(getter.get(idx - 1))) {
          return idx;
        }
        break;
      }
      // Walks backwards and stops at a blank line (whitespace with two or more line breaks) or at
      // any token that is not whitespace or a line comment. For [WS "\n", EOL, WS "\n", EOL, WS
      // "\n"] the result is 1, so both line comments bind.
      int result = tokens.size();
      for (int idx1 = tokens.size() - 1; idx1 >= 0; idx1--) {
        IElementType tokenType = tokens.get(idx1);
        if (OCTokenTypes.WHITESPACES.contains(tokenType)) {
          if (StringUtil.getLineBreakCount(getter.get(idx1)) > 1) {
            return result;
          }
        }
        else {
          if (OCTokenTypes.EOL_COMMENT != tokenType) {
            return result;
          }
          // A line comment extends the bound run only if it starts its own line, so a trailing
          // comment after code on the previous line is not pulled in.
          if (atStreamEdge || idx1 == 0 || idx1 > 0 && OCTokenTypes.WHITESPACES.contains(tokens.get(idx1 - 1))
                                           && StringUtil.containsLineBreak(getter.get(idx1 - 1))) {
            result = idx1;
          }
        }
      }
      return result;
    }
  };

  public OCParsing(PsiBuilder builder, IElementType rootType, boolean parseLocalCode, final Project project) {
    myBuilder = builder;
    myRootType = rootType;
    myParseLocalCode = parseLocalCode;
    myTypeKindsCache = new HashMap<Integer, OCTypedefsScope.Kind>();
    // Requires a PsiBuilderImpl backed by an OCPreprocessingLexer with a non-null context; any
    // other builder fails on these casts.
    final OCPreprocessingLexer lexer = (OCPreprocessingLexer)((PsiBuilderImpl)builder).getLexer();
    final InclusionContext globalContext = lexer.getContext();
    assert globalContext != null;
    final OCLanguageKind kind = globalContext.getLanguageKind();
    // An unknown language kind is treated as C++, so C++ constructs stay enabled.
    myIsCppSupport = kind == null || kind.isCpp();
    // Typedefs found while parsing go into a local scope layered over the lexer's global one, so
    // the global scope is not written to directly.
    myLocalTypedefs = new OCTypedefsScope(globalContext.getTypedefsScope());
    // These names are predefined so they are treated as types even without a declaration.
    myLocalTypedefs.defineTypedef("bool", false);
    myLocalTypedefs.defineTypedef("wchar_t", false);
    myLocalTypedefs.defineInterface("Class");
  }

  public ASTNode parse() {
    parseFileContents();
    return myBuilder.getTreeBuilt();
  }

  private static TokenSet USING_OR_NAMESPACE = TokenSet.create(OCTokenTypes.USING_CPP_KEYWORD, OCTokenTypes.NAMESPACE_CPP_KEYWORD);
  public void parseFileContents() {
    final PsiBuilder.Marker rootMarker = mark();
    while (!eof()) {
      if (tryParseInlineNamespace()) continue;
      final IElementType token = ttOrCppKeyword(USING_OR_NAMESPACE);
      if (OCTokenTypes.DIRECTIVES.contains(token)) {
        parseDirective();
      } else if (token == OCTokenTypes.NAMESPACE_CPP_KEYWORD) {
        parseNamespace();
        continue;
      } else if (parseClass() || parseCompatibilityAlias()) {
        continue;
      }

      if (OCTokenTypes.CLASS_KEYWORD == token) {
        parseClassForeReflist();
        continue;
      }
      if (OCTokenTypes.SEMICOLON == token) {
        advance();
        continue;
      }
      boolean externBlockParsed = false;
      if (token == OCTokenTypes.EXTERN_KEYWORD) {
        externBlockParsed = tryParseExternBlock();
      }
      // Every iteration has to consume something. On a failed declaration, the error path skips
      // input so the loop cannot spin on the same token.
      if (!externBlockParsed && parseDeclaration(DeclarationContext.FILE) == DeclarationParsingResult.FAIL) {
        errorAndSkipToken("unexpected symbol", TOP_LEVEL_DECLARATIONS_PARSER, null);
      }
    }
    rootMarker.done(myRootType);
  }
  
  private boolean tryParseInlineNamespace() {
    final IElementType token = ttOrCppKeyword(USING_OR_NAMESPACE);
    // `inline` may also start a function declaration. It is taken as a namespace only when
    // `namespace` follows, and the builder is rolled back so parseNamespace sees `inline` itself.
    if (myIsCppSupport && token == OCTokenTypes.INLINE_KEYWORD) {
      PsiBuilder.Marker start = mark();
      advance();
      if (isCppKeyword(OCTokenTypes.NAMESPACE_CPP_KEYWORD)) {
        rollbackTo(start);
        parseNamespace();
        return true;
      }
      rollbackTo(start);
    }
    return false;
  }

  private boolean tryParseExternBlock() {
    final PsiBuilder.Marker externBlock = mark();
    advance();
    // Only `extern "..." {...}` or `extern "..." declaration` forms a linkage block. A plain
    // `extern` is rolled back and left for parseDeclaration as a storage specifier.
    if (tt() == OCTokenTypes.STRING_LITERAL) {
      advance();
      if (tt() == OCTokenTypes.LBRACE) {
        advance();
        parseTopLevelDeclarationsUntilBrace();
        expectToken(OCTokenTypes.RBRACE, "Expecting '}'");
      }
      else {
        if (parseDeclaration(DeclarationContext.FILE) == DeclarationParsingResult.FAIL) {
          errorAndSkipToken("Unexpected symbol", TOP_LEVEL_DECLARATIONS_PARSER, null);
        }
      }
      done(externBlock, OCElementTypes.CPP_EXTERN_BLOCK);
      return true;
    }
    rollbackTo(externBlock);
    return false;
  }

  private void parseTopLevelDeclarationsUntilBrace() {
    // Same dispatch as parseFileContents, but it stops before `}` and leaves that brace for the
    // caller to consume.
    while (!eof() && tt() != OCTokenTypes.RBRACE) {
      if (tryParseInlineNamespace()) continue;
      final IElementType token = ttOrCppKeyword(USING_OR_NAMESPACE);
      if (OCTokenTypes.DIRECTIVES.contains(token)) {
        parseDirective();
      } else if (token == OCTokenTypes.NAMESPACE_CPP_KEYWORD) {
        parseNamespace();
        continue;
      } else if (parseClass() || parseCompatibilityAlias()) {
        continue;
      }

      if (OCTokenTypes.CLASS_KEYWORD == token) {
        parseClassForeReflist();
        continue;
      }
      if (OCTokenTypes.SEMICOLON == token) {
        advance();
        continue;
      }
      boolean externBlockParsed = false;
      if (token == OCTokenTypes.EXTERN_KEYWORD) {
        externBlockParsed = tryParseExternBlock();
      }
      if (!externBlockParsed && parseDeclaration(DeclarationContext.FILE) == DeclarationParsingResult.FAIL) {
        errorAndSkipToken("unexpected symbol", TOP_LEVEL_DECLARATIONS_PARSER, null);
      }
    }
  }

  private void parseNamespace() {
    final PsiBuilder.Marker namespace = mark();
    boolean inline = false;
    if (tt() == OCTokenTypes.INLINE_KEYWORD) {
      inline = true;
      advance();
    }
    // Consumes the `namespace` keyword without checking it; callers only get here on that keyword.
    advance();

    final String name;
    if (tt() == OCTokenTypes.IDENTIFIER) {
      name = myBuilder.getTokenText();
      advance();
    }
    else name = null;

    // Alias form, e.g. `namespace A = B::C;`.
    if (name != null && tt() == OCTokenTypes.EQ) {
      advance();
      final PsiBuilder.Marker ref = mark();
      // The first token's text is read before parseQualifiedCppType consumes it. It serves as the
      // alias target when no qualified name comes back.
      final String singleName = myBuilder.getTokenText();
      final List<String> ident = parseQualifiedCppType();
      if (ident != null) {
        myLocalTypedefs.defineNamespaceAlias(name, ident);
      }
      else {
        myLocalTypedefs.defineNamespaceAlias(name, singleName);
      }
      done(ref, OCElementTypes.REFERENCE_ELEMENT);

      expectToken(OCTokenTypes.SEMICOLON, "Expecting ';");
      done(namespace, OCElementTypes.CPP_NAMESPACE_ALIAS);
      return;
    }

    // The body is parsed inside the namespace's own typedef scope, and the outer scope is restored
    // afterwards. An anonymous namespace adds no scope, so its names land in the enclosing one.
    final OCTypedefsScope old = myLocalTypedefs;
    if (name != null) {
      myLocalTypedefs = myLocalTypedefs.defineNamespace(name);
    }
    expectToken(OCTokenTypes.LBRACE, "Expecting '{'");
    parseTopLevelDeclarationsUntilBrace();
    expectToken(OCTokenTypes.RBRACE, "} expected");
    myLocalTypedefs = old;
    // Names from an inline namespace are made visible in the enclosing scope through a using
    // entry.
    if (inline && name != null) {
      myLocalTypedefs.defineNamespaceUsing(name);
    }

    done(namespace, OCElementTypes.CPP_NAMESPACE);
  }

  @Nullable
  public ASTNode parseExpressionText() {
    final PsiBuilder.Marker rootMarker = mark();
    parseExpression(true);
    while (!eof()) {
      errorAndSkipToken("unexpected symbol", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
    }
    rootMarker.done(myRootType);
    return myBuilder.getTreeBuilt();
  }

  @Nullable
  public ASTNode parseExpressionOrStatementsText() {
    PsiBuilder.Marker rootMarker = mark();
    parseExpression(true);
    // The text is first tried as one expression. If tokens remain, everything is rolled back and
    // reparsed as statements in a fresh local scope. The inner loops run to eof, so this body runs
    // at most once.
    while (!eof()) {
      // Not a single expression: reparse the text as statements
      rollbackTo(rootMarker);
      rootMarker = mark();
      final OCTypedefsScope old = myLocalTypedefs;
      myLocalTypedefs = myLocalTypedefs.defineLocalScope();
      while (!eof()) {
        parseStatement(true);
      }
      myLocalTypedefs = myLocalTypedefs.dropAndGetParent();
      // The statement parsing must leave the scope stack balanced.
      LOG.assertTrue(myLocalTypedefs == old);

      while (!eof()) {
        errorAndSkipToken("unexpected symbol", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
      }
    }
    rootMarker.done(myRootType);
    return myBuilder.getTreeBuilt();
  }

  @Nullable
  public ASTNode parseTypeText() {
    final PsiBuilder.Marker rootMarker = mark();
    parseTypeExpression();
    while (!eof()) {
      errorAndSkipToken("unexpected symbol", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
    }
    rootMarker.done(myRootType);
    return myBuilder.getTreeBuilt();
  }

  private void parseClassForeReflist() {
    PsiBuilder.Marker dcl = mark();
    advance();
    while (true) {
      PsiBuilder.Marker declarator = mark();
      expectIdentifier_lexerHack("Expecting class name", false, true);
      done(declarator, OCElementTypes.CLASS_PREDEF);
      if (tt() != OCTokenTypes.COMMA) {
        break;
      }
      advance();
    }
    expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    done(dcl, OCElementTypes.CLASS_PREDEF_LIST);
  }

  /**
   * When an identifier is present, its name is registered in the local typedef scope before
   * advancing, as an interface name or as a typedef. When it is missing, an error is reported and
   * no token is consumed.
   */
  private void expectIdentifier_lexerHack(final String message, final boolean isTemplate, final boolean isObjClass) {
    if (OCTokenTypes.IDENTIFIER == tt()) {
      if (isObjClass) {
        myLocalTypedefs.defineInterface(myBuilder.getTokenText());
      } else {
        myLocalTypedefs.defineTypedef(myBuilder.getTokenText(), isTemplate);
      }
      advance();
    } else {
      error(message);
    }
  }

  private void parseSynthesizedPropertiesList() {
    assert tt() == OCTokenTypes.SYNTHESIZE_KEYWORD || tt() == OCTokenTypes.DYNAMIC_KEYWORD;
    final boolean isDynamic = tt() == OCTokenTypes.DYNAMIC_KEYWORD;
    final PsiBuilder.Marker dcl = mark();
    advance();
    while (true) {
      final PsiBuilder.Marker declarator = mark();

      final PsiBuilder.Marker property = mark();
      expectToken(OCTokenTypes.IDENTIFIER, "Expecting property name");
      done(property, OCElementTypes.REFERENCE_ELEMENT);
      // `@synthesize a = b` names the backing ivar. Under `@dynamic` this form is reported but
      // still parsed.
      if (tt() == OCTokenTypes.EQ) {
        if (isDynamic) {
          error("Instance variable reference is not allowed in '@dynamic'");
        }
        advance();
        final PsiBuilder.Marker ivar = mark();
        expectToken(OCTokenTypes.IDENTIFIER, "Expecting ivar name");
        done(ivar, OCElementTypes.REFERENCE_ELEMENT);
      }
      done(declarator, OCElementTypes.SYNTHESIZED_PROPERTY);
      if (tt() != OCTokenTypes.COMMA) {
        break;
      }
      advance();
    }
    expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    done(dcl, OCElementTypes.SYNTHESIZED_PROPERTIES_LIST);
  }

  /**
   * Stops before the given token without consuming it; at eof, tt() is null and the loop ends.
   */
  private void skipTokenUntil(final IElementType element) {
    final PsiBuilder.Marker mark = mark();
    while (tt() != null && tt() != element) {
      advance();
    }
    done(mark, OCElementTypes.UNKNOWN_CPP_CODE);
  }

  /**
   * Tracks nesting depth, so `( a ( b ) c )` ends just after the last `)`. An unterminated block
   * stops at eof without reporting.
   */
  private void skipBlock(final IElementType open, final IElementType close) {
    if (expectToken(open, "'" + open.toString() + "' expected")) {
      int scopeLevel = 1;

      while (scopeLevel > 0) {
        final IElementType tt = tt();
        if (tt == open) {
          scopeLevel++;
        } else if (tt == close) {
          scopeLevel--;
        } else if (tt == null) {
          /* case unestablished block */
          return;
        }
        advance();
      }
    }
  }

  private boolean parseCompatibilityAlias() {
    if (tt() != OCTokenTypes.COMPATIBILITY_ALIAS_KEYWORD) {
      return false;
    }
    // Once the keyword is seen, the method always returns true, even for malformed input, so the
    // caller does not try another parse at the same token.
    PsiBuilder.Marker alias = mark();
    advance();
    if (expectToken(OCTokenTypes.IDENTIFIER, "Alias name expected")) {
      PsiBuilder.Marker ref = mark();
      if (expectToken(OCTokenTypes.IDENTIFIER, "Class name expected")) {
        done(ref, OCElementTypes.REFERENCE_ELEMENT);
        expectToken(OCTokenTypes.SEMICOLON, "Expecting ';'");
        done(alias, OCElementTypes.COMPATIBILITY_ALIAS);
        return true;
      } else
        ref.drop();
    }

    if (tt() == OCTokenTypes.SEMICOLON) {
      advance();
    }
    done(alias, OCElementTypes.COMPATIBILITY_ALIAS);
    return true;
  }

  private boolean parseClass() {
    // The optional `extern` and attributes are consumed speculatively and rolled back when no
    // class keyword follows.
    PsiBuilder.Marker klass = mark();
    if (tt() == OCTokenTypes.EXTERN_KEYWORD) {
      advance();
    }

    parseAttributes();

    boolean isInterface = tt() == OCTokenTypes.INTERFACE_KEYWORD;
    boolean isImplementation = tt() == OCTokenTypes.IMPLEMENTATION_KEYWORD;
    boolean isProtocol = tt() == OCTokenTypes.PROTOCOL_KEYWORD;
    if (!isInterface && !isImplementation && !isProtocol) {
      rollbackTo(klass);
      return false;
    }
    advance();

    expectIdentifier_lexerHack("class/category/protocol name expected", false, true);

    // `@protocol P;` or `@protocol P, Q;` is a forward declaration, not a definition. It is rolled
    // back and reparsed as a reference list.
    if (isProtocol && (tt() == OCTokenTypes.COMMA || tt() == OCTokenTypes.SEMICOLON)) {
      rollbackTo(klass);
      parseClassForeReflist();
      return true;
    }

    // The category name is optional, so `()` also parses.
    if (tt() == OCTokenTypes.LPAR) {
      final PsiBuilder.Marker categoryName = mark();
      advance();

      if (tt() == OCTokenTypes.IDENTIFIER) {
        advance();
      }
      expectToken(OCTokenTypes.RPAR, "')' expected");
      categoryName.done(OCElementTypes.CATEGORY_NAME);
    }

    parseSuperRef();
    parseProtocolList();
    parseMemberVariables();

    // Member parsing stops at `@end` or at another class-level keyword other than `@class`, so a
    // missing `@end` does not swallow the next `@interface`.
    while (!eof() && tt() != OCTokenTypes.END_KEYWORD && (!OCTokenTypes.CLASS_KEYWORDS.contains(tt()) || tt() == OCTokenTypes.CLASS_KEYWORD)) {
      if (tt() == OCTokenTypes.OPTIONAL_KEYWORD || tt() == OCTokenTypes.REQUIRED_KEYWORD) {
        if (!isProtocol) {
          error("'@optional/@required' is allowed in protocol declarations only");
        }
        advance();
      }
      else if (tt() == OCTokenTypes.CLASS_KEYWORD) {
        parseClassForeReflist();
      }
      else if (tt() == OCTokenTypes.MINUS || tt() == OCTokenTypes.PLUS) {
        parseMethod();
      }
      else if (tt() == OCTokenTypes.PROPERTY_KEYWORD) {
        parseProperty();
      }
      else if (tt() == OCTokenTypes.SYNTHESIZE_KEYWORD || tt() == OCTokenTypes.DYNAMIC_KEYWORD) {
        parseSynthesizedPropertiesList();
      }
      else if (tt() == OCTokenTypes.SEMICOLON) {
        advance();
      }
      else if (parseDeclaration(DeclarationContext.FILE) == DeclarationParsingResult.FAIL) {
        errorAndSkipToken("Method or declaration expected", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
      }
    }
    // `@end` is optional after `@implementation` but reported as missing for interfaces and
    // protocols.
    if (isImplementation) {
      if (tt() == OCTokenTypes.END_KEYWORD) {
        advance();
      }
    }
    else expectToken(OCTokenTypes.END_KEYWORD, "@end missing");

    done(klass,
         isInterface ? OCElementTypes.INTERFACE : (isImplementation ? OCElementTypes.IMPLEMENTATION : OCElementTypes.PROTOCOL));
    return true;
  }

  private void parseSuperRef() {
    PsiBuilder.Marker supRef = mark();
    if (tt() == OCTokenTypes.COLON) {
      advance();
      final PsiBuilder.Marker superClassRef = mark();
      expectToken(OCTokenTypes.IDENTIFIER, "super class name expected");
      done(superClassRef, OCElementTypes.REFERENCE_ELEMENT);
    }
    done(supRef, OCElementTypes.SUPER_CLASS_REF);
  }

  private void parseProperty() {
    assert tt() == OCTokenTypes.PROPERTY_KEYWORD;
    final PsiBuilder.Marker propertyMarker = mark();
    advance();
    if (tt() == OCTokenTypes.LPAR) {
      parsePropertyAttributes();
    }

    if (parseDeclaration(DeclarationContext.FILE, true, true) == DeclarationParsingResult.FAIL) {
      error("Property declaration expected");
    }

    done(propertyMarker, OCElementTypes.PROPERTY);
  }

  private void parsePropertyAttributes() {
    assert tt() == OCTokenTypes.LPAR;
    final PsiBuilder.Marker list = mark();
    advance();
    // An empty list `()` is accepted.
    if (tt() != OCTokenTypes.RPAR) {
      while (true) {
        final PsiBuilder.Marker attribute = mark();
        expectToken(OCTokenTypes.IDENTIFIER, "Attribute name expected");
        if (tt() == OCTokenTypes.EQ) {
          advance();
          // A template placeholder value is consumed whole up to the stop mark, or to eof if the
          // mark never comes.
          if (tt() == OCTokenTypes.TEMPLATE_START_MARK) {
            final PsiBuilder.Marker placeholderExpression = mark();
            do {
              advance();
            }
            while (tt() != OCTokenTypes.TEMPLATE_STOP_MARK && tt() != null);
            advance();
            done(placeholderExpression, OCElementTypes.LITERAL_EXPRESSION);
          }
          else {
            expectToken(OCTokenTypes.IDENTIFIER, "Attribute value expected");
          }
          // A trailing colon after the value is accepted, as in `setter=setFoo:`.
          if (tt() == OCTokenTypes.COLON) {
            advance();
          }
        }
        done(attribute, OCElementTypes.PROPERTY_ATTRIBUTE);
        if (tt() != OCTokenTypes.COMMA) {
          break;
        }
        advance();
      }
    }
    expectToken(OCTokenTypes.RPAR, "Missing ')'");
    done(list, OCElementTypes.PROPERTY_ATTRIBUTES_LIST);
  }
}
