package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ForeignLeafType;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCKeywordElementType;
import com.jetbrains.objc.lang.OCPunctuatorElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.preprocessor.MacroToken;
import com.jetbrains.objc.preprocessor.OCMacroForeignLeafType;
import com.jetbrains.objc.preprocessor.OCPreprocessingLexer;
import com.jetbrains.objc.preprocessor.OCTypedefsScope;
import com.jetbrains.objc.psi.OCLanguageKind;
import com.jetbrains.objc.refactoring.OCNameSuggester;
import com.jetbrains.objc.symbols.OCSymbolOffsetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-parse state lives in the fields below; several methods set a flag or scope for a nested
 * construct and put the previous value back afterwards, so that pairing has to hold on every
 * return path of those methods.
 */
public class OCParsing {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.objc.psi.impl.OCParsing");

  /**
   * Outcome of parseDeclaration: PARSED when the declaration ended with ';' (or no ';' was
   * requested) or with a body; PARSED_WITHOUT_SEMICOLON when a declaration node was built but an
   * error such as a missing ';' or declarator was reported; FAIL when the marker was dropped, so
   * the caller may still try an expression or report the tokens.
   */
  private enum DeclarationParsingResult {
    PARSED, PARSED_WITHOUT_SEMICOLON, FAIL
  }

  /**
   * Sets how much the declarator parser accepts: CODE_BLOCK is strictest because a statement may
   * also be an expression; FILE and STRUCT allow attribute clauses, initializers and (in STRUCT)
   * bit widths; PARAMETER_LIST allows a missing name; CPP_NEW_EXPRESSION stops the declarator
   * before '(' so constructor arguments of a new-expression stay for the caller.
   */
  private enum DeclarationContext {
    FILE, STRUCT, PARAMETER_LIST, CODE_BLOCK, CPP_NEW_EXPRESSION
  }

  /**
   * When null, parseDeclaration treats the compiler-settings check for properties as passed, so
   * the implicit instance-variable name is registered too.
   */
  @Nullable private Project myProject;
  private final PsiBuilder myBuilder;
  private final IElementType myRootType;
  private final boolean myParseLocalCode;
  /**
   * A single token that baseToken reports before the builder's current one. It is set to GT when
   * '>>' closes a template list so the second '>' can close the enclosing list, as in A<B<int>>;
   * baseAdvance consumes it without moving the lexer and rollbackTo discards it.
   */
  private OCPunctuatorElementType myExtraToken;
  /**
   * Tracks whether parsing is inside the receiver (InReiceiver) or an argument (InParameter) of a
   * bracketed message send; parseCastExpression reads it to take '(x) name:' or '(x) name]' as a
   * parenthesized operand followed by selector text rather than a cast. Subscripts, conditional
   * middles and dictionary literals reset it to None while their contents are parsed.
   */
  private enum MessagePassingContext { None, InReiceiver, InParameter}
  private MessagePassingContext myIsInMessagePassingParameter = MessagePassingContext.None;
  private boolean myIsInTemplateArgument = false;
  /**
   * True while ttOrTypeName hands a macro call to parseMacroCall; while set, macro tokens yield
   * their delegate type instead of starting another call, and comma lists stop at a comma that
   * comes from the macro body rather than from an argument.
   */
  private boolean myIsInsideMacro = false;
  /**
   * True only during parseDirective; parseExpressionList uses it to skip an angle-bracketed
   * argument inside a directive as unknown code instead of parsing it as comparisons.
   */
  private boolean myIsInsideDirective = false;
  /**
   * Set only while the header of a range-based for loop is parsed, so a ':' after the declarator
   * stays for the loop instead of being read as a bit width or constructor initializer list.
   */
  private boolean myIsInsideLoop = false;
  /**
   * True inside parseTypeName; declarator names met there, such as parameter names of a function
   * type, are not registered as values and parseDeclaration defines no function name.
   */
  private boolean myIsInsideTypeNameParsing = false;
  private boolean myIsCppSupport = true;
  /**
   * Innermost scope of known names; namespaces, blocks and declarator bodies replace it with a
   * child scope and must put the previous one back, and lookups walk outward through its parents.
   */
  @NotNull private OCTypedefsScope myLocalTypedefs;
  /**
   * Parts of the last qualified declarator name (null for a plain name), set by parseDeclarator
   * and read by the declaration parsers to enter the declarator's namespaces before parsing a
   * body.
   */
  @Nullable private List<String> myLastDeclaratorName;
  /**
   * Last part of the last declarator name; the declaration parsers register it as a value or
   * function name and then reset it to null so it is not registered twice.
   */
  private String myLastDeclaratorSingleName;
  /**
   * When non-zero, ttOrTypeName reports end of input for tokens past this offset;
   * tryParseDeclaration sets it to a line break to reparse only the text before it, and type-kind
   * lookups are not cached while it is set.
   */
  private int myParseUntilOffset = 0;
  /**
   * True while an #if or #elif expression is parsed: end-of-directive tokens read as end of input,
   * keywords read as identifiers, and the word 'defined' starts a DEFINED_DIRECTIVE.
   */
  private boolean myParsingInsideMacro;
  /**
   * While true, error() and errorAndSkipToken add no messages; parseMacroCall sets it while it
   * parses macro arguments.
   */
  private boolean myDisableErrors = false;

  /**
   * Memoizes detectTypeNameKind by complex offset, null results included, because many lookahead
   * paths ask about the same token; only non-skipping C++ lookups made without an offset limit are
   * stored.
   */
  private final HashMap<Integer, OCTypedefsScope.Kind> myTypeKindsCache;

  /**
   * Strategy errorAndSkipToken uses to consume a whole braced block when an error is found at a
   * '{'.
   */
  private interface BlockParser {
    void parseBlock();
  }

  /**
   * Recovery by parsing the block as a compound statement, which builds statements and opens a
   * local scope.
   */
  private BlockParser BLOCK_STATEMENT_PARSER = new BlockParser() {
    @Override
    public void parseBlock() {
      parseCompoundStatement();
    }
  };

  /**
   * Recovery for file-level code: steps over the '{' and parses declarations up to the matching
   * '}', which is left for the calling loop.
   */
  private BlockParser TOP_LEVEL_DECLARATIONS_PARSER = new BlockParser() {
    @Override
    public void parseBlock() {
      advance();
      parseTopLevelDeclarationsUntilBrace();
    }
  };

  /**
   * Element types for which done() installs COMMENT_BINDER, so comments written just before a
   * declaration, function, method, property, class or forward list become part of that element.
   */
  private static TokenSet COMMENTS_BINDABLE_SET = TokenSet.orSet(OCElementTypes.STRUCTURE_TYPES,
                                                                 OCElementTypes.CLASSES,
                                                                 TokenSet.create(OCElementTypes.DECLARATION, OCElementTypes.METHOD,
                                                                                 OCElementTypes.FUNCTION_DEFINITION,
                                                                                 OCElementTypes.FUNCTION_PREDEFINITION,
                                                                                 OCElementTypes.PROPERTY,
                                                                                 OCElementTypes.CLASS_PREDEF_LIST));

  // Binds a preceding block comment, or a run of line comments not separated by a blank line, to the element
  WhitespacesAndCommentsBinder COMMENT_BINDER = new WhitespacesAndCommentsBinder() {
    @Override
    public int getEdgePosition(List<IElementType> tokens, boolean atStreamEdge,
                               WhitespacesAndCommentsBinder.TokenTextGetter getter) {
      // Nothing precedes the element, so index 0 is both start and end.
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
      // Example: [WS "\n", EOL, WS "\n", EOL, WS "\n"] binds both line comments and returns 1; if
      // the middle whitespace were "\n\n", the scan would stop there and return 3.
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
          // A line comment that follows code on the same line has no line break before it, so it
          // is not bound.
          if (atStreamEdge || idx1 == 0 || idx1 > 0 && OCTokenTypes.WHITESPACES.contains(tokens.get(idx1 - 1))
                                           && StringUtil.containsLineBreak(getter.get(idx1 - 1))) {
            result = idx1;
          }
        }
      }
      return result;
    }
  };

  /**
   * Requires the builder to be a PsiBuilderImpl over an OCPreprocessingLexer with a non-null
   * inclusion context, or the casts and assertion fail. C++ parsing is on when the language kind
   * is unknown or C++. The local scope is a child of the context's typedef scope, seeded with bool
   * and wchar_t as non-template typedefs and Class as an Objective-C interface, so they parse as
   * type names even when nothing in the file declares them.
   */
  public OCParsing(PsiBuilder builder, IElementType rootType, boolean parseLocalCode, final Project project) {
    myBuilder = builder;
    myRootType = rootType;
    myParseLocalCode = parseLocalCode;
    myTypeKindsCache = new HashMap<Integer, OCTypedefsScope.Kind>();
    final OCPreprocessingLexer lexer = (OCPreprocessingLexer)((PsiBuilderImpl)builder).getLexer();
    final InclusionContext globalContext = lexer.getContext();
    assert globalContext != null;
    final OCLanguageKind kind = globalContext.getLanguageKind();
    myIsCppSupport = kind == null || kind.isCpp();
    myLocalTypedefs = new OCTypedefsScope(globalContext.getTypedefsScope());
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
      if (!externBlockParsed && parseDeclaration(DeclarationContext.FILE) == DeclarationParsingResult.FAIL) {
        errorAndSkipToken("unexpected symbol", TOP_LEVEL_DECLARATIONS_PARSER, null);
      }
    }
    rootMarker.done(myRootType);
  }
  
  private boolean tryParseInlineNamespace() {
    final IElementType token = ttOrCppKeyword(USING_OR_NAMESPACE);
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
    advance();

    final String name;
    if (tt() == OCTokenTypes.IDENTIFIER) {
      name = myBuilder.getTokenText();
      advance();
    }
    else name = null;

    if (name != null && tt() == OCTokenTypes.EQ) {
      advance();
      final PsiBuilder.Marker ref = mark();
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

    final OCTypedefsScope old = myLocalTypedefs;
    if (name != null) {
      myLocalTypedefs = myLocalTypedefs.defineNamespace(name);
    }
    expectToken(OCTokenTypes.LBRACE, "Expecting '{'");
    parseTopLevelDeclarationsUntilBrace();
    expectToken(OCTokenTypes.RBRACE, "} expected");
    myLocalTypedefs = old;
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

  private void skipTokenUntil(final IElementType element) {
    final PsiBuilder.Marker mark = mark();
    while (tt() != null && tt() != element) {
      advance();
    }
    done(mark, OCElementTypes.UNKNOWN_CPP_CODE);
  }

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

    if (isProtocol && (tt() == OCTokenTypes.COMMA || tt() == OCTokenTypes.SEMICOLON)) {
      rollbackTo(klass);
      parseClassForeReflist();
      return true;
    }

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
    if (tt() != OCTokenTypes.RPAR) {
      while (true) {
        final PsiBuilder.Marker attribute = mark();
        expectToken(OCTokenTypes.IDENTIFIER, "Attribute name expected");
        if (tt() == OCTokenTypes.EQ) {
          advance();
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

  enum DeclaratorsParsingResult {
    PARSED_FUNCTION, 
    PARSED,
    FAIL;

    public boolean isOk() {
      return this == PARSED_FUNCTION || this == PARSED;
    }
  }
  
  private enum DeclaratorParsingResult {
    PARSED_FUNCTION, PARSED, FAIL, PARSED_EMPTY, FAIL_EMPTY; 
    public boolean isOk() {
      return this == PARSED_FUNCTION || this == PARSED || this == PARSED_EMPTY;
    }
    public boolean isEmpty() {
      return this == PARSED_EMPTY || this == FAIL_EMPTY;
    }
    public static DeclaratorParsingResult parsed(boolean empty, boolean function) {
      return function ? PARSED_FUNCTION : empty ? PARSED_EMPTY : PARSED;
    }
    public static DeclaratorParsingResult fail(boolean empty) {
      return empty ? FAIL_EMPTY : FAIL;
    }
  }

  // qualifiedType '(' exprList ')'
  private void parseConstructorFieldInitializer() {
    PsiBuilder.Marker initializer = mark();
    PsiBuilder.Marker refElement = mark();
    parseQualifiedCppType();
    done(refElement, OCElementTypes.REFERENCE_ELEMENT);
    if (tt() == OCTokenTypes.LPAR) {
      parseExpressionList();
      if (tt() == OCTokenTypes.SEMICOLON) {
        PsiBuilder.Marker start = mark();
        advance(); // ;
        if (tt() == OCTokenTypes.RPAR) {
          advance(); // )
          start.drop();
        } else {
          rollbackTo(start);
        }
      }
    } else {
      error("Expecting '('");
    }
    done(initializer, OCElementTypes.CPP_CONSTRUCTOR_FIELD_INITIALIZER);
  }

  private void enterNamespaceOfDeclarator(List<String> declaratorName, String singleName) {
    if (declaratorName != null && declaratorName.size() > 1) {
      int deep = declaratorName.size() - 1;
      for (int i = 0; i < deep; ++i) {
        final String name = declaratorName.get(i);
        if (name != null) {
          myLocalTypedefs = myLocalTypedefs.defineNamespace(name);
        }
      }
    }
    else if (singleName != null) {
      myLocalTypedefs = myLocalTypedefs.defineNamespace(singleName);
    }
  }

  private void leaveNamespaceOfDeclarator(List<String> declaratorName, String singleName) {
    if (declaratorName != null && declaratorName.size() > 1) {
      int deep = declaratorName.size() - 1;
      for (int i = 0; i < deep; ++i) {
        final String name = declaratorName.get(i);
        if (name != null) {
          myLocalTypedefs = myLocalTypedefs.getParent();
          LOG.assertTrue(myLocalTypedefs != null);
        }
      }
    }
    else if (singleName != null) {
      myLocalTypedefs = myLocalTypedefs.getParent();
    }
  }

  private boolean detectQualifiedIdentifierInConstructor() {
    PsiBuilder.Marker start = mark();
    List<String> qualifiedName = parseQualifiedIdentifier(null, true, null);
    boolean par = tt() == OCTokenTypes.LPAR;
    rollbackTo(start);
    if (par && qualifiedName != null) {
      int size = qualifiedName.size();
      if (size > 1) {
        return qualifiedName.get(size - 1).equals(qualifiedName.get(size - 2));
      }
    }
    return false;
  }

  // qualified name ending in '::*'
  private boolean tryParseQualifiedPointer() {
    PsiBuilder.Marker start = mark();
    List<String> qualifiedName = parseQualifiedIdentifier(null, true, null);
    if (qualifiedName != null) {
      int size = qualifiedName.size();
      if (size != 0 && "*".equals(qualifiedName.get(size - 1))) {
        done(start, OCElementTypes.CPP_QUALIFIED_POINTER);
        return true;
      }
    }
    rollbackTo(start);
    return false;
  }

  private List<String> parseQualifiedIdentifier() {
    return parseQualifiedIdentifier(null, false, null);
  }

  private List<String> parseQualifiedIdentifierInDeclarator(boolean isTemplate, String message) {
    return parseQualifiedIdentifier(OCTypedefsScope.getTypeKind(isTemplate), true, message);
  }

  private List<String> parseQualifiedCppType() {
    return parseQualifiedIdentifier(null, true, null);
  }

  private List<String> parseQualifiedIdentifier(OCTypedefsScope.Kind kind, boolean sureThatType, String message) {
    boolean isTemplate = false;
    @SuppressWarnings("UnusedAssignment")
    PsiBuilder.Marker expr = mark();
    if (isCppKeyword(OCTokenTypes.TYPENAME_CPP_KEYWORD)) {
      // 'typename' guarantees that a type name follows
      sureThatType = true;
      advance();
    } else if (isCppKeyword(OCTokenTypes.TEMPLATE_CPP_KEYWORD)) {
      isTemplate = true;
      advance();
    }
    if (ttOrCppEquivalent() == OCTokenTypes.TILDE) {
      advance(); // ~
    }
    String name = null;
    ArrayList<String> qualifiedName = null;
    if (tt() == OCTokenTypes.COLON2X) {
      qualifiedName = new ArrayList<String>();
      qualifiedName.add("");
      advance();
    }

    if (kind != null) {
      expectIdentifier_lexerHack(message, kind == OCTypedefsScope.Kind.TEMPLATE_TYPE, false);
      if (tt() == OCTokenTypes.LT) {
        parseTemplateArgumentList();
      }
    } else {
      if (ttOrCppKeyword(OCTokenTypes.TEMPLATE_CPP_KEYWORD) == OCTokenTypes.TEMPLATE_CPP_KEYWORD) {
        advance();
        isTemplate = true;
      }

      IElementType tt = ttOrCppKeyword(OCTokenTypes.OPERATOR_CPP_KEYWORD);
      if (tt == OCTokenTypes.OPERATOR_CPP_KEYWORD) {
        advance();
        expectCppOperatorSign();
      }
      else if (tt == OCTokenTypes.IDENTIFIER) {
        name = myBuilder.getTokenText();
        if (qualifiedName != null) {
          qualifiedName.add(name);
        }
        advance();
        if (tt() == OCTokenTypes.LT) {
          boolean isType = sureThatType || isTemplate || OCTypedefsScope.isTemplate(isLocalOrGlobalTypename(name));
          parseTemplateArgumentListIfPossible(isType);
        }
      }
    }
    while (tt() == OCTokenTypes.COLON2X) {
      if (qualifiedName == null) {
        qualifiedName = new ArrayList<String>();
        qualifiedName.add(name);
      }
      done(expr, OCElementTypes.CPP_NAMESPACE_QUALIFIER);
      expr = expr.precede();
      advance();
      isTemplate = false;
      if (isCppKeyword(OCTokenTypes.TYPENAME_CPP_KEYWORD)) {
        advance();
        isTemplate = true;
      }
      if (isCppKeyword(OCTokenTypes.TEMPLATE_CPP_KEYWORD)) {
        advance();
        isTemplate = true;
      }
      if (ttOrCppEquivalent() == OCTokenTypes.TILDE) {
        advance(); // ~
      }
      IElementType tt = ttOrCppKeyword(OCTokenTypes.OPERATOR_CPP_KEYWORD);
      if (tt == OCTokenTypes.OPERATOR_CPP_KEYWORD) {
        advance();
        expectCppOperatorSign();
        qualifiedName.add("operator");
      }
      else if (tt == OCTokenTypes.MUL) {
        qualifiedName.add("*");
        advance();
      }
      else {
        final String tokenText = myBuilder.getTokenText();
        if (tokenText != null) {
          qualifiedName.add(tokenText);
        }
        if (!expectToken(OCTokenTypes.IDENTIFIER, "Expecting identifier")) {
          break;
        }
        if (tt() == OCTokenTypes.LT) {
          boolean isType = sureThatType || isTemplate || OCTypedefsScope.isTemplate(isLocalOrGlobalTypename(qualifiedName));
          parseTemplateArgumentListIfPossible(isType);
        }
      }
    }

    expr.drop();
    return qualifiedName;
  }

  private void parseTemplateArgumentListIfPossible(boolean sureThatType) {
    if (sureThatType) {
      parseTemplateArgumentList();
    }
    else {
      final PsiBuilder.Marker additionalTest = mark();
      advance();
      IElementType fa = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
      if (CPP_SPECIFIERS_FIRST.contains(fa) &&
          (fa != OCTokenTypes.IDENTIFIER || OCTypedefsScope.isCppType(detectTypeNameKind(true))) &&
          (fa != OCTokenTypes.IDENTIFIER || tt() != OCTokenTypes.LPAR)) {
        rollbackTo(additionalTest);
        parseTemplateArgumentList();
      }
      else {
        rollbackTo(additionalTest);
      }
    }
  }

  private void skipQualifiedIdentifier() {
    if (tt() == OCTokenTypes.COLON2X) {
      advance();
    }
    if (ttOrCppEquivalent() == OCTokenTypes.TILDE) {
      advance(); // ~
    }

    if (tt() == OCTokenTypes.IDENTIFIER) {
      advance();
      if (tt() == OCTokenTypes.COLON2X) {
        skipQualifiedIdentifier();
      }
    }
  }

  private void expectCppOperatorSign() {
    IElementType t = ttOrCppKeyword(OCTokenTypes.OVERLOADED_CPP_OPERATORS);
    if (OCTokenTypes.OVERLOADED_CPP_OPERATORS.contains(t)) {
      advance();
      if ((t == OCTokenTypes.NEW_CPP_KEYWORD || t == OCTokenTypes.DELETE_CPP_KEYWORD) && tt() == OCTokenTypes.LBRACKET) {
        advance();
        expectToken(OCTokenTypes.RBRACKET, "Expecting ']'");
      }
      else if (t == OCTokenTypes.DEREF && tt() == OCTokenTypes.MUL) {
        advance();
      }
      else if (t == OCTokenTypes.LPAR && tt() == OCTokenTypes.RPAR) {
        advance();
      } else if (t == OCTokenTypes.LBRACKET && tt() == OCTokenTypes.RBRACKET) {
        advance();
      }
    }
    else {
      parseTypeNameInNewExpression();
    }
  }

  // '[' (static | qualifier)* ('*' | expr)? ']'
  private void parseArrayDecl() {
    assert tt() == OCTokenTypes.LBRACKET;
    advance();

    while (tt() == OCTokenTypes.STATIC_KEYWORD || OCTokenTypes.TYPE_QUALIFIERS.contains(tt())) {
      advance();
    }
    
    if (tt() == OCTokenTypes.MUL) {
      PsiBuilder.Marker mark = mark();
      advance();
      if (tt() != OCTokenTypes.RBRACKET) {
        rollbackTo(mark);
      } else {
        mark.drop();
      }
    }

    if (tt() != OCTokenTypes.RBRACKET) {
      parseAssignmentExpression(true);
    }

    expectToken(OCTokenTypes.RBRACKET, "] missing");
  }

  // '<' arg (',' arg)* '>'
  private void parseTemplateArgumentList() {
    assert tt() == OCTokenTypes.LT;
    PsiBuilder.Marker paramlist = mark();
    advance();
    boolean first = true;
    while (!eof() && tt() != OCTokenTypes.GT && tt() != OCTokenTypes.GTGT) {
      if (!first) {
        expectToken(OCTokenTypes.COMMA, "Expecting ','");
      }
      first = false;
      if (!parseTemplateArgument()) {
        break;
      }
    }
    if (tt() == OCTokenTypes.GTGT) {
      advance();
      myExtraToken = OCTokenTypes.GT;
      done(paramlist, OCElementTypes.TEMPLATE_ARGUMENT_LIST);
    } else {
      expectToken(OCTokenTypes.GT, "Expecting '>'");
      done(paramlist, OCElementTypes.TEMPLATE_ARGUMENT_LIST);
    }
  }

  private boolean parseTemplateArgument() {
    final boolean inTemplateArgument = myIsInTemplateArgument;
    myIsInTemplateArgument = true;
    IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
    final PsiBuilder.Marker start = mark();
    boolean parseTypeFirst;

    // look ahead to guess whether the argument is a type or an expression; the other is tried if the guess fails
    if (tt != OCTokenTypes.COLON2X && !CPP_SPECIFIERS_FIRST.contains(tt) ||
        (tt == OCTokenTypes.IDENTIFIER || tt == OCTokenTypes.COLON2X) && !detectTypeName(true) &&
        tt() != OCTokenTypes.COMMA && tt() != OCTokenTypes.GT && tt() != OCTokenTypes.GTGT) {
      if (tt() != OCTokenTypes.MUL && tt() != OCTokenTypes.AND && tt() != OCTokenTypes.ANDAND) {
        parseTypeFirst = false;
        rollbackTo(start);
      }
      else {
        advance();
        if (tt() != OCTokenTypes.COMMA && tt() != OCTokenTypes.RPAR && tt() != OCTokenTypes.GT && tt() != OCTokenTypes.GTGT) {
          parseTypeFirst = false;
          rollbackTo(start);
        } else {
          rollbackTo(start);
          parseTypeFirst = true;
        }
      }
    }
    else {
      if (tt != OCTokenTypes.IDENTIFIER && tt != OCTokenTypes.COLON2X) {
        advance();
      }
      if (tt() == OCTokenTypes.LPAR) {
        advance();
        IElementType tt2 = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
        if (tt2 != OCTokenTypes.RPAR && tt2 != OCTokenTypes.MUL && tt2 != OCTokenTypes.AND && tt2 != OCTokenTypes.ANDAND) {
          if (tt2 != OCTokenTypes.COLON2X && !CPP_SPECIFIERS_FIRST.contains(tt2) ||
              (tt2 == OCTokenTypes.IDENTIFIER || tt2 == OCTokenTypes.COLON2X) && !detectTypeName(true)) {
            parseTypeFirst = false;
          } else {
            parseTypeFirst = true;
          }
        } else {
          parseTypeFirst = true;
        }
      } else {
        parseTypeFirst = true;
      }
      rollbackTo(start);
    }

    PsiBuilder.Marker typeRefStart = mark();
    if (parseTypeFirst) {
      if (!(parseTypeExpression() && (tt() == OCTokenTypes.COMMA || tt() == OCTokenTypes.GT || tt() == OCTokenTypes.GTGT))) {
        rollbackTo(typeRefStart);
        typeRefStart = null;
        if (!parseConstantExpressionInTemplate()) {
          myIsInTemplateArgument = inTemplateArgument;
          return false;
        }
      }
    } else {
      if (!(parseConstantExpressionInTemplate() && (tt() == OCTokenTypes.COMMA || tt() == OCTokenTypes.GT || tt() == OCTokenTypes.GTGT))) {
        rollbackTo(typeRefStart);
        typeRefStart = null;
        if (!parseTypeExpression()) {
          myIsInTemplateArgument = inTemplateArgument;
          return false;
        }
      }
    }
    if (typeRefStart != null) {
      typeRefStart.drop();
    }

    myIsInTemplateArgument = inTemplateArgument;
    return true;
  }

  private void parseKandRParameterList() {
    final PsiBuilder.Marker paramList = mark();
    while (!eof()) {
      if (tt() == OCTokenTypes.LBRACE) {
        break;
      }

      final PsiBuilder.Marker paramDecl = mark();
      parseAttributes();
      final TypeParsingResult specifierResult = parseDeclarationSpecifiers(DeclarationContext.PARAMETER_LIST);
      if (specifierResult == TypeParsingResult.NONE) {
        paramDecl.drop();
        break;
      }

      if (tt() != OCTokenTypes.LBRACE) {
        final DeclaratorsParsingResult declaratorResult = parseDeclarators(DeclarationContext.PARAMETER_LIST, false, false, TypeParsingResult.TYPE_PARSED_FOR_SURE);
        if (specifierResult.isEmpty() && !declaratorResult.isOk()) {
          paramDecl.drop();
          break;
        }
      }

      expectToken(OCTokenTypes.SEMICOLON, "expecting ';'");
      done(paramDecl, OCElementTypes.PARAMETER_DECLARATION);
    }
    done(paramList, OCElementTypes.PARAMETER_LIST);
  }

  // '(' <param_decl_list>? ')'
  private void parseParameterList() {
    assert tt() == OCTokenTypes.LPAR;
    PsiBuilder.Marker paramlist = mark();
    advance();
    boolean first = true;
    while (!eof() && tt() != OCTokenTypes.RPAR) {
      if (!first) {
        expectToken(OCTokenTypes.COMMA, ", expected");
      }
      first = false;
      if (tt() == OCTokenTypes.RPAR) {
        error("Expecting parameter");
        break; // allows ,)
      }
      if (tt() == OCTokenTypes.ELLIPSIS) {
        PsiBuilder.Marker paramDecl = mark();
        PsiBuilder.Marker declMarler = mark();
        advance();
        done(declMarler, OCElementTypes.DECLARATOR);
        done(paramDecl, OCElementTypes.PARAMETER_DECLARATION);
        break;
      }
      if (!parseParameterDeclaration(false)) {
        break;
      }
    }
    expectToken(OCTokenTypes.RPAR, ") expected");
    done(paramlist, OCElementTypes.PARAMETER_LIST);
  }

  // attributes declaration_specifiers declarator? attribute* ('=' default_value)?
  private boolean parseParameterDeclaration(boolean inTemplate) {
    PsiBuilder.Marker param = mark();
    parseAttributes();
    TypeParsingResult specifierResult = parseDeclarationSpecifiers(DeclarationContext.PARAMETER_LIST);
    if (specifierResult == TypeParsingResult.NONE) {
      param.drop();
      return false;
    }
    PsiBuilder.Marker declMarler = mark();
    if (tt() != OCTokenTypes.COMMA && tt() != OCTokenTypes.RPAR) {
      DeclaratorParsingResult declaratorResult = parseDeclarator(DeclarationContext.PARAMETER_LIST);
      if (specifierResult.isEmpty() && declaratorResult.isEmpty()) {
        declMarler.drop();
        param.drop();
        return false;
      }
    }
    while (tt() == OCTokenTypes.__ASM_KEYWORD || tt() == OCTokenTypes.__ATTRIBUTE_KEYWORD) {
      parseAttrubute();
    }
    if (myIsCppSupport && tt() == OCTokenTypes.EQ) {
      advance();
      if (inTemplate) {
        parseConstantExpressionInTemplate();
      } else {
        parseAssignmentExpression(false);
      }
    }
    done(declMarler, OCElementTypes.DECLARATOR);
    done(param, OCElementTypes.PARAMETER_DECLARATION);
    return true;
  }

  //// Declaration specifiers

  private static final TokenSet SPECIFIERS_FIRST = TokenSet.orSet(OCTokenTypes.STORAGE_CLASS_SPECIFIERS, OCTokenTypes.TYPE_SPECIFIERS, OCTokenTypes.TYPE_QUALIFIERS,
        TokenSet.create(OCTokenTypes.INLINE_KEYWORD, OCTokenTypes.TYPEOF_KEYWORD, OCTokenTypes.DECLTYPE_CPP_KEYWORD));

  private static final TokenSet SINGLE_TOKEN_SPECIFIER = TokenSet.orSet(OCTokenTypes.SIMPLE_TYPE_SPECIFIERS, OCTokenTypes.TYPE_QUALIFIERS, OCTokenTypes.STORAGE_CLASS_SPECIFIERS,
      TokenSet.create(OCTokenTypes.INLINE_KEYWORD));

  private static final TokenSet BULLSHIT_TYPE_MODIFIERS = TokenSet.orSet(OCTokenTypes.STORAGE_CLASS_SPECIFIERS, OCTokenTypes.TYPE_QUALIFIERS,
      TokenSet.create(OCTokenTypes.INLINE_KEYWORD, OCTokenTypes.FRIEND_CPP_KEYWORD, OCTokenTypes.VIRTUAL_CPP_KEYWORD,
                      OCTokenTypes.EXPLICIT_CPP_KEYWORD, OCTokenTypes.MUTABLE_CPP_KEYWORD));

  private static final TokenSet CPP_ACCESS_SPECIFIERS = TokenSet.create(
      OCTokenTypes.PUBLIC_CPP_KEYWORD, OCTokenTypes.PROTECTED_CPP_KEYWORD, OCTokenTypes.PRIVATE_CPP_KEYWORD);

  private static final TokenSet CPP_ONLY_SPECIFIERS_FIRST = TokenSet.create(
      OCTokenTypes.CLASS_CPP_KEYWORD, OCTokenTypes.BOOL_CPP_KEYWORD, OCTokenTypes.WCHAR_T_CPP_KEYWORD,
      OCTokenTypes.FRIEND_CPP_KEYWORD, OCTokenTypes.VIRTUAL_CPP_KEYWORD, OCTokenTypes.EXPLICIT_CPP_KEYWORD,
      OCTokenTypes.MUTABLE_CPP_KEYWORD, OCTokenTypes.TYPENAME_CPP_KEYWORD);

  private static final TokenSet CPP_SPECIFIERS_FIRST = TokenSet.orSet(SPECIFIERS_FIRST, CPP_ONLY_SPECIFIERS_FIRST);

  private enum TypeParsingResult {
    TYPE_PARSED_FOR_SURE, TYPE_PARSED, EMPTY_TYPE_PARSED, NONE;
    public boolean isEmpty() {
      return this == NONE || this == EMPTY_TYPE_PARSED;
    }
  }

  private TypeParsingResult parseDeclarationSpecifiers(DeclarationContext context) {
    return parseDeclarationSpecifiers(context, false, false, false);
  }

  private void parseTypeInParens() {
    expectToken(OCTokenTypes.LPAR, "Expecting '('");
    if (!parseTypeExpression()) {
      error("Expecting type");
    }
    if (tt() == OCTokenTypes.IDENTIFIER && myBuilder.lookAhead(1) == OCTokenTypes.RPAR) {
      errorAndSkipToken("Unexpected token", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
    }
    expectToken(OCTokenTypes.RPAR, "Expecting ')'");
  }

  private boolean tryParseTypeInParens() {
    PsiBuilder.Marker startMarker = mark();
    if (tt() != OCTokenTypes.LPAR) {
      startMarker.drop();
      return false;
    }
    advance();
    if (parseTypeExpression() && tt() == OCTokenTypes.RPAR) {
      advance();
      startMarker.drop();
      return true;
    }
    rollbackTo(startMarker);
    return false;
  }

  private boolean parseTypeExpression() {
    PsiBuilder.Marker typeElement = mark();
    IElementType tt = tt();
    if (OCTokenTypes.BRIDGE_CAST_KEYWORDS.contains(tt)) {
      advance();
      typeElement.drop();
      typeElement = mark();
      tt = tt();
    }
    // skip parameter type qualifiers written as identifiers
    while (tt() == OCTokenTypes.IDENTIFIER) {
      String text = myBuilder.getTokenText();
      if (!OCElementTypes.PARAMETER_TYPE_QUALIFIERS.contains(text)) {
        break;
      }
      advance();
    }
    if (!parseTypeName()) {
      rollbackTo(typeElement);
      return false;
    }
    done(typeElement, OCElementTypes.TYPE_ELEMENT);
    return true;
  }

  private void parseMethod() {
    if (tt() != OCTokenTypes.MINUS && tt() != OCTokenTypes.PLUS) {
      error("Method declaration expected after @optional keyword");
      return;
    }
    PsiBuilder.Marker method = mark();
    advance();
    try {
      if (tt() == OCTokenTypes.LPAR) {
        parseTypeInParens();
      }
      PsiBuilder.Marker selectorPart = mark();
      IElementType tt = tt();
      if (tt != OCTokenTypes.IDENTIFIER && !OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(tt)) {
        error("Expecting method name");
      }
      else {
        if (OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(tt)) {
          remapCurrentToken(OCTokenTypes.IDENTIFIER);
        }
        advance();
      }
      while (tt() == OCTokenTypes.COLON) {
        advance();
        if (tt() == OCTokenTypes.LPAR) {
          parseTypeInParens();
        }
        parseAttributes();
        if (tt() == OCTokenTypes.IDENTIFIER) {
          myLocalTypedefs.defineValue(myBuilder.getTokenText(), false);
        }
        expectToken(OCTokenTypes.IDENTIFIER, "Expecting parameter name");
        if (tt() == OCTokenTypes.IDENTIFIER || OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(tt()) ||
            tt() == OCTokenTypes.COLON) {
          done(selectorPart, OCElementTypes.METHOD_SELECTOR_PART);
          selectorPart = mark();
          IElementType nextTt = tt();
          if (nextTt != OCTokenTypes.IDENTIFIER && !OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(nextTt)) {
            continue;
          }
          if (OCTokenTypes.KEYWORDS_WITHOUT_DOGS.contains(nextTt)) {
            remapCurrentToken(OCTokenTypes.IDENTIFIER);
          }
          advance();
          continue;
        }
        if (tt() != OCTokenTypes.RPAR) {
          break;
        }
        errorAndSkipToken("Unexpected token", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
      }
      done(selectorPart, OCElementTypes.METHOD_SELECTOR_PART);
      // variadic C-style parameters after the selector
      while (tt() == OCTokenTypes.COMMA) {
        advance();
        if (tt() == OCTokenTypes.ELLIPSIS) {
          advance();
          continue;
        }
        parseParameterDeclaration(false);
      }
      while (tt() == OCTokenTypes.__ASM_KEYWORD || tt() == OCTokenTypes.__ATTRIBUTE_KEYWORD) {
        parseAttrubute();
      }
      boolean hasSemicolon = tt() == OCTokenTypes.SEMICOLON;
      if (hasSemicolon) {
        advance();
      }
      if (tt() == OCTokenTypes.LBRACE) {
        parseCompoundStatement(true);
        return;
      }
      if (!hasSemicolon) {
        error("Expecting ';' or method body");
      }
    }
    finally {
      done(method, OCElementTypes.METHOD);
    }
  }

  private void parseMemberVariables() {
    PsiBuilder.Marker members = mark();
    if (tt() == OCTokenTypes.LBRACE) {
      advance();
      while (tt() != OCTokenTypes.RBRACE && tt() != null) {
        if (OCTokenTypes.IVAR_VISIBILITY_KEYWORDS.contains(tt())) {
          advance();
          continue;
        }
        if (tryMarkStructFieldDeclaration(null, true)) {
          continue;
        }
        if (tt() == OCTokenTypes.RBRACE) {
          break;
        }
        errorAndSkipToken("Expecting member variable", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
      }
      expectToken(OCTokenTypes.RBRACE, "Missing '}'");
    }
    done(members, OCElementTypes.INSTANCE_VARIABLES_LIST);
  }

  private void parseProtocolList() {
    PsiBuilder.Marker list = mark();
    if (tt() == OCTokenTypes.LT) {
      advance();
      while (true) {
        PsiBuilder.Marker protocolRef = mark();
        expectToken(OCTokenTypes.IDENTIFIER, "protocol name expected");
        done(protocolRef, OCElementTypes.REFERENCE_ELEMENT);
        if (tt() != OCTokenTypes.COMMA) {
          expectToken(OCTokenTypes.GT, "Missing '>'");
          break;
        }
        advance();
      }
    }
    done(list, OCElementTypes.PROTOCOL_LIST);
  }

  private DeclarationParsingResult parseDeclaration(DeclarationContext context) {
    return parseDeclaration(context, true);
  }

  private DeclarationParsingResult parseDeclaration(DeclarationContext context, boolean withSemicolon) {
    return parseDeclaration(context, withSemicolon, false);
  }

  private DeclarationParsingResult parseDeclaration(DeclarationContext context, boolean withSemicolon, boolean isProperty) {
    PsiBuilder.Marker declarationMarker = mark();
    parseAttributes();

    List<String> localTypenames = null;
    List<OCTypedefsScope.Kind> kinds = null;
    List<OCTypedefsScope.Kind> localTypenamesKind = null;
    boolean isTemplate = false;
    while (OCTokenTypes.DECLARATION_SPECIFIERS_IN_TYPES.contains(ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS)) ||
           !myIsCppSupport && tt() == OCTokenTypes.AUTO_KEYWORD) {
      advance();
    }
    while (isCppKeyword(OCTokenTypes.TEMPLATE_CPP_KEYWORD)) {
      isTemplate = true;
      if (localTypenames == null) {
        localTypenames = new ArrayList<>();
        kinds = new ArrayList<>();
      }
      parseTemplateSpecifier(localTypenames, kinds);
      localTypenamesKind = myLocalTypedefs.defineTypedefsList(localTypenames, kinds);
    }
    if (isCppKeyword(OCTokenTypes.USING_CPP_KEYWORD)) {
      parseUsingStatement(declarationMarker);
      return DeclarationParsingResult.PARSED;
    }

    while (OCTokenTypes.DECLARATION_SPECIFIERS_IN_TYPES.contains(ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS)) ||
           !myIsCppSupport && tt() == OCTokenTypes.AUTO_KEYWORD) {
      advance();
    }
    parseAttributes();

    IElementType first = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
    boolean isTypedef = first == OCTokenTypes.TYPEDEF_KEYWORD;
    boolean sureThatsDeclaration = first != OCTokenTypes.IDENTIFIER && CPP_SPECIFIERS_FIRST.contains(first);
    DeclarationContext effectiveContext = sureThatsDeclaration ? DeclarationContext.FILE : context;

    TypeParsingResult result = parseDeclarationSpecifiers(effectiveContext, isTypedef, isTemplate, false);
    if (result == TypeParsingResult.NONE) {
      declarationMarker.drop();
      myLocalTypedefs.defineTypedefsList(localTypenames, localTypenamesKind);
      error("Expecting type");
      return DeclarationParsingResult.FAIL;
    }

    sureThatsDeclaration |= result == TypeParsingResult.TYPE_PARSED_FOR_SURE;
    if (sureThatsDeclaration) {
      if (result != TypeParsingResult.EMPTY_TYPE_PARSED) {
        result = TypeParsingResult.TYPE_PARSED_FOR_SURE;
      }
    }

    IElementType first$ = tt();

    DeclaratorsParsingResult parseResult = parseDeclarators(effectiveContext, isTypedef, isTemplate, result);
    if (!parseResult.isOk() && tt() != OCTokenTypes.SEMICOLON) {
      myLocalTypedefs.defineTypedefsList(localTypenames, localTypenamesKind);
      if (context == DeclarationContext.FILE || sureThatsDeclaration &&
          (first$ == OCTokenTypes.MUL || first$ == OCTokenTypes.IDENTIFIER || first$ == OCTokenTypes.RBRACE)) {
        error("Declarator expected");
        done(declarationMarker, OCElementTypes.DECLARATION);
        return DeclarationParsingResult.PARSED_WITHOUT_SEMICOLON;
      }
      else {
        declarationMarker.drop();
        return DeclarationParsingResult.FAIL;
      }
    }

    boolean wasError = false;
    boolean KRStyle = false;
    if (!myIsCppSupport && context == DeclarationContext.FILE && tt() != OCTokenTypes.LBRACE && tt() != OCTokenTypes.SEMICOLON) {
      PsiBuilder.Marker start = mark();
      DeclarationParsingResult parsingResult = parseDeclaration(DeclarationContext.PARAMETER_LIST, true);
      rollbackTo(start);
      if (parsingResult == DeclarationParsingResult.PARSED) {
        KRStyle = true;
        parseKandRParameterList();
      }
    }
    if (tt() == OCTokenTypes.LBRACE) {
      List<String> name = myLastDeclaratorName;
      String singleName = myLastDeclaratorSingleName;
      enterNamespaceOfDeclarator(name, singleName);
      // The function's own name goes into the parent of the current typedef scope, not the scope
      // its body is parsed in; a member's qualified name ("A::f", a constructor's "A::A") is its class's.
      if (myLastDeclaratorSingleName != null && !myIsInsideTypeNameParsing && (name == null || name.size() < 2)) {
        myLocalTypedefs.getParent().defineValue(myLastDeclaratorSingleName, isTemplate);
      }
      myLastDeclaratorSingleName = null;
      parseCompoundStatement();
      leaveNamespaceOfDeclarator(name, singleName);
      done(declarationMarker, KRStyle ? OCElementTypes.FUNCTION_KR_DEFINITION : OCElementTypes.FUNCTION_DEFINITION);
    }
    else {
      if (myLastDeclaratorSingleName != null && !myIsInsideTypeNameParsing) {
        myLocalTypedefs.defineValue(myLastDeclaratorSingleName, isTemplate);
        if (isProperty && (myProject == null || OCCompilerSettings.isClang4OrHigher(myProject))) {
          // Add implicit ivar to parser context
          myLocalTypedefs.defineValue(OCNameSuggester.getClang4ImplicitIvarName(myLastDeclaratorSingleName), isTemplate);
        }
      }
      myLastDeclaratorSingleName = null;
      if (tt() == OCTokenTypes.SEMICOLON) {
        if (withSemicolon) {
          advance();
        }
      } else if (withSemicolon) {
        wasError = true;
        error("Missing ;");
      }
      boolean function = !isTypedef && parseResult == DeclaratorsParsingResult.PARSED_FUNCTION;
      done(
        declarationMarker,
        function ? OCElementTypes.FUNCTION_PREDEFINITION : OCElementTypes.DECLARATION
      );
    }
    myLocalTypedefs.defineTypedefsList(localTypenames, localTypenamesKind);
    return wasError ? DeclarationParsingResult.PARSED_WITHOUT_SEMICOLON : DeclarationParsingResult.PARSED;
  }

  private void parseUsingStatement(PsiBuilder.Marker start) {
    assert isCppKeyword(OCTokenTypes.USING_CPP_KEYWORD);
    advance();
    if (isCppKeyword(OCTokenTypes.NAMESPACE_CPP_KEYWORD)) {
      advance();
      PsiBuilder.Marker ref = mark();
      String singleName = myBuilder.getTokenText();
      List<String> qualifiedName = parseQualifiedCppType();
      if (qualifiedName != null) {
        myLocalTypedefs.defineNamespaceUsing(qualifiedName);
      } else if (singleName != null) {
        myLocalTypedefs.defineNamespaceUsing(singleName);
      }
      done(ref, OCElementTypes.REFERENCE_ELEMENT);
      parseAttributes();
      expectToken(OCTokenTypes.SEMICOLON, "Expecting ';'");
    } else {
      PsiBuilder.Marker ref = mark();
      String singleName = myBuilder.getTokenText();
      List<String> qualifiedName = parseQualifiedCppType();
      if (tt() == OCTokenTypes.EQ) {
        ref.drop();
        advance();
        parseTypeExpression();
        if (qualifiedName != null) {
          myLocalTypedefs.defineTypedef(qualifiedName.get(0), false);
        } else if (singleName != null) {
          myLocalTypedefs.defineTypedef(singleName, false);
        }
      } else {
        if (qualifiedName != null) {
          myLocalTypedefs.defineSymbolUsing(qualifiedName);
        } else if (singleName != null) {
          myLocalTypedefs.defineSymbolUsing(singleName);
        }
        done(ref, OCElementTypes.REFERENCE_ELEMENT);
      }
    }
    done(start, OCElementTypes.CPP_USING_STATEMENT);
  }

  private void parseTemplateSpecifier(List<String> result, List<OCTypedefsScope.Kind> kinds) {
    advance();
    if (tt() == OCTokenTypes.LT) {
      PsiBuilder.Marker paramlist = mark();
      advance();
      boolean first = true;
      while (!eof() && tt() != OCTokenTypes.GT && tt() != OCTokenTypes.GTGT) {
        if (!first) {
          expectToken(OCTokenTypes.COMMA, ", expected");
        }
        first = false;
        if (!parseTemplateParameterDeclaration(result, kinds)) {
          break;
        }
      }
      if (tt() == OCTokenTypes.GTGT) {
        advance();
        myExtraToken = OCTokenTypes.GT;
        done(paramlist, OCElementTypes.CPP_TEMPLATE_PARAMETER_LIST);
        return;
      }
      expectToken(OCTokenTypes.GT, "> expected");
      done(paramlist, OCElementTypes.CPP_TEMPLATE_PARAMETER_LIST);
    }
  }

  private static TokenSet TEMPLATE_PARAMETER_SPECIFIERS = TokenSet.create(
    OCTokenTypes.TEMPLATE_CPP_KEYWORD,
    OCTokenTypes.TYPENAME_CPP_KEYWORD,
    OCTokenTypes.CLASS_CPP_KEYWORD
  );

  private boolean parseTemplateParameterDeclaration(List<String> typenames, List<OCTypedefsScope.Kind> kinds) {
    if (isCppKeyword(OCTokenTypes.TEMPLATE_CPP_KEYWORD)) {
      parseTemplateSpecifier(null, null);
    }
    if (isCppKeyword(TEMPLATE_PARAMETER_SPECIFIERS)) {
      PsiBuilder.Marker templateParameter = mark();
      advance();
      if (tt() == OCTokenTypes.IDENTIFIER) {
        if (typenames != null) {
          typenames.add(myBuilder.getTokenText());
          kinds.add(OCTypedefsScope.Kind.TEMPLATE_TYPE);
        }
        advance();
      }
      if (tt() == OCTokenTypes.EQ) {
        advance();
        parseTypeExpression();
      }
      done(templateParameter, OCElementTypes.CPP_TYPE_PARAMETER_DECLARATION);
      return true;
    }
    else {
      return parseParameterDeclaration(true);
    }
  }

  private void parseCompoundStatement() {
    parseCompoundStatement(false);
  }
  private void parseCompoundStatement(boolean addSelfAsVariable) {
    PsiBuilder.Marker stmt = mark();
    if (myParseLocalCode) {
      expectToken(OCTokenTypes.LBRACE, "{ expected");
      OCTypedefsScope old = myLocalTypedefs;
      myLocalTypedefs = myLocalTypedefs.defineLocalScope();
      if (addSelfAsVariable) {
        myLocalTypedefs.defineValue("self", false);
      }
      while (!eof() && tt() != OCTokenTypes.RBRACE) {
        parseStatement(true);
      }
      myLocalTypedefs = myLocalTypedefs.dropAndGetParent();
      LOG.assertTrue(myLocalTypedefs == old);
      if (eof()) {
        error("Unexpected end of file");
      }
      else {
        advance(); // }
      }
    } else {
      skipBlock(OCTokenTypes.LBRACE, OCTokenTypes.RBRACE);
    }
    done(stmt, OCElementTypes.BLOCK_STATEMENT);
  }

  private void parseStatement() { parseStatement(false); }
  
  private enum LoopType {
    C_FOR_LOOP,
    OBJ_FOREACH_LOOP,
    C11_FOREACH_LOOP
  }

  private boolean tryParseNonExpressionStatement() {
      IElementType t = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);

      if (t == OCTokenTypes.LBRACE) {
          parseCompoundStatement();
      }
      else if (t == OCTokenTypes.IF_KEYWORD) {
          parseIfStatement();
      }
      else if (t == OCTokenTypes.SWITCH_KEYWORD) {
          parseSwitchStatement();
      }
      else if (t == OCTokenTypes.CASE_KEYWORD || t == OCTokenTypes.DEFAULT_KEYWORD) {
          parseCaseOrDefault();
      }
      else if (t == OCTokenTypes.WHILE_KEYWORD) {
          parseWhileStatement();
      }
      else if (t == OCTokenTypes.DO_KEYWORD) {
          parseDoWhileStatement();
      }
      else if (t == OCTokenTypes.FOR_KEYWORD) {
          parseForStatement();
      }
      else if (t == OCTokenTypes.GOTO_KEYWORD) {
          parseGotoStatement();
      }
      else if (t == OCTokenTypes.CONTINUE_KEYWORD) {
          parseContinueStatement();
      }
      else if (t == OCTokenTypes.BREAK_KEYWORD) {
          parseBreakStatement();
      }
      else if (t == OCTokenTypes.RETURN_KEYWORD) {
          parseReturnStatement();
      }
      else if (t == OCTokenTypes.SEMICOLON) {
          parseEmptyStatement();
      }
      else if (t == OCTokenTypes.TRY_KEYWORD || t == OCTokenTypes.TRY_CPP_KEYWORD) {
          parseTryStatement();
      }
      else if (t == OCTokenTypes.THROW_KEYWORD || t == OCTokenTypes.THROW_CPP_KEYWORD) {
          parseThrowStatement();
      }
      else if (t == OCTokenTypes.SYNCHRONIZED_KEYWORD) {
          parseSynchronizedStatement();
      }
      else if (t == OCTokenTypes.AUTO_RELEASE_POOL_KEYWORD) {
          parseAutoReleasePoolStatement();
      }
      else if (t == OCTokenTypes.__ASM_KEYWORD) {
          parseAsmStatement();
      }
      else if (t == OCTokenTypes.ELSE_KEYWORD) {
          errorAndSkipToken("else without an if", BLOCK_STATEMENT_PARSER, null);
      }
      else if (myIsCppSupport && isCppKeyword(OCTokenTypes.CPP_UNARY_OPERATIONS)) {
          parseExpressionStatement();
      }
      else if (myIsCppSupport && isCppKeyword(OCTokenTypes.USING_CPP_KEYWORD)) {
          parseUsingStatement(mark());
      }
      else {
          return false;
      }
      return true;
  }

    /**
     *
     * @param skipTokenIfError should skip current token if there is a syntax error
     */
    private void parseStatement(boolean skipTokenIfError) {
        if (!tryParseStatement()) {
            if (skipTokenIfError) {
                errorAndSkipToken("Syntax error", BLOCK_STATEMENT_PARSER, null);
            }
            else {
                error("Expecting a statement");
            }
        }
    }

    private boolean tryParseStatement() {
      if (tryParseNonExpressionStatement()) {
        return true;
      }
      PsiBuilder.Marker start = mark();
      int offset = myBuilder.getCurrentOffset();
      ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
      boolean isFunctionCall = false;

      if (tt() == OCTokenTypes.IDENTIFIER || tt() == OCTokenTypes.COLON2X) {
          PsiBuilder.Marker test = mark();
          parseQualifiedIdentifier();
          if (tt() == OCTokenTypes.LPAR) {
              advance();
              if (tt() == OCTokenTypes.MUL || tt() == OCTokenTypes.AND || tt() == OCTokenTypes.ANDAND) {
                  advance();
              }
              if (tt() == OCTokenTypes.IDENTIFIER) {
                  advance();
                  if (tt() == OCTokenTypes.RPAR) {
                     rollbackTo(test);
                     test = null;
                     isFunctionCall = OCTypedefsScope.isValue(detectTypeNameKind(false));
                  } else {
                     // The code construction is <ident>(*<ident> can't be kind of declaration, only function call
                     rollbackTo(test);
                     test = null;
                     isFunctionCall = true;
                  }
              }
          } else if (tt() == OCTokenTypes.SEMICOLON) {
              rollbackTo(test);
              test = null;
              isFunctionCall = OCTypedefsScope.isValue(detectTypeNameKind(false));
          }
          if (test != null) rollbackTo(test);
      }
      if ((isFunctionCall || !tryParseDeclaration(true)) && !tryParseNonExpressionStatement() && !tryParseLabeledStatement()) {
          if (!parseExpressionStatement()) {
              int newOffset = myBuilder.getCurrentOffset();
              rollbackTo(start);
              if (offset == newOffset || !parseExpressionStatement()) {
                  PsiBuilder.Marker stmt = mark();
                  if (parseDeclaration(DeclarationContext.FILE, true) == DeclarationParsingResult.FAIL) {
                      rollbackTo(stmt);
                      return false;
                  }
                  done(stmt, OCElementTypes.DECLARATION_STATEMENT);
              }
              return true;
          }
      }
      start.drop();
      return true;
  }

  private void errorAndSkipToken(String message, BlockParser blockParser, OCElementType errorBlockType) {
    if (tt() == OCTokenTypes.LBRACE && blockParser != null) {
      PsiBuilder.Marker block = null;
      if (errorBlockType != null) {
        block = mark();
      }
      if (!myDisableErrors) {
        myBuilder.error(message);
      }
      blockParser.parseBlock();
      if (block != null) {
        done(block, errorBlockType);
      }
    }
    else {
      PsiBuilder.Marker marker = mark();
      advance();
      if (myDisableErrors) {
        marker.drop();
      }
      else {
        marker.error(message);
      }
    }
  }
  
  private void parseSynchronizedStatement() {
    assert tt() == OCTokenTypes.SYNCHRONIZED_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    try {
      advance();
      if (!expectToken(OCTokenTypes.LPAR, "Expecting '('")) return;
      parseExpression(false);
      expectToken(OCTokenTypes.RPAR, "Expecting ')'");
      parseCompoundStatement();
    }
    finally {
      done(stmt, OCElementTypes.SYNCHRONIZED_STATEMENT);
    }
  }

  private void parseAutoReleasePoolStatement() {
    assert tt() == OCTokenTypes.AUTO_RELEASE_POOL_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    try {
      advance();
      parseCompoundStatement();
    }
    finally {
      done(stmt, OCElementTypes.AUTO_RELEASE_POOL_STATEMENT);
    }
  }

  private void parseAsmStatement() {
    assert tt() == OCTokenTypes.__ASM_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    advance();
    while (tt() == OCTokenTypes.VOLATILE_KEYWORD || tt() == OCTokenTypes.CONST_KEYWORD || tt() == OCTokenTypes.RESTRICT_KEYWORD) {
        advance();
    }
    if (tt() == OCTokenTypes.LBRACE) {
        // MS style asm blocks
        advance();
        int scopeLevel = 1;
        while (scopeLevel > 0) {
            IElementType tt = tt();
            if (tt == OCTokenTypes.SEMICOLON) {
                skipLine();
                continue;
            }
            else if (tt == OCTokenTypes.LBRACE) {
                scopeLevel += 1;
            }
            else if (tt == OCTokenTypes.RBRACE) {
                scopeLevel -= 1;
            }
            else if (tt == null) {
                break;
            }
            advance();
        }
    }
    else if (tt() == OCTokenTypes.LPAR) {
        expectToken(OCTokenTypes.LPAR, "Expecting '('");
        parseConstantExpression();
        if (tt() == OCTokenTypes.COLON || tt() == OCTokenTypes.COLON2X) {
            advance();
            // Extended asm style
            parseExtendedAsmTemplates();
        }
        expectToken(OCTokenTypes.RPAR, "Expecting ')'");
        expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    }
    else {
        // Asm instruction without parentheses or braces: skip the rest of the line
        skipLine();
    }
    done(stmt, OCElementTypes.ASM_STATEMENT);
  }

  private void skipLine() {
      CharSequence text = myBuilder.getOriginalText();
      int endOffset = myBuilder.getCurrentOffset();
      while (endOffset < text.length() && text.charAt(endOffset) != '\n') {
          endOffset++;
      }
      while ((tt() != null) && (myBuilder.getCurrentOffset() < endOffset)) {
          advance();
      }
  }

  private void parseExtendedAsmTemplates() {
    while (!eof() && (tt() != OCTokenTypes.RPAR)) {
      final PsiBuilder.Marker extendedAsm = mark();
      boolean first = true;
      while (!eof() && (tt() != OCTokenTypes.COLON) && (first || (tt() == OCTokenTypes.COMMA))) {
        if (!first) expectToken(OCTokenTypes.COMMA, "Expecting ','");
        expectToken(OCTokenTypes.STRING_LITERAL, "Expecting an operand-constraint string");
        if (tt() == OCTokenTypes.LPAR) {
          parseExpressionInParens();
        }
        first = false;
      }
      done(extendedAsm, OCElementTypes.ASM_STATEMENT_PART);
      if ((tt() == OCTokenTypes.COLON) || (tt() == OCTokenTypes.COLON2X)) {
        advance();
      }
      else break;
    }
  }

  private void parseThrowStatement() {
    assert tt() == OCTokenTypes.THROW_KEYWORD || isCppKeyword(OCTokenTypes.THROW_CPP_KEYWORD);
    final PsiBuilder.Marker stmt = mark();
    advance();
    if (tt() == OCTokenTypes.SEMICOLON) {
      advance();
    }
    else {
      parseExpression(false);
      expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    }
    done(stmt, OCElementTypes.THROW_STATEMENT);
  }

  private void parseTryStatement() {
    assert tt() == OCTokenTypes.TRY_KEYWORD || isCppKeyword(OCTokenTypes.TRY_CPP_KEYWORD);
    final PsiBuilder.Marker stmt = mark();
    advance();
    parseCompoundStatement();
    while (tt() == OCTokenTypes.CATCH_KEYWORD || isCppKeyword(OCTokenTypes.CATCH_CPP_KEYWORD)) {
      parseCatchSection();
    }
    if (tt() == OCTokenTypes.FINALLY_KEYWORD) {
      final PsiBuilder.Marker fin = mark();
      advance();
      parseCompoundStatement();
      done(fin, OCElementTypes.FINALLY_SECTION);
    }
    done(stmt, OCElementTypes.TRY_STATEMENT);
  }

  private void parseCatchSection() {
    assert tt() == OCTokenTypes.CATCH_KEYWORD || isCppKeyword(OCTokenTypes.CATCH_CPP_KEYWORD);
    final PsiBuilder.Marker sect = mark();
    advance();
    if (tt() == OCTokenTypes.LPAR) {
      parseParameterList();
    }
    else {
      error("Expecting catch section parameter");
    }
    parseCompoundStatement();
    done(sect, OCElementTypes.CATCH_SECTION);
  }

  private boolean tryParseLabeledStatement() {
    final PsiBuilder.Marker stmt = mark();
    parseAttributes();
    if (tt() != OCTokenTypes.IDENTIFIER) {
        rollbackTo(stmt);
        return false;
    }
    advance();
    if (tt() != OCTokenTypes.COLON) {
        rollbackTo(stmt);
        return false;
    }
    advance();
    parseStatement();
    done(stmt, OCElementTypes.LABELED_STATEMENT);
    return true;
  }

  private void parseCaseOrDefault() {
      final boolean isDefault = tt() == OCTokenTypes.DEFAULT_KEYWORD;
      final PsiBuilder.Marker stmt = mark();
      advance();
      if (!isDefault) {
          parseConstantExpression();
          // GCC extension
          if (tt() == OCTokenTypes.ELLIPSIS) {
              advance();
              parseConstantExpression();
          }
      }
      expectToken(OCTokenTypes.COLON, "Expecting ':'");
      done(stmt, OCElementTypes.CASE_STATEMENT);
  }
  
  private boolean tryParseIdentExpressionStatement() {
    PsiBuilder.Marker ident = mark();
    if (!detectTypeName(false) && tt() == OCTokenTypes.SEMICOLON) {
      PsiBuilder.Marker expression = ident.precede();
      PsiBuilder.Marker statement = expression.precede();
      done(ident, OCElementTypes.REFERENCE_ELEMENT);
      done(expression, OCElementTypes.REFERENCE_EXPRESSION);
      advance();
      done(statement, OCElementTypes.EXPRESSION_STATEMENT);
      return true;
    }
    rollbackTo(ident);
    return false;
  }

  private boolean tryParseDeclaration(boolean withSemicolon) {
      PsiBuilder.Marker stmt = mark();
      int offset = myBuilder.getCurrentOffset();
      DeclarationParsingResult result = parseDeclaration(DeclarationContext.CODE_BLOCK, withSemicolon);
      int offsetAfter = myBuilder.getCurrentOffset();
      if (result != DeclarationParsingResult.PARSED) {
          int newLineOffset = -1;
          CharSequence text = myBuilder.getOriginalText().subSequence(offset, offsetAfter);
          for (int i = text.length() - 1; i >= 0; i--) {
              if (text.charAt(i) == '\n') {
                  newLineOffset = i;
                  break;
              }
          }
          if (newLineOffset != -1) {
              rollbackTo(stmt);
              IElementType t = tt();
              boolean isType = CPP_SPECIFIERS_FIRST.contains(t) && t != OCTokenTypes.IDENTIFIER || detectTypeName();
              if (!isType && (tryParseLabeledStatement() || tryParseExpressionStatement(true) == StatementParsingResult.PARSED)) {
                  return true;
              }
              else {
                  myParseUntilOffset = offset + newLineOffset;
                  int currentOffset = myBuilder.getCurrentOffset();
                  PsiBuilder.Marker inner = mark();
                  parseDeclaration(DeclarationContext.CODE_BLOCK, withSemicolon);
                  done(inner, OCElementTypes.DECLARATION_STATEMENT);
                  myParseUntilOffset = 0;
                  if (currentOffset != myBuilder.getCurrentOffset()) {
                      if (tt() == OCTokenTypes.RBRACE) {
                          return true;
                      } else {
                          return tryParseDeclaration(withSemicolon);
                      }
                  }
                  else {
                      return false;
                  }
              }
          }
          else {
              rollbackTo(stmt);
              if (result == DeclarationParsingResult.PARSED_WITHOUT_SEMICOLON) {
                  IElementType t = tt();
                  boolean isType = CPP_SPECIFIERS_FIRST.contains(t) && t != OCTokenTypes.IDENTIFIER || detectTypeName();
                  if (isType && offset != offsetAfter) {
                      PsiBuilder.Marker inner = mark();
                      parseDeclaration(DeclarationContext.CODE_BLOCK, withSemicolon);
                      done(inner, OCElementTypes.DECLARATION_STATEMENT);
                      return true;
                  }
              }
              return false;
          }
      }
      else {
          done(stmt, OCElementTypes.DECLARATION_STATEMENT);
          return true;
      }
  }

  private static enum StatementParsingResult {
    PARSED,
    PARSED_WITHOUT_SEMICOLON,
    FAIL
  }

  private StatementParsingResult tryParseExpressionStatement(boolean rolbackOnError) {
    PsiBuilder.Marker stmt = mark();
    if (!parseExpression(true)) {
      rollbackTo(stmt);
      return StatementParsingResult.FAIL;
    }
    boolean wasSemicolon = expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    if (!wasSemicolon && rolbackOnError) {
      rollbackTo(stmt);
    }
    else {
      done(stmt, OCElementTypes.EXPRESSION_STATEMENT);
    }
    return wasSemicolon ? StatementParsingResult.PARSED : StatementParsingResult.PARSED_WITHOUT_SEMICOLON;
  }

  private boolean parseExpressionStatement() {
    PsiBuilder.Marker stmt = mark();
    if (!parseExpression(true)) {
      stmt.drop();
      return false;
    }
    expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    done(stmt, OCElementTypes.EXPRESSION_STATEMENT);
    return true;
  }

  private void parseEmptyStatement() {
    assert tt() == OCTokenTypes.SEMICOLON;
    final PsiBuilder.Marker stmt = mark();
    advance();
    done(stmt, OCElementTypes.EMPTY_STATEMENT);
  }

  private void parseReturnStatement() {
    assert tt() == OCTokenTypes.RETURN_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    advance();
    if (tt() == OCTokenTypes.SEMICOLON) {
      advance();
    }
    else {
      parseExpression(false);
      expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    }
    done(stmt, OCElementTypes.RETURN_STATEMENT);
  }

  private void parseBreakStatement() {
    assert tt() == OCTokenTypes.BREAK_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    advance();
    expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    done(stmt, OCElementTypes.BREAK_STATEMENT);
  }
  
  private void parseContinueStatement() {
    assert tt() == OCTokenTypes.CONTINUE_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    advance();
    expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    done(stmt, OCElementTypes.CONTINUE_STATEMENT);
  }

  private void parseGotoStatement() {
    assert tt() == OCTokenTypes.GOTO_KEYWORD;
    final PsiBuilder.Marker stmt = mark();
    advance();
    final PsiBuilder.Marker labelRef = mark();
    expectToken(OCTokenTypes.IDENTIFIER, "Missing goto label");
    done(labelRef, OCElementTypes.REFERENCE_ELEMENT);
    expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    done(stmt, OCElementTypes.GOTO_STATEMENT);
  }

  private void parseForStatement() {
    assert tt() == OCTokenTypes.FOR_KEYWORD;
    final LoopType isCollectionLoop = checkIfIsCollectionLoop();
    final PsiBuilder.Marker stmt = mark();
    advance();
    try {
      if (!expectToken(OCTokenTypes.LPAR, "Expecting '('")) return;
      if (isCollectionLoop == LoopType.OBJ_FOREACH_LOOP) {
        boolean declaration = true;
        PsiBuilder.Marker declarationMarker = mark();
        parseAttributes();
        if (parseDeclarationSpecifiers(DeclarationContext.CODE_BLOCK) == TypeParsingResult.NONE) {
          rollbackTo(declarationMarker);
          declaration = false;
        }
        if (declaration &&
            !parseDeclarators(DeclarationContext.FILE, false, false, TypeParsingResult.TYPE_PARSED_FOR_SURE).isOk()) {
          rollbackTo(declarationMarker);
          declaration = false;
        }
        if (declaration) {
          if ((tt() == OCTokenTypes.IDENTIFIER && "in".equals(myBuilder.getTokenText())) || tt() == OCTokenTypes.COLON) {
            done(declarationMarker, OCElementTypes.DECLARATION);
            advance();
          }
          else {
            rollbackTo(declarationMarker);
            declaration = false;
          }
        }
        if (!declaration) {
          parseExpression(false);
          if (tt() == OCTokenTypes.IDENTIFIER && "in".equals(myBuilder.getTokenText())) {
            advance();
          }
          else {
            error("Expecting in");
          }
        }
        parseExpression(false);
      } else if (isCollectionLoop == LoopType.C_FOR_LOOP) {
        if (tt() != OCTokenTypes.SEMICOLON) {
          boolean declParsed = tryParseDeclaration(false);
          if (!declParsed) {
            parseExpressionStatementWithoutSemicolon();
          }
        }
        expectToken(OCTokenTypes.SEMICOLON, "Expecting ';'");
        if (tt() != OCTokenTypes.SEMICOLON) {
          parseDeclarationOrExpression();
        }
        expectToken(OCTokenTypes.SEMICOLON, "Expecting ';'");
        if (tt() != OCTokenTypes.RPAR) {
          parseExpressionStatementWithoutSemicolon();
        }
      }
      else {
        myIsInsideLoop = true;
        // C11 foreach loop
        boolean declParsed = tryParseDeclaration(false);
        if (!declParsed) {
          parseExpressionStatementWithoutSemicolon();
        }
        expectToken(OCTokenTypes.COLON, "Expecting ':'");
        parseExpression(false);
        myIsInsideLoop = false;
      }
      expectToken(OCTokenTypes.RPAR, "Expecting ')'");
      parseStatement();
    }
    finally {
      done(stmt, isCollectionLoop != LoopType.C_FOR_LOOP ? OCElementTypes.FOREACH_STATEMENT : OCElementTypes.FOR_STATEMENT);
    }
  }

  private void parseExpressionStatementWithoutSemicolon() {
    PsiBuilder.Marker estmt = mark();
    parseExpression(false);
    done(estmt, OCElementTypes.EXPRESSION_STATEMENT);
  }

  /*
    Look for ':' and 'in' inside ()/[] at level 1 (not inside nested)
   */
  private LoopType checkIfIsCollectionLoop() {
    PsiBuilder.Marker rollback = mark();
    LoopType metIn = LoopType.C_FOR_LOOP;
    int level = 0;
    int skipColon = 0;
    try {
      while (true) {
        IElementType tt = tt();
        if (tt == null || tt == OCTokenTypes.LBRACE || tt == OCTokenTypes.RBRACE) {
          break;
        }
        if (level == 1) {
          if (tt == OCTokenTypes.QUEST) {
            skipColon++;
          }
          if (tt == OCTokenTypes.SEMICOLON) {
            break;
          }
          if (tt == OCTokenTypes.IDENTIFIER && "in".equals(myBuilder.getTokenText())) {
            metIn = LoopType.OBJ_FOREACH_LOOP;
          }
          if (tt == OCTokenTypes.COLON) {
            if (skipColon > 0) {
              skipColon--;
            }
            else {
              metIn = LoopType.C11_FOREACH_LOOP;
            }
          }
        }
        if (tt == OCTokenTypes.LPAR || tt == OCTokenTypes.LBRACKET) {
          level++;
        }
        if (tt == OCTokenTypes.RPAR || tt == OCTokenTypes.RBRACKET) {
          --level;
          if (level == 0) break;
        }
        advance();
      }
      return metIn;
    }
    finally {
      rollbackTo(rollback);
    }
  }

  private void parseDoWhileStatement() {
    assert (tt() == OCTokenTypes.DO_KEYWORD);
    PsiBuilder.Marker stmt = mark();
    try {
      advance();
      parseStatement();
      expectToken(OCTokenTypes.WHILE_KEYWORD, "Missing 'while'");
      if (!expectToken(OCTokenTypes.LPAR, "Missing '('")) return;
      parseExpression(false);
      expectToken(OCTokenTypes.RPAR, "Missing ')");
      expectToken(OCTokenTypes.SEMICOLON, "Missing ';'");
    }
    finally {
      done(stmt, OCElementTypes.DO_WHILE_STATEMENT);
    }
  }

  private void parseWhileStatement() {
    assert (tt() == OCTokenTypes.WHILE_KEYWORD);
    PsiBuilder.Marker stmt = mark();
    try {
      advance();
      parseDeclarationOrExpressionInParens();
      parseStatement();
    }
    finally {
      done(stmt, OCElementTypes.WHILE_STATEMENT);
    }
  }

  private void parseSwitchStatement() {
    assert (tt() == OCTokenTypes.SWITCH_KEYWORD);
    PsiBuilder.Marker stmt = mark();
    try {
      advance();
      parseDeclarationOrExpressionInParens();
      parseStatement();
    }
    finally {
      done(stmt, OCElementTypes.SWITCH_STATEMENT);
    }
  }

  private void parseIfStatement() {
    assert (tt() == OCTokenTypes.IF_KEYWORD);
    PsiBuilder.Marker stmt = mark();
    try {
      advance();
      parseDeclarationOrExpressionInParens();
      parseStatement();
      if (tt() == OCTokenTypes.ELSE_KEYWORD) {
        advance();
        parseStatement();
      }
    }
    finally {
      done(stmt, OCElementTypes.IF_STATEMENT);
    }
  }

  private void parseDeclarationOrExpressionInParens() {
    if (expectToken(OCTokenTypes.LPAR, "Expected '('")) {
      parseDeclarationOrExpression();
      expectToken(OCTokenTypes.RPAR, "Missing ')");
    }
  }

  /*
    - expression
    - declaration
    - expression = expression
   */
  private void parseDeclarationOrExpression() {
    PsiBuilder.Marker start = mark();
    final IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
    if (CPP_SPECIFIERS_FIRST.contains(tt) && tt != OCTokenTypes.IDENTIFIER) {
      if (!tryParseDeclaration(false)) {
        parseExpression(false);
      }
    }
    else if (tt == OCTokenTypes.IDENTIFIER && detectTypeName(true)) {
      if (tt() == OCTokenTypes.LPAR) {
        advance();
        if (detectCppInitializer(DeclarationContext.CODE_BLOCK, true, false)) {
          rollbackTo(start);
          start = mark();
          if (!parseExpression(false)) {
            tryParseDeclaration(false);
          }
        }
        else {
          rollbackTo(start);
          start = mark();
          if (!tryParseDeclaration(false)) {
            parseExpression(false);
          }
        }
      }
      else {
        rollbackTo(start);
        start = mark();
        if (!tryParseDeclaration(false)) {
          parseExpression(false);
        }
      }
    }
    else {
      rollbackTo(start);
      start = mark();
      if (!parseExpression(false)) {
        tryParseDeclaration(false);
      }
    }
    done(start, OCElementTypes.DECLARATION_OR_EXPRESSION);
  }

  /*
    declarators :
    declarator
    declarators , declarator
   */
  private DeclaratorsParsingResult parseDeclarators(DeclarationContext context,
                                                    boolean isTypedef,
                                                    boolean isTemplate,
                                                    TypeParsingResult isConstr) {
    DeclaratorsParsingResult partialResult = null;
    while (!eof()) {
      DeclaratorParsingResult result = parseDeclaratorWithInitializerOrStructEntryDeclarator(context, isTypedef, isTemplate, isConstr);
      if (!result.isOk()) {
        return DeclaratorsParsingResult.FAIL;
      }
      if (partialResult == null && result == DeclaratorParsingResult.PARSED_FUNCTION) {
        partialResult = DeclaratorsParsingResult.PARSED_FUNCTION;
      } else {
        partialResult = DeclaratorsParsingResult.PARSED;
      }
      if (tt() != OCTokenTypes.COMMA) break;
      MacroToken token = asMacroToken();
      if (myIsInsideMacro && token != null && !token.isParamToken()) break;
      advance();
    }
    return partialResult != null ? partialResult : DeclaratorsParsingResult.PARSED;
  }

  /*
    declarator-with-initializer :
    declarator asmLabel{opt} initializer{opt}
   */
  private DeclaratorParsingResult parseDeclaratorWithInitializerOrStructEntryDeclarator(DeclarationContext context,
                                                                                        boolean isTypedef,
                                                                                        boolean isTemplate,
                                                                                        TypeParsingResult isConstr) {
    if (context == DeclarationContext.STRUCT && tt() == OCTokenTypes.COLON) {
      advance();
      PsiBuilder.Marker anonDecl = mark();
      parseConstantExpression();
      done(anonDecl, OCElementTypes.ANONYMOUS_DECLARATOR);
      return DeclaratorParsingResult.PARSED;
    }
    PsiBuilder.Marker declaratorMarker = mark();
    DeclaratorParsingResult result = parseDeclarator(context, false, isTypedef, isTemplate, isConstr);
    if (!result.isOk()) {
      declaratorMarker.drop();
      return result;
    }
    if (context == DeclarationContext.FILE || context == DeclarationContext.STRUCT) {
      while (tt() == OCTokenTypes.__ASM_KEYWORD || tt() == OCTokenTypes.__ATTRIBUTE_KEYWORD) {
        parseAttrubute();
      }
    }
    if ((context == DeclarationContext.FILE || context == DeclarationContext.CODE_BLOCK || context == DeclarationContext.STRUCT) &&
        tt() == OCTokenTypes.EQ) {
      advance();
      if (context == DeclarationContext.STRUCT &&
          (tt() == OCTokenTypes.DEFAULT_KEYWORD || isCppKeyword(OCTokenTypes.DELETE_CPP_KEYWORD))) {
        advance();
      } else {
        parseInitializer();
      }
    }
    done(declaratorMarker, OCElementTypes.DECLARATOR);
    return result;
  }

  /*
    attributes :
    attribute
    attributes attribute
  */
  private void parseAttributes() {
    while (OCTokenTypes.__ATTRIBUTE_KEYWORD == tt()) {
      parseAttrubute();
    }
  }

  private void parseAttrubute() {
    final PsiBuilder.Marker attr = mark();
    advance();
    if (tt() == OCTokenTypes.LPAR) {
      advance();
      if (tt() == OCTokenTypes.LPAR) {
        advance();
        parseAttributeValuesList();
        expectToken(OCTokenTypes.RPAR, "Missing ')'");
      }
      else {
        parseAttributeValuesList();
      }
      expectToken(OCTokenTypes.RPAR, "Missing ')'");
    }
    done(attr, OCElementTypes.ATTRIBUTES);
  }

  /*
    attribute-value-list :
    attribute-value
    attribute-value-list,attribute-value
   */
  private void parseAttributeValuesList() {
    while (tt() != OCTokenTypes.RPAR && tt() != null) {
      parseAttributeValue();
      if (tt() == OCTokenTypes.COMMA) advance();
      else break;
    }
  }

  /*
    attribute-value :
    name
    name ( typeexpr/name )
    name ( identifier = constant, identifier = constant, ...)
   */
  private void parseAttributeValue() {
    final PsiBuilder.Marker attribute = mark();
    int level = 0;
    while (level >= 0) {
      IElementType token = tt();
      if (token == OCTokenTypes.LPAR) level++;
      if (token == OCTokenTypes.RPAR) level--;

      if (level == 0 && token == OCTokenTypes.COMMA || level < 0 || token == null) break;
      advance();
    }
    done(attribute, OCElementTypes.ATTRIBUTE);
  }

  //initializer :
  // assignment-expression
  // { initializer-list }
  // { initializer-list , }
  //initializer-list :
  // designation{opt} initializer
  // initializer-list , designation{opt} initializer
  private void parseInitializer() {
    if (tt() == OCTokenTypes.LBRACE) {
      parseCompoundInitializer();
    }
    else {
      parseAssignmentExpression(false);
    }
  }

  //compound-initializer : '{' compound-initializer-list '}'
  //compound-initializer-list :
  //compound-initializer-item
  //compound-initializer-list ',' compound-initializer-item
  //compound-initializer-item :
  //unqualified-designated-initializer
  //qualified-designated-initializer
  //unqualified-designated-initializer :
  //identifier :{opt} initializer
  //qualified-designated-initializer :
  //designation {qualified}
  //designation : initializer
  //designation :
  //. identifier designation{opt}
  //[ constant ] designation{opt}
  private void parseCompoundInitializer() {
    assert (tt() == OCTokenTypes.LBRACE);
    PsiBuilder.Marker compound = this.mark();
    advance();
    while (tt() != OCTokenTypes.RBRACE) {
      IElementType t = tt();
      if (t == OCTokenTypes.DOT || t == OCTokenTypes.LBRACKET) {
        PsiBuilder.Marker fieldInitializer = mark();
        PsiBuilder.Marker expr = mark();
        int qualifiers = 0;
        while (true) {
          IElementType tt = tt();
          if (tt == OCTokenTypes.DOT) {
            advance();
            expectToken(OCTokenTypes.IDENTIFIER, "field name expected");
            done(expr, OCElementTypes.QUALIFIED_DESIGNATOR);
            qualifiers = Integer.MAX_VALUE;
            expr = expr.precede();
            continue;
          }
          if (tt == OCTokenTypes.LBRACKET) {
            advance();
            parseAssignmentExpression(false);
            if (tt() == OCTokenTypes.ELLIPSIS) {
              advance();
              parseAssignmentExpression(false);
            }

            if (tt() == OCTokenTypes.RBRACKET) {
              expectToken(OCTokenTypes.RBRACKET, "Expecting ']'");
              done(expr, OCElementTypes.QUALIFIED_DESIGNATOR);
              qualifiers++;
              expr = expr.precede();
              continue;
            }
            rollbackTo(fieldInitializer);
            fieldInitializer = null;
            expr = null;
          }
          if (expr != null) {
            expr.drop();
          }
          if (tt() == OCTokenTypes.EQ) {
            advance();
          }
          else if (qualifiers > 1) error("Expecting '='");

          if (tt() == OCTokenTypes.LBRACE) {
            parseCompoundInitializer();
          }
          else {
            parseAssignmentExpression(false);
          }
          if (fieldInitializer != null) {
            done(fieldInitializer, OCElementTypes.DESIGNATED_INITIALIZER);
          }
          break;
        }
      }
      else if (t == OCTokenTypes.IDENTIFIER) {
        PsiBuilder.Marker fieldInitializer = mark();
        PsiBuilder.Marker expr = mark();
        expectToken(OCTokenTypes.IDENTIFIER, "field name expected");
        done(expr, OCElementTypes.QUALIFIED_DESIGNATOR);
        if (tt() == OCTokenTypes.COLON) {
          expectToken(OCTokenTypes.COLON, ": expected");
          if (tt() == OCTokenTypes.LBRACE) {
            parseCompoundInitializer();
          }
          else {
            parseAssignmentExpression(false);
          }
          done(fieldInitializer, OCElementTypes.DESIGNATED_INITIALIZER);
        }
        else {
          expr.drop();
          rollbackTo(fieldInitializer);
          if (!parseAssignmentExpression(false)) break;
        }
      }
      else if (t == OCTokenTypes.LBRACE) {
        parseCompoundInitializer();
      }
      else {
        if (!parseAssignmentExpression(false)) break;
      }
      if (tt() != OCTokenTypes.COMMA) break;
      advance();
    }
    expectToken(OCTokenTypes.RBRACE, "missing }");
    done(compound, OCElementTypes.COMPOUND_INITIALIZER);
  }

  /*
      declarator :
      pointer{opt} direct-declarator
     */
  private DeclaratorParsingResult parseDeclarator(DeclarationContext context) {
    return parseDeclarator(context, false, false, false, TypeParsingResult.TYPE_PARSED_FOR_SURE);
  }

  private DeclaratorParsingResult parseDeclarator(DeclarationContext context,
                                                  boolean abstr,
                                                  boolean isTypedef,
                                                  boolean isTemplate,
                                                  TypeParsingResult isConstr) {
    boolean empty = true;
    boolean sureNonInitializer = false;
    boolean function = false;
    boolean isPointer = false;
    myLastDeclaratorName = null;
    while (OCTokenTypes.ARC_TYPE_QUALIFIERS.contains(tt())) {
      if (context == DeclarationContext.CODE_BLOCK) {
        context = DeclarationContext.FILE;
      }
      advance();
      empty = false;
    }
    while (true) {
      IElementType tt = tt();
      if (tt == OCTokenTypes.MUL ||
          tt == OCTokenTypes.XOR ||
          tt == OCTokenTypes.AND ||
          tt == OCTokenTypes.ANDAND) {
        advance();
        isPointer = true;
      }
      else if (myIsCppSupport && tt == OCTokenTypes.IDENTIFIER && tryParseQualifiedPointer()) {
        isPointer = true;
      }
      else
        break;

      while (OCTokenTypes.TYPE_QUALIFIERS.contains(tt())) {
        if (context == DeclarationContext.CODE_BLOCK) {
          context = DeclarationContext.FILE;
        }
        advance();
      }
      empty = false;
    }

    if (tt() == OCTokenTypes.LPAR &&
        context != DeclarationContext.CPP_NEW_EXPRESSION &&
        (isConstr == TypeParsingResult.TYPE_PARSED_FOR_SURE ||
         context != DeclarationContext.CODE_BLOCK || abstr)) {
      final PsiBuilder.Marker m = context == DeclarationContext.PARAMETER_LIST ? mark() : null;
      advance();
      DeclaratorParsingResult ok;
      if (context == DeclarationContext.CODE_BLOCK &&
          OCTypedefsScope.isValue(detectTypeNameKind(false))) {
        ok = DeclaratorParsingResult.FAIL;
      } else {
        ok = parseDeclarator(context, abstr, isTypedef, isTemplate, isConstr);
      }
      expectToken(OCTokenTypes.RPAR, ") expected");
      if(m != null) {
        if (ok.isEmpty()) {
              rollbackTo(m);
            } else {
              m.drop();
          empty = false;
            }
      }
      else {
        empty = false;
      }
        if (!ok.isOk()) return DeclaratorParsingResult.fail(empty);
    }
    else if (context == DeclarationContext.PARAMETER_LIST) {
      if (!abstr && ttOrTypeName() == OCTokenTypes.IDENTIFIER) {
        if (!myIsInsideTypeNameParsing) {
          myLocalTypedefs.defineValue(myBuilder.getTokenText(), false);
        }
        advance();
        empty = false;
      }
    }
    else if (!abstr) {
      if (tt() == OCTokenTypes.IDENTIFIER ||
          ttOrCppEquivalent() == OCTokenTypes.TILDE ||
          tt() == OCTokenTypes.COLON2X) {
        if (isTypedef) {
          expectIdentifier_lexerHack("Expecting type name", false, false);
        }
        else {
          myLastDeclaratorSingleName = myBuilder.getTokenText();
          final List<String> ident = parseQualifiedIdentifier(null, true, null);
          if (ident != null && ident.size() > 1) {
            sureNonInitializer = true;
            myLastDeclaratorName = ident;
            myLastDeclaratorSingleName = ident.get(ident.size() - 1);
          }
        }
        empty = false;
      }
      else {
        return DeclaratorParsingResult.fail(empty);
      }
    }

    while (context != DeclarationContext.CPP_NEW_EXPRESSION && tt() == OCTokenTypes.LPAR || tt() == OCTokenTypes.LBRACKET) {
      if (tt() == OCTokenTypes.LPAR) {
        if (!sureNonInitializer && !isTemplate && detectCppInitializer(context, false, false)) {
          parseExpressionList();
        }
        else {
          final List<String> name = myLastDeclaratorName;
          final String singleName = myLastDeclaratorSingleName;
          enterNamespaceOfDeclarator(name, singleName);
          parseParameterList();
          function = true;
          leaveNamespaceOfDeclarator(name, singleName);

          myLastDeclaratorName = name;
          myLastDeclaratorSingleName = singleName;
        }
      }
      else {
        parseArrayDecl();
      }
      empty = false;
    }


    if (tt() == OCTokenTypes.CONST_KEYWORD) {
      if (context != DeclarationContext.STRUCT && (myLastDeclaratorName == null || myLastDeclaratorName.size() <= 1)) {
        PsiBuilder.Marker marker = mark();
        advance();

        DeclarationParsingResult declaration = parseDeclaration(DeclarationContext.PARAMETER_LIST, true);
        rollbackTo(marker);
        if (declaration == DeclarationParsingResult.PARSED) {
          return DeclaratorParsingResult.parsed(empty, function);
        }
        advance();
      }
      else {
        advance();
      }
    }

    while (OCTokenTypes.TYPE_QUALIFIERS.contains(tt())) {
      advance();
    }

    if (myIsCppSupport && tt() == OCTokenTypes.DEREF) {
      advance();
      parseTypeExpression();
    }

    if (isCppKeyword(OCTokenTypes.THROW_CPP_KEYWORD)) {
      parseExceptionSpecification();
    }

    //bitfield
    if (tt() == OCTokenTypes.COLON && !myIsInsideLoop) {
      advance();
      if (context == DeclarationContext.STRUCT) {
        if (isConstr.isEmpty() && tt() == OCTokenTypes.IDENTIFIER) {
          parseConstructorInitializationList();
        } else {
          parseConstantExpression();
        }
      }
      else if (isConstr.isEmpty()) {
        parseConstructorInitializationList();
      }
    }
    return DeclaratorParsingResult.parsed(empty, function);
  }

  private void parseExceptionSpecification() {
    PsiBuilder.Marker throwClause = mark();
    advance();
    if (tt() == OCTokenTypes.LPAR) {
      advance();
      boolean first = true;
      for (; !eof() && tt() != OCTokenTypes.RPAR; first = false) {
        if (!first) {
          expectToken(OCTokenTypes.COMMA, "Expecting ','");
        }
        if (tt() == OCTokenTypes.ELLIPSIS) {
          advance();
        } else {
          boolean r = parseTypeName();
          if (!r) {
            break;
          }
        }
      }
      expectToken(OCTokenTypes.RPAR, "Expecting ')'");
    }
    done(throwClause, OCElementTypes.UNKNOWN_CPP_CODE);
  }

  private void parseConstructorInitializationList() {
    PsiBuilder.Marker initializationList = mark();
    while (!eof() && tt() != OCTokenTypes.LBRACE) {
      parseConstructorFieldInitializer();

      if (tt() == OCTokenTypes.COMMA) {
        advance();
      } else {
        if (tt() != OCTokenTypes.LBRACE) {
          error("',' or '{' expected");
          break;
        }
      }
    }

    done(initializationList, OCElementTypes.CPP_CONSTRUCTOR_INITIALIZATION_LIST);
  }

  private PsiBuilder.Marker myLastMacro;

  private TypeParsingResult parseDeclarationSpecifiers(final DeclarationContext context,
                                                       final boolean isTypedef,
                                                       final boolean isTemplate,
                                                       final boolean wasAuto) {
    // In a code block only a specifier or '::' can start a declaration
    if (context == DeclarationContext.CODE_BLOCK &&
        !CPP_SPECIFIERS_FIRST.contains(ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS)) &&
        tt() != OCTokenTypes.COLON2X) {
      return TypeParsingResult.NONE;
    }
    return parseSpecifierQualifierList(context, null, isTypedef, isTemplate, wasAuto, true);
  }

  private boolean parseCppAccessSpecifier() {
    if (CPP_ACCESS_SPECIFIERS.contains(ttOrCppKeyword(CPP_ACCESS_SPECIFIERS))) {
      advance();
      expectToken(OCTokenTypes.COLON, "':' expected");
      return true;
    }
    return false;
  }
  
  private TypeParsingResult parseSpecifierQualifierList(final boolean createTypeElement) {
    return parseSpecifierQualifierList(DeclarationContext.CODE_BLOCK, null, false, false, false, createTypeElement);
  }

  private TypeParsingResult parseSpecifierQualifierList(final DeclarationContext context,
                                                        final String structName,
                                                        final boolean isTypedef,
                                                        final boolean isTemplate,
                                                        final boolean wasAuto,
                                                        final boolean createTypeElement) {
    final PsiBuilder.Marker typeElement = mark();
    TypeParsingResult bareMinimumTypeParsed = TypeParsingResult.NONE;
    boolean isTypeForSure = false;
    boolean newTypeParsed = false;

    boolean sureCppTypename = false;
    OUTER:
    while (true) {
      parseAttributes();

      IElementType token = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
      // Special handling of ctors and dtors
      if (!isTypedef && token == OCTokenTypes.IDENTIFIER && myBuilder.getTokenText().equals(structName)) {
        final PsiBuilder.Marker mark = mark();
        advance();
        if (tt() == OCTokenTypes.LT) {
          parseTemplateArgumentList();
        }
        if (tt() == OCTokenTypes.LPAR) {
          // Ctor
          rollbackTo(mark);
          bareMinimumTypeParsed = TypeParsingResult.EMPTY_TYPE_PARSED;
          break OUTER;
        }
        else {
          // Not a ctor
          rollbackTo(mark);
        }
      }
      else if (!isTypedef && token == OCTokenTypes.TILDE) {
        bareMinimumTypeParsed = TypeParsingResult.EMPTY_TYPE_PARSED;
        break OUTER; // Dtor
      }

      if (BULLSHIT_TYPE_MODIFIERS.contains(token)) {
        sureCppTypename |= token == OCTokenTypes.TYPENAME_CPP_KEYWORD;
        advance();
        continue OUTER;
      }
      else if (token == OCTokenTypes.TYPEOF_KEYWORD || token == OCTokenTypes.DECLTYPE_CPP_KEYWORD) {
        // typeof/decltype SOMETHING*
        if (newTypeParsed) {
          error("Expecting ';'");
        }
        else {
          parseTypeOfExpression();
          bareMinimumTypeParsed = TypeParsingResult.TYPE_PARSED;
        }
        break OUTER;
      }
      else if (OCTokenTypes.TYPE_SPECIFIERS.contains(token) || token == OCTokenTypes.LT || token == OCTokenTypes.COLON2X ||
               token == OCTokenTypes.OPERATOR_CPP_KEYWORD) {
        // TYPE NAME SPECIFIERS
        // <ProtocolName>
        // SOMETHING*
        boolean emptyName = false;
        if (token == OCTokenTypes.IDENTIFIER || token == OCTokenTypes.OPERATOR_CPP_KEYWORD || token == OCTokenTypes.LT || token == OCTokenTypes.COLON2X) {
          // Identifier
          PsiBuilder.Marker ref;
          if (bareMinimumTypeParsed != TypeParsingResult.NONE) {
            break OUTER;
          }
          else {
            ref = mark();
          }

          if (sureCppTypename) {
            isTypeForSure = true;
          }
          else {
            final OCTypedefsScope.Kind kind = detectTypeNameKind(false);
            isTypeForSure = OCTypedefsScope.isType(kind) && !OCTypedefsScope.isValue(kind);
            sureCppTypename = OCTypedefsScope.isCppType(kind);
          }

          // PROTOCOL NAME
          if (token == OCTokenTypes.LT) {
            emptyName = true;
            done(mark(), OCElementTypes.EMPTY_NAME);
          }
          else if ((token == OCTokenTypes.IDENTIFIER || token == OCTokenTypes.OPERATOR_CPP_KEYWORD) && !isTypedef && detectDeclarationWithoutType(context, wasAuto)) {
            done(mark(), OCElementTypes.EMPTY_NAME);
            bareMinimumTypeParsed = TypeParsingResult.EMPTY_TYPE_PARSED;
          }
          else if (createTypeElement && !isTypedef && detectQualifiedIdentifierInConstructor()) {
            done(mark(), OCElementTypes.EMPTY_NAME);
            bareMinimumTypeParsed = TypeParsingResult.EMPTY_TYPE_PARSED;
          }
          else {
            if (sureCppTypename) {
              parseQualifiedCppType();
            }
            else {
              parseQualifiedIdentifier();
            }
          }

          // Protocol
          if (tt() == OCTokenTypes.LT) {
            boolean needRevertAndParseCppType = false;
            advance();
            PROTOCOLS:
            while (true) {
              if (tt() == OCTokenTypes.IDENTIFIER) {
                final PsiBuilder.Marker mark = mark();
                parseQualifiedCppType();
                final IElementType tt = tt();
                // If the only type param at all then we insist it is ObjC-style type.
                if (emptyName || !myIsCppSupport || tt == OCTokenTypes.COMMA || tt == OCTokenTypes.SEMICOLON || tt == OCTokenTypes.GT) {
                  done(mark, OCElementTypes.REFERENCE_ELEMENT);
                }
                else {
                  rollbackTo(mark);
                  needRevertAndParseCppType = true;
                  break PROTOCOLS;
                }
              }
              else if (myIsCppSupport && parseTemplateArgument()) {
                // Already parsed with parseTemplateArgument()
              }
              else {
                error("Protocol name expected");
              }

              if (tt() == OCTokenTypes.COMMA) {
                advance();
              }
              else {
                break PROTOCOLS;
              }
            }

            if (!needRevertAndParseCppType) {
              if (isTypeForSure && tt() == OCTokenTypes.SEMICOLON) {
                // Known type name cannot be a separate instance variable declaration
                advance();
              }

              if (tt() == OCTokenTypes.GT) {
                advance();

                if (tt() == OCTokenTypes.COLON2X && !emptyName) {
                  // "ProtocolName:: smth" found. Rollback and parse again as C++ identifier
                  rollbackTo(ref);
                  ref = mark();
                  parseQualifiedCppType();
                }
              }
              else {
                if (isTypeForSure) {
                  error("Missing '>'");
                }
                else {
                  // Not a protocol. Rollback.
                  rollbackTo(ref);
                  break OUTER;
                }
              }
            }
            else {
              rollbackTo(ref);
              ref = mark();
              if (sureCppTypename || context != DeclarationContext.CODE_BLOCK) {
                parseQualifiedCppType();
              }
              else {
                parseQualifiedIdentifier();
              }
            }
          }

          if (bareMinimumTypeParsed == TypeParsingResult.EMPTY_TYPE_PARSED) {
            ref.drop();
          }
          else {
            done(ref, OCElementTypes.REFERENCE_ELEMENT);
          }
        }
        else if (SINGLE_TOKEN_SPECIFIER.contains(token)) {
          if (token == OCTokenTypes.IDENTIFIER || token == OCTokenTypes.OPERATOR_CPP_KEYWORD) {
            parseQualifiedIdentifier();
          }
          else {
            if (OCTokenTypes.SIMPLE_TYPE_SPECIFIERS.contains(token) && newTypeParsed) {
              error("Expecting ';'");
              break OUTER;
            }
            advance();
          }
        }
        else if (token == OCTokenTypes.STRUCT_KEYWORD ||
                 token == OCTokenTypes.CLASS_CPP_KEYWORD ||
                 token == OCTokenTypes.UNION_KEYWORD ||
                 token == OCTokenTypes.ENUM_KEYWORD) {
          if (newTypeParsed) {
            error("Expecting ';'");
            break OUTER;
          }
          if (parseStructOrUnionOrEnumOrCppClass(isTemplate)) {
            newTypeParsed = true;
          }
        }
      }
      else {
        break OUTER;
      }

      if (bareMinimumTypeParsed == TypeParsingResult.NONE) {
        bareMinimumTypeParsed = isTypeForSure ? TypeParsingResult.TYPE_PARSED_FOR_SURE : TypeParsingResult.TYPE_PARSED;
      }
    }
    parseAttributes();
    if (createTypeElement) {
      done(typeElement, OCElementTypes.TYPE_ELEMENT);
    }
    else {
      typeElement.drop();
    }
    return bareMinimumTypeParsed;
  }

  private boolean detectDeclarationWithoutType(final DeclarationContext context, final boolean wasAuto) {
    boolean result = false;
    if (context == DeclarationContext.FILE || context == DeclarationContext.STRUCT || wasAuto) {
      final PsiBuilder.Marker start = mark();
      String singleName = myBuilder.getTokenText();
      final List<String> name = parseQualifiedCppType();
      
      if ( myIsCppSupport ) {
        if (name != null) {
          singleName = name.get(name.size() - 1);
        }

        if ("operator".equals(singleName)) {
          // Found inline operator definition, e.g. foo::operator()()
          result = true;
        }
      }

      if (!result) {
        if (tt() == OCTokenTypes.SEMICOLON || tt() == OCTokenTypes.EQ || tt() == OCTokenTypes.COLON) {
          result = true;
        }
        else if (tt() == OCTokenTypes.LPAR) {
          // Looking for "name()" or "name(CPP_SPECIFIER..."
          advance();
          if (tt() == OCTokenTypes.RPAR) {
            result = true;
          }
          else {
            final IElementType next = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
            if (next != OCTokenTypes.IDENTIFIER && CPP_SPECIFIERS_FIRST.contains(next)) {
              result = true;
            }
          }
        }
      }
      rollbackTo(start);
    }
    return result;
  }

  private static final TokenSet CPP_EXPRESSIONS_FIRST = TokenSet.orSet(
    OCTokenTypes.CPP_UNARY_OPERATIONS,
    OCTokenTypes.CPP_CAST_OPERATIONS,
    TokenSet.create(
      OCTokenTypes.TRUE_CPP_KEYWORD,
      OCTokenTypes.FALSE_CPP_KEYWORD,
      OCTokenTypes.NULL_CPP_KEYWORD
    )
  );

  private boolean detectCppInitializer(final DeclarationContext context, final boolean skip, final boolean innerCall) {
    boolean result = false;

    if (context == DeclarationContext.CODE_BLOCK || context == DeclarationContext.FILE) {
      PsiBuilder.Marker start = null;

      if (!skip) {
        start = mark();
        advance();
      }

      parseAttributes();
      final IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);

      if (tt == OCTokenTypes.RPAR
          || tt == OCTokenTypes.ELLIPSIS // int foo(...)
        ) {
        result = false;
      }
      else if (tt == OCTokenTypes.LPAR) {
        // Anything starting with a left parentheses will never be a parameter list.
        result = true;
      }
      else if (!CPP_SPECIFIERS_FIRST.contains(tt) && tt != OCTokenTypes.COLON2X) {
        // A sample of expressions that have C++-specific constructions
        // new X
        // new (X)
        // foo + *x
        // 'a' + 'b'
        result = true;
      }
      else if (tt == OCTokenTypes.IDENTIFIER || tt == OCTokenTypes.COLON2X) {
        // 'detectTypeName' doesn't detect identifiers not present in symbol table
        // (so it won't detect e.g. "sizeof") so skip such identifiers
        // before calling it
        if (CPP_EXPRESSIONS_FIRST.contains(ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS))) {
          result = true;
        }
        else if (detectTypeName(true)) {
          if (innerCall) return false;
          skipQualifiedIdentifier();

          if (tt() == OCTokenTypes.LPAR) {
            advance();
            result = tt() == OCTokenTypes.RPAR || detectCppInitializer(context, true, true);
          }
        }
        else {
          final IElementType tt1 = tt();
          if (tt1 == OCTokenTypes.IDENTIFIER) {
            // A peculiar construction: in function parameter list don't know if "Foo a" is a type parameter with missing type name
            // or an expression "a * b"
          }
          else {
            result = true;

            if (tt1 == OCTokenTypes.MUL ||
                tt1 == OCTokenTypes.AND ||
                tt1 == OCTokenTypes.ANDAND) {
              advance();

              if (tt() == OCTokenTypes.COMMA ||
                  tt() == OCTokenTypes.RPAR) {
                // *, *), &, &&)
                result = false;
              }
              else if (tt() == OCTokenTypes.IDENTIFIER) {
                advance();

                if (tt() == OCTokenTypes.COMMA) {
                  advance();

                  if (tt() != OCTokenTypes.RPAR) {
                    result = detectCppInitializer(context, true, innerCall);
                  }
                }
              }
            }
            else {
              if (tt1 == OCTokenTypes.COMMA) {
                if (context == DeclarationContext.CODE_BLOCK) {
                  // int[a, b]
                  result = true;
                }
                else {
                  advance();
                  result = detectCppInitializer(context, true, innerCall);
                }
              }
            }
          }
        }
      }

      if (!skip) {
        rollbackTo(start);
      }
    }
    return result;
  }

  private boolean parseStructOrUnionOrEnumOrCppClass(boolean isTemplate) {
    IElementType token = ttOrCppKeyword(OCTokenTypes.CLASS_CPP_KEYWORD);

    final boolean isStruct = token == OCTokenTypes.STRUCT_KEYWORD;
    final boolean isUnion = token == OCTokenTypes.UNION_KEYWORD;
    final boolean isEnum = token == OCTokenTypes.ENUM_KEYWORD;
    final boolean isCppClass = token == OCTokenTypes.CLASS_CPP_KEYWORD;

    assert isStruct || isUnion || isEnum || isCppClass;

    PsiBuilder.Marker structMarker = mark();
    advance();
    if (isEnum && ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS) == OCTokenTypes.CLASS_CPP_KEYWORD ) {
      advance(); // Grab C++11 'enum class'
    }

    parseAttributes();
    PsiBuilder.Marker refMarker = mark();
    final boolean hasName = tt() == OCTokenTypes.IDENTIFIER || tt() == OCTokenTypes.COLON2X;
    List<String> name = null;
    String singleName = null;

    if (hasName) {
      singleName = myBuilder.getTokenText();
      name = parseQualifiedIdentifierInDeclarator(isTemplate, "class/struct/union/enum name expected");
    }

    // Struct T(struct-body)
    IElementType bodyMarker = tt();
    final boolean hasBody = bodyMarker == OCTokenTypes.LBRACE || bodyMarker == OCTokenTypes.COLON;
    if (hasBody) {
      refMarker.drop();

      if (isEnum) {
        parseEnumBody();
      }
      else if (hasName) {
        enterNamespaceOfDeclarator(name, singleName);
        singleName = (name != null && name.size() > 0) ? name.get(name.size() - 1) : singleName;
        parseStructBody(singleName);
        leaveNamespaceOfDeclarator(name, singleName);
      }
      else {
        parseStructBody(null);
      }
    }
    else {
      if (!isTemplate) { // leave it to unwrap template arguments of struct/class
        done(refMarker, OCElementTypes.REFERENCE_ELEMENT);
      }
      else {
        refMarker.drop();
      }
    }

    if (!hasName && !hasBody) {
      if (isStruct) {
        error("struct name and/or body expected");
      }
      else if (isUnion) {
        error("union name and/or body expected");
      }
      else {
        error("enum name and/or body expected");
      }
    }

    parseAttributes();

    done(structMarker, isEnum ? OCElementTypes.ENUM : isUnion ? OCElementTypes.UNION : OCElementTypes.STRUCT);

    return hasBody;
  }

  private void parseEnumBody() {
    parseBaseClause(true);
    if (tt() != OCTokenTypes.LBRACE) return;
    advance();

    while (!eof() && tt() != OCTokenTypes.RBRACE) {
      parseEnumConstant();

      if (tt() == OCTokenTypes.RBRACE) {
        break;
      }
      else if (tt() == OCTokenTypes.COMMA) {
        advance();
      }
      else if (tt() == OCTokenTypes.IDENTIFIER) {
        error("Missing comma between enum constants");
      }
      else {
        errorAndSkipToken("Expecting comma between enum constants", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
      }
    }

    expectToken(OCTokenTypes.RBRACE, "} expected");
  }

  private void parseEnumConstant() {
    final PsiBuilder.Marker constMarker = mark();
    final PsiBuilder.Marker declarator = mark();
    if (OCTokenTypes.IDENTIFIER == tt()) {
      myLocalTypedefs.defineValue(myBuilder.getTokenText(), false);
      advance();
    }
    else {
      error("Enum constant name expected");
    }

    if (tt() == OCTokenTypes.EQ) {
      advance();
      parseConstantExpression();
    }

    done(declarator, OCElementTypes.DECLARATOR);
    done(constMarker, OCElementTypes.DECLARATION);
  }

  private void parseStructBody(final String structName) {
    parseBaseClause(false);

    advance();
    while (!eof() && tt() != OCTokenTypes.RBRACE) {
      if (!parseStructEntry(structName)) {
        if (tt() == OCTokenTypes.LBRACE) {
          // Survive syntax errors well in situations such as:
          // 1. struct A {
          // 2.   struct B {
          // 3.     int a;
          // 4.     void foo() {
          // 5.     }
          // 6.     int b;
          // 7.   }
          // 8. };
          // Here we erroneously reach the "{" of line 4 (note: NOT of line 2). Without the workaround below, we would parse it as
          // a compound statement, see "}" of line 5 as a closing delimiter and then parse "int b; } };" as part of the struct.
          // The remedy is to skip the compound statement right away.
          error("Syntax error");

          final PsiBuilder.Marker erroneousCode = mark();
          parseCompoundStatement();
          done(erroneousCode, OCElementTypes.UNKNOWN_CPP_CODE);
        }
        else {
          errorAndSkipToken("Syntax error", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
        }
      }
    }
    expectToken(OCTokenTypes.RBRACE, "} expected");
  }

  private void parseBaseClause(boolean isEnum) {
    if (tt() == OCTokenTypes.COLON) {
      final PsiBuilder.Marker baseClause = mark();
      advance();

      boolean needComma = false;
      while (tt() != null && tt() != OCTokenTypes.LBRACE) {
        if (needComma) {
          expectToken(OCTokenTypes.COMMA, "Expecting ','");
          needComma = false;
        }

        if (isCppKeyword(OCTokenTypes.VIRTUAL_CPP_KEYWORD)) {
          advance();
          // continue
        }
        else {
          IElementType tt = ttOrCppKeyword(CPP_ACCESS_SPECIFIERS);

          if (CPP_ACCESS_SPECIFIERS.contains(tt)) {
            advance();
            tt = ttOrCppKeyword(CPP_ACCESS_SPECIFIERS);
            continue;
          }

          if (tt == OCTokenTypes.COLON2X || tt == OCTokenTypes.IDENTIFIER || OCTokenTypes.SIMPLE_TYPE_SPECIFIERS.contains(tt)) {
            final PsiBuilder.Marker baseType = mark();

            if (OCTokenTypes.SIMPLE_TYPE_SPECIFIERS.contains(tt) && tt != OCTokenTypes.IDENTIFIER) {
              parseTypeName();
              done(baseType, OCElementTypes.TYPE_ELEMENT);
            } else {
              parseQualifiedCppType();
              done(baseType, OCElementTypes.REFERENCE_ELEMENT);
            }

            needComma = true;

            if (isEnum) {
              // Enum may have only one underlying type
              break;
            }
          }
          else {
            advance();
          }
        }
      }

      if (!needComma) {
        error("Expecting base type");
      }

      done(baseClause, OCElementTypes.CPP_BASE_CLAUSE);
    }
  }

  private boolean parseStructEntry(String structName) {
    if (parseCppAccessSpecifier()) {
      return true;
    }
    if (tt() == OCTokenTypes.SEMICOLON) {
      advance();
      return true;
    }
    return tryMarkStructFieldDeclaration(structName, false);
  }

  private boolean tryMarkStructFieldDeclaration(String structName, boolean objcClass) {
    final PsiBuilder.Marker structEntry = mark();
    parseAttributes();
    boolean wasAuto = false;
    while (OCTokenTypes.DECLARATION_SPECIFIERS_IN_TYPES.contains(ttOrCppKeyword(
            OCTokenTypes.CPP_KEYWORDS)) || !myIsCppSupport && tt() == OCTokenTypes.AUTO_KEYWORD) {
      if (tt() == OCTokenTypes.AUTO_KEYWORD) {
        wasAuto = true;
      }
      advance();
    }
    java.util.List<String> localTypenames = null;
    java.util.List<OCTypedefsScope.Kind> kinds = null;
    java.util.List<OCTypedefsScope.Kind> localTypenamesKind = null;
    boolean isTemplate = false;
    while (isCppKeyword(OCTokenTypes.TEMPLATE_CPP_KEYWORD)) {
      isTemplate = true;
      if (localTypenames == null) {
        localTypenames = new ArrayList<String>();
        kinds = new ArrayList<OCTypedefsScope.Kind>();
      }
      parseTemplateSpecifier(localTypenames, kinds);
      localTypenamesKind = myLocalTypedefs.defineTypedefsList(localTypenames, kinds);
    }
    if (isCppKeyword(OCTokenTypes.USING_CPP_KEYWORD)) {
      parseUsingStatement(structEntry);
      return true;
    }
    while (OCTokenTypes.DECLARATION_SPECIFIERS_IN_TYPES.contains(ttOrCppKeyword(
            OCTokenTypes.CPP_KEYWORDS)) || !myIsCppSupport && tt() == OCTokenTypes.AUTO_KEYWORD) {
      if (tt() == OCTokenTypes.AUTO_KEYWORD) {
        wasAuto = true;
      }
      advance();
    }
    final IElementType first = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
    boolean isTypedef = first == OCTokenTypes.TYPEDEF_KEYWORD;
    TypeParsingResult result = parseSpecifierQualifierList(DeclarationContext.STRUCT, structName,
            isTypedef, isTemplate, wasAuto, true);
    if (result == TypeParsingResult.NONE && !isTemplate) {
      rollbackTo(structEntry);
      myLocalTypedefs.defineTypedefsList(localTypenames, localTypenamesKind);
      return false;
    }
    final DeclaratorsParsingResult parseResult =
            parseDeclarators(DeclarationContext.STRUCT, isTypedef, isTemplate, result);
    if (!parseResult.isOk() && tt() != OCTokenTypes.SEMICOLON) {
      if (result == TypeParsingResult.EMPTY_TYPE_PARSED && !isTemplate) {
        rollbackTo(structEntry);
        myLocalTypedefs.defineTypedefsList(localTypenames, localTypenamesKind);
        return false;
      }
      error("Declarator expected");
    }
    if (isCppKeyword(OCTokenTypes.OVERRIDE_CPP_KEYWORD)) {
      remapCurrentToken(OCTokenTypes.OVERRIDE_CPP_KEYWORD);
      advance();
    }
    if (tt() == OCTokenTypes.LBRACE) {
      final java.util.List<String> name = myLastDeclaratorName;
      final String singleName = myLastDeclaratorSingleName;
      enterNamespaceOfDeclarator(name, singleName);
      if (myLastDeclaratorSingleName != null && !myLastDeclaratorSingleName.equals(structName)) {
        myLocalTypedefs.getParent().defineValue(myLastDeclaratorSingleName, isTemplate);
      }
      myLastDeclaratorSingleName = null;
      parseCompoundStatement();
      leaveNamespaceOfDeclarator(name, singleName);
      done(structEntry, OCElementTypes.FUNCTION_DEFINITION);
    } else {
      if (myLastDeclaratorSingleName != null && !myLastDeclaratorSingleName.equals(structName)) {
        myLocalTypedefs.defineValue(myLastDeclaratorSingleName, isTemplate);
      }
      myLastDeclaratorSingleName = null;
      if (tt() == OCTokenTypes.SEMICOLON) {
        advance();
      } else {
        error("Missing ;");
      }
      final boolean function = !isTypedef && !objcClass && parseResult == DeclaratorsParsingResult.PARSED_FUNCTION;
      done(structEntry, function ? OCElementTypes.FUNCTION_PREDEFINITION : OCElementTypes.DECLARATION);
    }
    myLocalTypedefs.defineTypedefsList(localTypenames, localTypenamesKind);
    return true;
  }

  private boolean parseAssignmentExpression(boolean allowEmpty) {
    return parseAssignmentExpression(allowEmpty, false);
  }

  private boolean parseAssignmentExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseConditionalExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    if (OCTokenTypes.ASSIGNMENT_OPERATIONS.contains(ttOrCppEquivalent())) {
      advance();

      parseAssignmentExpression(false, inTemplate);
      done(expr, OCElementTypes.ASSIGNMENT_EXPRESSION);
    } else {
      expr.drop();
    }
    return true;
  }

  private boolean parseConditionalExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseOrOrExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    if (tt() == OCTokenTypes.QUEST) {
      advance();

      // the middle operand is parsed outside of any message-passing context
      MessagePassingContext insideMessage = myIsInMessagePassingParameter;
      myIsInMessagePassingParameter = MessagePassingContext.None;
      try {
        parseExpression(true);
      } finally {
        myIsInMessagePassingParameter = insideMessage;
      }
      expectToken(OCTokenTypes.COLON, "Expecting ':'");
      parseAssignmentExpression(false, inTemplate);
      done(expr, OCElementTypes.CONDITIONAL_EXPRESSION);
    } else {
      expr.drop();
    }
    return true;
  }

  private boolean parseOrOrExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseAndAndExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    while (tt() == OCTokenTypes.OROR) {
      advance();
      parseAndAndExpression(false, inTemplate);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseAndAndExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseOrExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    while (ttOrCppEquivalent() == OCTokenTypes.ANDAND) {
      advance();
      parseOrExpression(false, inTemplate);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseOrExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseXorExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    while (ttOrCppEquivalent() == OCTokenTypes.OR) {
      advance();
      parseXorExpression(false, inTemplate);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseXorExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseAndExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    while (ttOrCppEquivalent() == OCTokenTypes.XOR) {
      advance();
      parseAndExpression(false, inTemplate);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseAndExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseEqualityExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    while (ttOrCppEquivalent() == OCTokenTypes.AND) {
      advance();
      parseEqualityExpression(false, inTemplate);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseEqualityExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseRelationalExpression(allowEmpty, inTemplate)) {
      expr.drop();
      return false;
    }
    while (tt() == OCTokenTypes.EQEQ || ttOrCppEquivalent() == OCTokenTypes.EXCLEQ) {
      advance();
      parseRelationalExpression(false, inTemplate);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseRelationalExpression(boolean allowEmpty, boolean inTemplate) {
    PsiBuilder.Marker expr = mark();
    if (!parseShiftExpression(allowEmpty)) {
      expr.drop();
      return false;
    }
    IElementType tt = tt();
    while (tt == OCTokenTypes.LT || (!inTemplate && tt == OCTokenTypes.GT) || tt == OCTokenTypes.LTEQ ||
            tt == OCTokenTypes.GTEQ) {
      advance();
      parseShiftExpression(false);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
      tt = tt();
    }
    expr.drop();
    return true;
  }

  private boolean parseShiftExpression(boolean allowEmpty) {
    PsiBuilder.Marker expr = mark();
    if (!parseAdditiveExpression(allowEmpty)) {
      expr.drop();
      return false;
    }
    while (tt() == OCTokenTypes.LTLT || tt() == OCTokenTypes.GTGT) {
      advance();
      parseAdditiveExpression(false);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseAdditiveExpression(boolean allowEmpty) {
    PsiBuilder.Marker expr = mark();
    if (!parseMultiplicativeExpression(allowEmpty)) {
      expr.drop();
      return false;
    }
    while (tt() == OCTokenTypes.PLUS || tt() == OCTokenTypes.MINUS) {
      advance();
      parseMultiplicativeExpression(false);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseMultiplicativeExpression(boolean allowEmpty) {
    PsiBuilder.Marker expr = mark();
    if (!parseCastExpression(allowEmpty)) {
      expr.drop();
      return false;
    }
    while (tt() == OCTokenTypes.MUL || tt() == OCTokenTypes.DIV || tt() == OCTokenTypes.PERC) {
      advance();
      parseCastExpression(false);
      done(expr, OCElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean parseCppCastExpression() {
    final IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_CAST_OPERATIONS);
    if (OCTokenTypes.CPP_CAST_OPERATIONS.contains(tt)) {
      final PsiBuilder.Marker expr = mark();
      advance();
      expectToken(OCTokenTypes.LT, "Expecting '<'");
      parseTypeExpression();
      expectToken(OCTokenTypes.GT, "Expecting '>'");
      expectToken(OCTokenTypes.LPAR, "Expecting '('");
      parseExpression(false);
      expectToken(OCTokenTypes.RPAR, "Expecting ')'");
      done(expr, OCElementTypes.CAST_EXPRESSION);
      return true;
    }
    return false;
  }

  private boolean parseCastExpression(boolean allowEmpty) {
    IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
    if (tt == OCTokenTypes.LPAR) {
      // is it paren type expression?
      PsiBuilder.Marker typeTest = mark();
      advance();
      IElementType typeFirst = ttOrTypeName();
      boolean wasIdentifier = typeFirst == OCTokenTypes.IDENTIFIER || typeFirst == OCTokenTypes.COLON2X;
      OCTypedefsScope.Kind isType = detectTypeNameKind(false);
      rollbackTo(typeTest);
      PsiBuilder.Marker expr = mark();
      if (!tryParseTypeInParens()) {
        // not type but parentheses
        rollbackTo(expr);
        return parseUnaryExpression(allowEmpty);
      } else if (tt() == OCTokenTypes.LBRACE) {
        // compound value (like (struct T) {1})
        parseCompoundInitializer();
      } else if (tt() == OCTokenTypes.RPAR || tt() == OCTokenTypes.COMMA || tt() == OCTokenTypes.SEMICOLON ||
              ((typeFirst == OCTokenTypes.IDENTIFIER || typeFirst == OCTokenTypes.COLON2X) && !OCTypedefsScope.isType(isType)) &&
                      (!OCTokenTypes.LITERALS.contains(tt()) && tt() != OCTokenTypes.IDENTIFIER)) {
        // not a cast
        rollbackTo(expr);
        return parseUnaryExpression(false);
      } else {
        if (tt() == OCTokenTypes.IDENTIFIER) {
          PsiBuilder.Marker check = mark();
          advance();
          final boolean inReiceiver = myIsInMessagePassingParameter == MessagePassingContext.InReiceiver;
          final boolean inParameterOrReiceiver =
                  inReiceiver || myIsInMessagePassingParameter == MessagePassingContext.InParameter;
          if ((inParameterOrReiceiver && tt() == OCTokenTypes.COLON) ||
                  (inReiceiver && tt() == OCTokenTypes.RBRACKET)) {
            // parenthesized expression followed by a selector part of a message send
            rollbackTo(expr);
            return parseUnaryExpression(allowEmpty);
          }
          rollbackTo(check);
        }
        if (!parseCastExpression(false)) {
          if (!wasIdentifier || OCTypedefsScope.isValue(isType)) {
            // no operand for a cast, reparse as parentheses
            rollbackTo(expr);
            return parseUnaryExpression(false);
          }
        }
      }
      done(expr, OCElementTypes.CAST_EXPRESSION);
      return true;
    } else if (myIsCppSupport && OCTokenTypes.SIMPLE_TYPE_SPECIFIERS.contains(tt) &&
            tt != OCTokenTypes.IDENTIFIER) {
      final PsiBuilder.Marker expr = mark();
      advance();
      if (tt() == OCTokenTypes.LPAR) {
        // functional-style cast arguments
        parseExpressionList();
      } else {
        error("Expected '('");
      }
      done(expr, OCElementTypes.CAST_EXPRESSION);
      return true;
    } else {
      return parseUnaryExpression(allowEmpty);
    }
  }

  private boolean parseTypeName() {
    if (tt() == OCTokenTypes.TYPEOF_KEYWORD || isCppKeyword(OCTokenTypes.DECLTYPE_CPP_KEYWORD)) {
      return parseTypeOfExpression();
    }
    if (parseSpecifierQualifierList(false) == TypeParsingResult.NONE) {
      return false;
    }
    boolean old = myIsInsideTypeNameParsing;
    myIsInsideTypeNameParsing = true;
    boolean ok = parseDeclarator(DeclarationContext.PARAMETER_LIST, true, false, false,
            TypeParsingResult.TYPE_PARSED_FOR_SURE).isOk();
    myIsInsideTypeNameParsing = old;
    return ok;
  }

  private void parseTypeNameInNewExpression() {
    final PsiBuilder.Marker mark = mark();
    if (tt() == OCTokenTypes.TYPEOF_KEYWORD || isCppKeyword(OCTokenTypes.DECLTYPE_CPP_KEYWORD)) {
      parseTypeOfExpression();
    } else {
      if (parseSpecifierQualifierList(DeclarationContext.CODE_BLOCK, null, false, true, false,
              false) != TypeParsingResult.NONE) {
        parseDeclarator(DeclarationContext.CPP_NEW_EXPRESSION, true, false, false,
                TypeParsingResult.TYPE_PARSED_FOR_SURE);
      }
    }
    done(mark, OCElementTypes.TYPE_ELEMENT);
  }


  private boolean parseUnaryExpression(boolean allowEmpty) {
    IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
    if (tt == OCTokenTypes.PLUSPLUS || tt == OCTokenTypes.MINUSMINUS) {
      PsiBuilder.Marker expr = mark();
      advance();
      parseUnaryExpression(false);
      done(expr, OCElementTypes.PREFIX_EXPRESSION);
      return true;
    } else if (tt == OCTokenTypes.SIZEOF_KEYWORD || tt == OCTokenTypes.ALIGNOF_KEYWORD) {
      return parseSizeofOrTypeidExpression();
    } else {
      if (myIsCppSupport) {
        final PsiBuilder.Marker start = mark();
        if (tt == OCTokenTypes.COLON2X) {
          advance();
        }
        tt = ttOrCppKeyword(OCTokenTypes.CPP_UNARY_OPERATIONS);
        if (tt == OCTokenTypes.NEW_CPP_KEYWORD) {
          parseCppNewExpression();
          done(start, OCElementTypes.CPP_NEW_EXPRESSION);
          return true;
        } else if (tt == OCTokenTypes.DELETE_CPP_KEYWORD) {
          parseCppDeleteExpression();
          done(start, OCElementTypes.CPP_DELETE_EXPRESSION);
          return true;
        }
        rollbackTo(start);
      }
      if (OCTokenTypes.UNARY_OPERATIONS.contains(ttOrCppEquivalent())) {
        PsiBuilder.Marker expr = mark();
        advance();
        parseCastExpression(false);
        done(expr, OCElementTypes.UNARY_EXPRESSION);
        return true;
      } else {
        return parsePostfixExpression(allowEmpty);
      }
    }
  }

  private boolean parsePostfixExpression(boolean allowEmpty) {
    PsiBuilder.Marker expr = mark();
    if (OCTokenTypes.CPP_CAST_OPERATIONS.contains(
            ttOrCppKeyword(OCTokenTypes.CPP_CAST_OPERATIONS))) {
      parseCppCastExpression();
    } else if (!parsePrimaryExpression(allowEmpty)) {
      expr.drop();
      return false;
    }
    while (true) {
      final IElementType token = tt();
      if (token == OCTokenTypes.LBRACKET) {
        PsiBuilder.Marker copy = mark();
        advance();
        final MessagePassingContext insideMessage = myIsInMessagePassingParameter;
        myIsInMessagePassingParameter = MessagePassingContext.None;
        parseExpression(false);
        myIsInMessagePassingParameter = insideMessage;

        if (tt() == OCTokenTypes.SEMICOLON) {
          error("Expecting ']'");
          advance();
        }
        if (tt() != OCTokenTypes.RBRACKET) {
          rollbackTo(copy);
          expr.drop();
          break;
        }
        copy.drop();
        advance();
        done(expr, OCElementTypes.ARRAY_SLICE_EXPRESSION);
      } else if (token == OCTokenTypes.LPAR) {
        parseExpressionList();
        done(expr, OCElementTypes.CALL_EXPRESSION);
      } else if (token == OCTokenTypes.DOT || token == OCTokenTypes.DEREF) {
        PsiBuilder.Marker accessor = mark();
        advance();
        done(accessor, OCElementTypes.QUALIFIED_EXPRESSION_ACCESSOR);
        parseQualifiedIdentifier();
        done(expr, OCElementTypes.QUALIFIED_EXPRESSION);
      } else if (token == OCTokenTypes.PLUSPLUS || token == OCTokenTypes.MINUSMINUS) {
        advance();
        done(expr, OCElementTypes.POSTFIX_EXPRESSION);
      } else {
        expr.drop();
        break;
      }
      expr = expr.precede();
    }
    return true;
  }

	private boolean parsePrimaryExpression(boolean allowEmpty) {
		final PsiBuilder.Marker expr = mark();
		IElementType token = ttOrCppKeyword(OCTokenTypes.CPP_LITERALS);

		if (token == OCTokenTypes.__ATTRIBUTE_KEYWORD) {
			// assume true as result
			error("Expecting expression");
			parseAttrubute();
			done(expr, OCElementTypes.REFERENCE_EXPRESSION);
			return true;
		}

		if (isCppKeyword(OCTokenTypes.TYPEID_CPP_KEYWORD)) {
			parseSizeofOrTypeidExpression();
			expr.drop();
			return true;
		}

		if (token == OCTokenTypes.IDENTIFIER ||  token == OCTokenTypes.COLON2X) {
			String text = myBuilder.getTokenText();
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
			if (tt() == OCTokenTypes.COLON) {
				argumentSelector.drop();
				rollbackTo(arg);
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
			argumentSelector.precede().doneBefore(OCElementTypes.ARGUMENT_SELECTOR, argumentSelector);
			argumentSelector.error("Message selector expected");
		}
		myIsInMessagePassingParameter = MessagePassingContext.InParameter;
		boolean missingExpression = false;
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
		try {
			if (!missingExpression ) {
				if (parseAssignmentExpression(false)) {
					advanced = true;
				}
			}
		} finally {
			myIsInMessagePassingParameter = MessagePassingContext.None;
		}
		if (advanced) {
			done(arg, OCElementTypes.MESSAGE_ARGUMENT);
		} else {
			rollbackTo(arg);
		}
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
			expectToken(OCTokenTypes.LPAR, "Expecting '('");
			IElementType tt = ttOrCppKeyword(OCTokenTypes.CPP_KEYWORDS);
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

  private void parseExpressionList() {
    assert tt() == OCTokenTypes.LPAR;
    final PsiBuilder.Marker paramList = mark();
    advance();
    if (tt() == OCTokenTypes.LT && myIsInsideDirective) {
      skipTokenUntil(OCTokenTypes.GT);
      advance();
    }
    else if (tt() == OCTokenTypes.LBRACE) {
      parseCompoundInitializer();
    }
    else {
      while (true) {
        if (eof()) break;
        if (tt() == OCTokenTypes.RPAR) break;
        parseAssignmentExpression(false);
        if (tt() == OCTokenTypes.COMMA) {
          advance();
          if (tt() == OCTokenTypes.RPAR) {
            error("Expecting expression");
            break;
          }
        }
        else if (tt() != OCTokenTypes.RPAR) {
          error("',' or ')' expected");
          break;
        }
      }
    }

    expectToken(OCTokenTypes.RPAR, "')' missing");
    done(paramList, OCElementTypes.ARGUMENT_LIST);
  }

  private void parseConstantExpression() {
    parseConditionalExpression(false, false);
  }

  private boolean parseConstantExpressionInTemplate() {
    return parseConditionalExpression(false, true);
  }

  private boolean parseExpression(boolean allowEmpty) {
    PsiBuilder.Marker expr = mark();
    if (!parseAssignmentExpression(allowEmpty)) {
      expr.drop();
      return false;
    }

    while (tt() == OCTokenTypes.COMMA) {
      final MacroToken token = asMacroToken();
      if (myIsInsideMacro && token != null && !token.isParamToken()) {
        break;
      }
      advance();

      parseAssignmentExpression(false);
      done(expr, OCElementTypes.COMMA_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();

    return true;
  }

  private void parseExpressionInParens() {
    expectToken(OCTokenTypes.LPAR, "Expecting '('");
    if (!parseExpression(false)) {
      error("Expecting expression");
    }
    expectToken(OCTokenTypes.RPAR, "Expecting ')'");
  }

  private void done(final PsiBuilder.Marker marker, final OCElementType type) {
    if (myLastMacro != null) {
      marker.doneBefore(type, myLastMacro);
    }
    else {
      marker.done(type);
    }
    if (COMMENTS_BINDABLE_SET.contains(type)) {
      marker.setCustomEdgeTokenBinders(COMMENT_BINDER, null);
    }
  }

  private void rollbackTo(PsiBuilder.Marker mark) {
    myLastMacro = null;
    myExtraToken = null;
    mark.rollbackTo();
  }

  private PsiBuilder.Marker mark() {
    myLastMacro = null;
    return myBuilder.mark();
  }

  private boolean eof() {
    return tt() == null;
  }

  private void error(final String message) {
    if (!myDisableErrors) {
      myBuilder.error(message);
    }
  }

  private boolean expectToken(final IElementType token, final String message) {
    if (token != tt()) {
      error(message);
      return false;
    }
    else {
      advance();
      return true;
    }
  }

  int getCurrentComplexOffset() {
    IElementType tt = myBuilder.getTokenType();
    // Only macro foreign type includes the true current offset
    int subst = 0;
    if (tt instanceof OCMacroForeignLeafType) {
      subst = ((OCMacroForeignLeafType)tt).getOffsetInTopSubstitution();
    }
    return OCSymbolOffsetUtil.getComplexOffset(myBuilder.getCurrentOffset(), subst);
  }

  private void remapCurrentToken(final IElementType newType) {
    myBuilder.remapCurrentToken(cloneTTwithBase(myBuilder.getTokenType(), newType));
  }

  private IElementType cloneTTwithBase(final IElementType oldType, final IElementType newType) {
    if (oldType instanceof OCMacroForeignLeafType) {
      final OCMacroForeignLeafType type = (OCMacroForeignLeafType)oldType;
      IElementType newDelegate = cloneTTwithBase(type.getDelegate(), newType);
      final int index = type.getMacroArgumentIndex();
      final TextRange range = type.getRangeInMacroArgument();
      int subst = type.getOffsetInTopSubstitution();
      return new OCMacroForeignLeafType(newDelegate, type.getValue(), type.getMacroName(), index, range, subst );
    }
    if (oldType instanceof MacroToken) {
      final MacroToken type = (MacroToken)oldType;
      IElementType newDelegate = cloneTTwithBase(type.getDelegate(), newType);
      return new MacroToken(newDelegate, type.getValue(), type.isParamToken(), type.getMacroLevel(), type.isRoot());
    }
    return newType;
  }

  private @Nullable IElementType tt() {
    return ttOrTypeName();
  }

  private @Nullable IElementType ttOrTypeName() {
    if (myParseUntilOffset != 0 && myBuilder.getCurrentOffset() > myParseUntilOffset) {
      return null;
    }
    if (myParsingInsideMacro && isEndOfDirectory(baseToken())) {
      return null;
    }
    while (true) {
      final IElementType base = baseToken();
      if (base instanceof MacroToken) {
        final MacroToken macroToken = (MacroToken)base;
        if (!myIsInsideMacro) {
          myIsInsideMacro = true;
          boolean macroBody = parseMacroCall();
          if (!macroBody) baseAdvance();
          myIsInsideMacro = false;
          continue;
        }
        else {
          final IElementType delegate = macroToken.getDelegate();
          if (OCTokenTypes.WHITESPACES.contains(delegate) ||
              OCTokenTypes.COMMENTS.contains(delegate) ||
              delegate == OCTokenTypes.EOL_ESCAPE) {
            baseAdvance();
            continue;
          }
          return delegate;
        }
      }
      else if (OCTokenTypes.DIRECTIVES.contains(base)) {
        parseDirective();
        continue;
      }
      else if (OCTokenTypes.CPP_PRAGMA_KEYWORD == base) {
        PsiBuilder.Marker pragmaStart = mark();
        baseAdvance();
        skipBlock(OCTokenTypes.LPAR, OCTokenTypes.RPAR);
        done(pragmaStart, OCElementTypes.CPP_PRAGMA);
        continue;
      }
      else if (base == OCTokenTypes.EOL_ESCAPE) {
        baseAdvance();
        continue;
      }
      final IElementType result = baseToken();
      return myParsingInsideMacro && OCTokenTypes.KEYWORDS.contains(result) ? OCTokenTypes.IDENTIFIER : result;
    }
  }

  private @Nullable OCTypedefsScope.Kind isLocalOrGlobalTypename(String name) {
    if ("id".equals(name)) {
      return OCTypedefsScope.Kind.OBJC_INTERFACE;
    }
    return myLocalTypedefs.isTypedefInParents(name, new OCTypedefsScope.UsingsAccumulator());
  }

  private @Nullable OCTypedefsScope.Kind isLocalOrGlobalTypename(List<String> name) {
    if (name.get(0) == "") {
      return myLocalTypedefs.isTypedefInGlobal(name, new OCTypedefsScope.UsingsAccumulator());
    }
    return myLocalTypedefs.isTypedefInParents(name, new OCTypedefsScope.UsingsAccumulator());
  }

  private boolean detectTypeName() {
    return detectTypeName(false);
  }

  private boolean detectTypeName(boolean skip) {
    return OCTypedefsScope.isType(detectTypeNameKind(skip));
  }

  private @Nullable OCTypedefsScope.Kind detectTypeNameKind(boolean skip) {
    int currentLexeme = getCurrentComplexOffset();
    if (!skip && myTypeKindsCache.containsKey(currentLexeme)) {
      return myTypeKindsCache.get(currentLexeme);
    }

    final IElementType tt = tt();
    if (tt == OCTokenTypes.IDENTIFIER || tt == OCTokenTypes.COLON2X) {
      final String name = tt == OCTokenTypes.COLON2X ? "" : myBuilder.getTokenText();
      if (!myIsCppSupport) {
        return isLocalOrGlobalTypename(name);
      }
      else {
        OCTypedefsScope.Kind result;
        final PsiBuilder.Marker start = mark();
        if (tt != OCTokenTypes.COLON2X) {
          advance();
        }
        if (tt() == OCTokenTypes.LT && OCTypedefsScope.isTemplate(isLocalOrGlobalTypename(name))) {
          parseTemplateArgumentList();
        }
        if (tt() != OCTokenTypes.COLON2X) {
          result = isLocalOrGlobalTypename(name);
        }
        else {
          // name::
          advance();
          ArrayList<String> qualifiedName = new ArrayList<String>(2);
          qualifiedName.add(name);
          if (tt() == OCTokenTypes.IDENTIFIER) {
            // name::name
            qualifiedName.add(myBuilder.getTokenText());
            advance();
            if (tt() == OCTokenTypes.LT && OCTypedefsScope.isTemplate(isLocalOrGlobalTypename(qualifiedName))) {
              parseTemplateArgumentList();
            }
            while (true) {
              if (tt() != OCTokenTypes.COLON2X) {
                break;
              }
              else {
                // name::name::
                advance();
                if (tt() != OCTokenTypes.IDENTIFIER) {
                  break;
                }
                else {
                  // name::name::name
                  qualifiedName.add(myBuilder.getTokenText());
                  advance();
                  if (tt() == OCTokenTypes.LT && OCTypedefsScope.isTemplate(isLocalOrGlobalTypename(qualifiedName))) {
                    parseTemplateArgumentList();
                  }
                }
              }
            }
          }
          result = isLocalOrGlobalTypename(qualifiedName);
        }
        if (skip) start.drop();
        else rollbackTo(start);
        if (!skip && myParseUntilOffset == 0) {
          myTypeKindsCache.put(currentLexeme, result);
        }
        return result;
      }
    }
    return null;
  }

  private boolean isCppKeyword(final TokenSet keywords) {
    if (!myIsCppSupport) {
      return false;
    }
    final IElementType base = tt();
    if (base == OCTokenTypes.IDENTIFIER) {
      final IElementType context = OCTokenTypes.TokenHelper.getToken(myBuilder.getTokenText());
      return keywords.contains(context);
    }
    return false;
  }

  private boolean isCppKeyword(final OCKeywordElementType keyword) {
    if (!myIsCppSupport) {
      return false;
    }
    final IElementType base = tt();
    if (base == OCTokenTypes.IDENTIFIER) {
      return keyword.getName().equals(myBuilder.getTokenText());
    }
    return false;
  }

  private @Nullable IElementType ttOrCppEquivalent() {
    final IElementType tt = tt();
    if (myIsCppSupport && tt == OCTokenTypes.IDENTIFIER && !(baseToken() instanceof MacroToken)) {
      final OCPunctuatorElementType keyword = OCPunctuatorElementType.findByKeyword(myBuilder.getTokenText());
      if (keyword != null) {
        remapCurrentToken(keyword);
        return keyword;
      }
    }
    return tt;
  }

  private @Nullable IElementType ttOrCppKeyword(final TokenSet keywords) {
    final IElementType base = tt();
    if (myIsCppSupport && base == OCTokenTypes.IDENTIFIER) {
      final OCElementType type = OCTokenTypes.TokenHelper.getToken(myBuilder.getTokenText());
      if (keywords.contains(type)) {
        return type;
      }
    }
    return base;
  }

  private @Nullable IElementType ttOrCppKeyword(final OCKeywordElementType keyword) {
    final IElementType base = tt();
    if (myIsCppSupport && base == OCTokenTypes.IDENTIFIER) {
      if (keyword.getName().equals(myBuilder.getTokenText())) {
        return keyword;
      }
    }
    return base;
  }

  private @Nullable IElementType baseToken() {
    if (myExtraToken != null) return myExtraToken;
    IElementType base = myBuilder.getTokenType();
    while (base instanceof ForeignLeafType) {
      base = ((ForeignLeafType)base).getDelegate();
    }
    return base;
  }

  private void advance() {
    tt(); // repair macros
    baseAdvance();
    myLastMacro = null;
  }

  private void baseAdvance() {
    if (myExtraToken != null) {
      myExtraToken = null;
    }
    else {
      myBuilder.advanceLexer();
    }
  }

  private @Nullable MacroToken asMacroToken() {
    IElementType base = baseToken();
    while (base instanceof ForeignLeafType) {
      base = ((ForeignLeafType)base).getDelegate();
    }
    if (base instanceof MacroToken) {
      return (MacroToken)base;
    }
    return null;
  }

  private boolean parseMacroCall() {
    final MacroToken token = asMacroToken();
    if (token == null) return false;
    final IElementType delegate = token.getDelegate();
    if (!((delegate == OCTokenTypes.IDENTIFIER || OCTokenTypes.KEYWORDS.contains(delegate)) && token.isRoot())) {
      return false;
    }
    myDisableErrors = true;
    final int level = token.getMacroLevel();
    final PsiBuilder.Marker macroCall = mark();
    PsiBuilder.Marker ref = mark();
    baseAdvance();
    ref.done(OCElementTypes.MACRO_REF);
    MacroToken token1 = asMacroToken();
    PsiBuilder.Marker param = null;
    while (token1 != null && token1.getMacroLevel() >= level && !token1.isRoot()) {
      if (token1.isParamToken() && param == null) {
        param = mark();

        int offset = myBuilder.getCurrentOffset();
        boolean wasStatement = false;
        while (tryParseStatement() && myBuilder.getCurrentOffset() > offset) {
          offset = myBuilder.getCurrentOffset();
          wasStatement = true;
        }
        if (wasStatement || detectTypeName() && parseTypeName() || parseAssignmentExpression(false)) {
          MacroToken token2 = asMacroToken();
          if (token2 != null) {
            token1 = token2;
            continue;
          }
        }
        rollbackTo(param);
        param = mark();
      }
      else if (!token1.isParamToken()) {
        final IElementType tokenType = token1.getDelegate();
        if ((tokenType == OCTokenTypes.COMMA || tokenType == OCTokenTypes.RPAR) && param == null) {
          param = mark();
        }
        if (param != null) {
          param.done(OCElementTypes.MACRO_ARGUMENT);
          param = null;
        }
      }

      if (token1.getMacroLevel() > level) {
        if (!parseMacroCall()) baseAdvance();
      }
      else {
        baseAdvance();
      }
      token1 = asMacroToken();
    }

    if (param != null) {
      param.done(OCElementTypes.MACRO_ARGUMENT);
    }
    if (token1 == null) {
      IElementType foreignToken = baseToken();
      while (foreignToken instanceof MacroToken && ((MacroToken)foreignToken).getMacroLevel() == level) {
        baseAdvance();
        foreignToken = baseToken();
      }
    }
    macroCall.done(OCElementTypes.MACRO_CALL);
    if (myLastMacro == null) {
      myLastMacro = macroCall;
    }
    if (token1 != null && token1.isRoot()) {
      return parseMacroCall();
    }
    myDisableErrors = false;
    return true;
  }

  private void parseDirective() {
    myIsInsideDirective = true;
    final PsiBuilder.Marker lastMacro = myLastMacro;
    final IElementType headerToken = baseToken();
    assert OCTokenTypes.DIRECTIVES.contains(headerToken);
    final PsiBuilder.Marker marker = mark();
    baseAdvance();
    if (headerToken == OCTokenTypes.IFDEF_DIRECTIVE ||
        headerToken == OCTokenTypes.IFNDEF_DIRECTIVE) {
      if (tt() == OCTokenTypes.IDENTIFIER || OCTokenTypes.KEYWORDS.contains(tt())) {
        PsiBuilder.Marker ref = mark();
        advance();
        done(ref, OCElementTypes.REFERENCE_ELEMENT);
        if (!eof() && !isEndOfDirectory(tt())) {
          error("Unexpected token");
        }
      }
      else {
        error("Expecting macro name");
      }
      while (!eof() && !isEndOfDirectory(tt())) {
        advance();
      }
      advance();
      marker.done(OCElementTypes.DIRECTIVE);
    }
    else if (headerToken == OCTokenTypes.IF_DIRECTIVE ||
             headerToken == OCTokenTypes.ELIF_DIRECTIVE) {
      myParsingInsideMacro = true;
      parseExpression(false);
      myParsingInsideMacro = false;

      while (!eof() && !isEndOfDirectory(tt())) {
        advance();
      }
      advance();
      marker.done(OCElementTypes.DIRECTIVE);
    }
    else if (headerToken == OCTokenTypes.DEFINE_DIRECTIVE ||
             headerToken == OCTokenTypes.UNDEF_DIRECTIVE) {
      List<String> params = Collections.emptyList();
      IElementType tokenType = myBuilder.getTokenType();

      if (headerToken == OCTokenTypes.UNDEF_DIRECTIVE) {
        if (tokenType == OCTokenTypes.IDENTIFIER) {
          final PsiBuilder.Marker ref = mark();
          advance();
          done(ref, OCElementTypes.MACRO_REF);
        }
      }
      else {
        if (tokenType == OCTokenTypes.IDENTIFIER) {
          params = new ArrayList<String>();
          baseAdvance();
          if (myBuilder.rawLookup(0) == OCTokenTypes.LPAR) {
            final PsiBuilder.Marker paramList = mark();
            advance();
            while (!eof() && tt() != OCTokenTypes.RPAR) {
              if (tt() == OCTokenTypes.ELLIPSIS) {
                advance();
              }
              else if (tt() == OCTokenTypes.IDENTIFIER) {
                final PsiBuilder.Marker param = mark();
                params.add(myBuilder.getTokenText());
                advance();
                if (tt() == OCTokenTypes.ELLIPSIS) {
                  advance();
                }
                done(param, OCElementTypes.MACRO_PARAMETER);
              }
              else {
                error("Expecting macro parameter");
                if (tt() != OCTokenTypes.COMMA) advance();
              }
              if (tt() == OCTokenTypes.COMMA) {
                advance();
              }
              else if (tt() != OCTokenTypes.RPAR) {
                error("',' or ')' expected");
                break;
              }
            }
            expectToken(OCTokenTypes.RPAR, "')' missing");
            done(paramList, OCElementTypes.MACRO_PARAMETER_LIST);
          }
        }
      }
      while (!eof() && !isEndOfDirectory(tt())) {
        if (headerToken == OCTokenTypes.DEFINE_DIRECTIVE && tt() == OCTokenTypes.IDENTIFIER && params != null && params.contains(myBuilder.getTokenText())) {
          final PsiBuilder.Marker ref = mark();
          advance();
          done(ref, OCElementTypes.REFERENCE_ELEMENT);
        }
        else {
          advance();
        }
      }
      advance();
      marker.done(headerToken == OCTokenTypes.DEFINE_DIRECTIVE ? OCElementTypes.MACRO_DEFINITION : OCElementTypes.MACRO_UNDEFINITION);
    }
    else if (headerToken == OCTokenTypes.INCLUDE_DIRECTIVE ||
             headerToken == OCTokenTypes.IMPORT_DIRECTIVE ||
             headerToken == OCTokenTypes.INCLUDE_NEXT_DIRECTIVE) {
      skipDirectiveContent();
      marker.done(OCElementTypes.IMPORT_DIRECTIVE);
    }
    else {
      while (!eof() && !isEndOfDirectory(tt())) {
        advance();
      }
      advance();
      marker.done(OCElementTypes.DIRECTIVE);
    }
    myIsInsideDirective = false;
    myLastMacro = lastMacro == null ? marker : lastMacro;
  }

  private void skipDirectiveContent() {
    while (true) {
      final IElementType token = baseToken();
      if (token == OCTokenTypes.DIRECTIVE_CONTENT ||
          token == OCTokenTypes.CODE_DIRECTIVE_CONTENT ||
          token == OCTokenTypes.INCLUDE_DIRECTIVE_CONTENT) {
        baseAdvance();
      }
      else {
        break;
      }
    }
  }

  private static boolean isEndOfDirectory(final IElementType type) {
    return type == OCTokenTypes.END_OF_DIRECTIVE_CONTENT || type == OCTokenTypes.CODE_DIRECTIVE_CONTENT ||
           type == OCTokenTypes.DIRECTIVE_CONTENT;
  }
}
