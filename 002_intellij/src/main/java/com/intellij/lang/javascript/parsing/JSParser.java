/*
 * Recursive-descent parser that builds the tree through PsiBuilder markers. parseJS reads source
 * elements until the end of the file, and statements are chosen by their first token. Expressions
 * descend from comma through assignment, conditional, a table of binary precedence levels, unary
 * and member to primary expressions. Each instance holds the builder, the type of the last
 * expression node closed, which assignment reads to spot its target, and the depth of function
 * bodies, which picks local or global variable nodes. Errors are recorded on the builder and
 * parsing goes on.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Parses JavaScript into the tree of JSElementTypes: source elements, statements and expressions
 * by their precedence. A missing semicolon is accepted where a line ends, before '}' and at the
 * end of the file. Syntax that the dialect's options don't have (let, yield, for each, get and set
 * in object literals) is read as plain JavaScript reads it, so it shows as an error.
 */
public class JSParser implements PsiParser {
  /**
   * Tokens that each form a LITERAL_EXPRESSION alone; null, true and false count as literals.
   */
  private static final TokenSet LITERALS = TokenSet.create(JSTokenTypes.NUMERIC_LITERAL, JSTokenTypes.STRING_LITERAL,
                                                           JSTokenTypes.REGEXP_LITERAL, JSTokenTypes.NULL_KEYWORD,
                                                           JSTokenTypes.TRUE_KEYWORD, JSTokenTypes.FALSE_KEYWORD);
  /**
   * Binary operators by precedence, loosest first: level 0 is || and the last level is the
   * multiplicative operators. In a + b * c, the additive level takes b * c as one right operand
   * from the level below it.
   */
  private static final TokenSet[] BINARY_LEVELS = {
    TokenSet.create(JSTokenTypes.OROR), TokenSet.create(JSTokenTypes.ANDAND), TokenSet.create(JSTokenTypes.OR),
    TokenSet.create(JSTokenTypes.XOR), TokenSet.create(JSTokenTypes.AND), JSTokenTypes.EQUALITY_OPERATIONS,
    JSTokenTypes.RELATIONAL_OPERATIONS, JSTokenTypes.SHIFT_OPERATIONS, JSTokenTypes.ADDITIVE_OPERATIONS,
    JSTokenTypes.MULTIPLICATIVE_OPERATIONS};

  /**
   * Never null: a missing holder falls back to plain JavaScript's options.
   */
  private final DialectOptionHolder myOptions;
  /**
   * Set by parseJS before any parse method runs; every parse method reads it directly.
   */
  private PsiBuilder builder;
  /**
   * Type of the latest node closed through done(); nodes closed by a plain marker.done, such as
   * blocks and parameter lists, leave it unchanged.
   */
  private IElementType myLastDone;
  /**
   * Above zero inside a function body, where it turns variables into LOCAL_VARIABLE nodes.
   */
  private int myFunctionDepth;

  public JSParser(JSLanguageDialect dialect) {
    // A null dialect, or a dialect without an option holder, parses as plain JavaScript.
    this(dialect == null ? JavascriptLanguage.DIALECT_OPTION_HOLDER : dialect.getOptionHolder());
  }

  private JSParser(DialectOptionHolder options) {
    myOptions = options == null ? JavascriptLanguage.DIALECT_OPTION_HOLDER : options;
  }

  /**
   * Each call goes through a fresh parser, so successive parses share no state.
   */
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    return parseJS(root, builder, myOptions);
  }

  /** Parses the builder's whole text as the root element, with the options (plain JavaScript's when null). */
  public static ASTNode parseJS(IElementType root, PsiBuilder builder, DialectOptionHolder options) {
    // A new instance per parse keeps myLastDone and myFunctionDepth from carrying over between
    // files.
    JSParser parser = new JSParser(options);
    parser.builder = builder;
    PsiBuilder.Marker rootMarker = builder.mark();
    while (!builder.eof()) parser.parseSourceElement();
    rootMarker.done(root);
    return builder.getTreeBuilt();
  }

  // statements

  private void parseSourceElement() {
    // A function followed by a name is a declaration. Without a name, parseStatement also parses
    // it as a declaration and reports the missing name.
    if (builder.getTokenType() == JSTokenTypes.FUNCTION_KEYWORD && builder.lookAhead(1) == JSTokenTypes.IDENTIFIER) parseFunction(false);
    else parseStatement();
  }

  private void parseStatement() {
    IElementType type = builder.getTokenType();
    // Without the dialect's let or generator feature, let and yield become identifiers, so let = 1
    // and yield(x) parse as ordinary expressions.
    if ((type == JSTokenTypes.LET_KEYWORD && !myOptions.hasFeature(JSLanguageFeature.LET_DEFINITIONS)) ||
        (type == JSTokenTypes.YIELD_KEYWORD && !myOptions.hasFeature(JSLanguageFeature.GENERATORS))) {
      builder.remapCurrentToken(JSTokenTypes.IDENTIFIER);
      type = JSTokenTypes.IDENTIFIER;
    }
    // Blocks and functions build their own nodes, so no statement marker is opened for them.
    if (type == JSTokenTypes.LBRACE) {
      parseBlock();
      return;
    }
    if (type == JSTokenTypes.FUNCTION_KEYWORD) {
      parseFunction(false);
      return;
    }
    // Each branch below closes this marker with its result type; only the branch whose expression
    // fails drops it instead.
    PsiBuilder.Marker statement = builder.mark();
    IElementType result;
    // let still a keyword and followed by '(' is a let block. The keyword is consumed here, and
    // parseVarList then skips the '(' in the keyword's place.
    if (type == JSTokenTypes.LET_KEYWORD && builder.lookAhead(1) == JSTokenTypes.LPAR) {
      // a let block: let (a = 1, b = 2) { ... }
      builder.advanceLexer();
      parseVarList(false);
      expect(JSTokenTypes.RPAR, ") expected");
      parseBlock();
      result = JSElementTypes.LET_STATEMENT;
    }
    else if (type == JSTokenTypes.VAR_KEYWORD || type == JSTokenTypes.CONST_KEYWORD || type == JSTokenTypes.LET_KEYWORD) {
      // Here parseVarList consumes the var, const or let keyword itself.
      parseVarList(false);
      semicolon();
      // var and const both give VAR_STATEMENT; only let differs.
      result = type == JSTokenTypes.LET_KEYWORD ? JSElementTypes.LET_STATEMENT : JSElementTypes.VAR_STATEMENT;
    }
    else if (type == JSTokenTypes.SEMICOLON) {
      builder.advanceLexer();
      result = JSElementTypes.EMPTY_STATEMENT;
    }
    else if (type == JSTokenTypes.IF_KEYWORD) {
      builder.advanceLexer();
      parseCondition();
      parseStatement();
      // The inner parseStatement takes an else first, so in if (a) if (b) x; else y; the else
      // belongs to if (b).
      if (builder.getTokenType() == JSTokenTypes.ELSE_KEYWORD) {
        builder.advanceLexer();
        parseStatement();
      }
      result = JSElementTypes.IF_STATEMENT;
    }
    else if (type == JSTokenTypes.FOR_KEYWORD) {
      result = parseFor();
    }
    else if (type == JSTokenTypes.WHILE_KEYWORD || type == JSTokenTypes.WITH_KEYWORD) {
      builder.advanceLexer();
      parseCondition();
      parseStatement();
      result = type == JSTokenTypes.WHILE_KEYWORD ? JSElementTypes.WHILE_STATEMENT : JSElementTypes.WITH_STATEMENT;
    }
    else if (type == JSTokenTypes.DO_KEYWORD) {
      builder.advanceLexer();
      parseStatement();
      expect(JSTokenTypes.WHILE_KEYWORD, "while expected");
      parseCondition();
      semicolon();
      result = JSElementTypes.DOWHILE_STATEMENT;
    }
    else if (type == JSTokenTypes.CONTINUE_KEYWORD || type == JSTokenTypes.BREAK_KEYWORD) {
      builder.advanceLexer();
      // A label is taken only on the same line: in break followed by foo on the next line, break
      // ends and foo begins a new statement.
      if (builder.getTokenType() == JSTokenTypes.IDENTIFIER && !newLineBefore()) builder.advanceLexer();
      semicolon();
      result = type == JSTokenTypes.CONTINUE_KEYWORD ? JSElementTypes.CONTINUE_STATEMENT : JSElementTypes.BREAK_STATEMENT;
    }
    else if (type == JSTokenTypes.RETURN_KEYWORD || type == JSTokenTypes.THROW_KEYWORD || type == JSTokenTypes.YIELD_KEYWORD) {
      builder.advanceLexer();
      // The same rule holds for a value: return with x on the next line returns nothing, and x
      // becomes its own statement.
      if (!atStatementEnd()) parseExpression(false);
      semicolon();
      // yield arrives here only with generators on; otherwise it was remapped to an identifier
      // above.
      result = type == JSTokenTypes.RETURN_KEYWORD ? JSElementTypes.RETURN_STATEMENT
               : type == JSTokenTypes.THROW_KEYWORD ? JSElementTypes.THROW_STATEMENT : JSElementTypes.YIELD_STATEMENT;
    }
    else if (type == JSTokenTypes.SWITCH_KEYWORD) {
      builder.advanceLexer();
      parseCondition();
      parseCaseClauses();
      result = JSElementTypes.SWITCH_STATEMENT;
    }
    else if (type == JSTokenTypes.TRY_KEYWORD) {
      builder.advanceLexer();
      parseBlock();
      parseCatchAndFinally();
      result = JSElementTypes.TRY_STATEMENT;
    }
    else if (type == JSTokenTypes.IDENTIFIER && builder.lookAhead(1) == JSTokenTypes.COLON) {
      // An identifier followed by ':' is a label: both tokens are consumed, and the labeled
      // statement follows.
      builder.advanceLexer();
      builder.advanceLexer();
      parseStatement();
      result = JSElementTypes.LABELED_STATEMENT;
    }
    else {
      // When nothing parses as an expression, the error is reported and one token is skipped, so
      // the enclosing loops still move forward.
      if (!parseExpression(false)) {
        statement.drop();
        builder.error("statement expected");
        if (!builder.eof()) builder.advanceLexer();
        return;
      }
      semicolon();
      result = JSElementTypes.EXPRESSION_STATEMENT;
    }
    statement.done(result);
  }

  /**
   * Without '{' the method reports an error and builds no node. Inside the block, source elements
   * are parsed until '}' or the end of the file, so nested function declarations are allowed.
   */
  private void parseBlock() {
    PsiBuilder.Marker block = builder.mark();
    if (!expect(JSTokenTypes.LBRACE, "{ expected")) {
      block.drop();
      return;
    }
    while (!builder.eof() && builder.getTokenType() != JSTokenTypes.RBRACE) parseSourceElement();
    expect(JSTokenTypes.RBRACE, "} expected");
    block.done(JSElementTypes.BLOCK_STATEMENT);
  }

  private void parseCondition() {
    // Serves if, while, with, do and switch: each missing parenthesis is reported on its own, and
    // parsing carries on.
    expect(JSTokenTypes.LPAR, "( expected");
    parseExpression(false);
    expect(JSTokenTypes.RPAR, ") expected");
  }

  /**
   * Returns the statement type; parseStatement's marker is the one that closes the node.
   */
  private IElementType parseFor() {
    builder.advanceLexer();
    boolean forEach = false;
    // each is only a contextual word: with the for-each feature it becomes EACH_KEYWORD. Without
    // the feature, for each (...) reports "( expected" at each.
    if (builder.getTokenType() == JSTokenTypes.IDENTIFIER && "each".equals(builder.getTokenText()) &&
        myOptions.hasFeature(JSLanguageFeature.FOR_EACH_IN)) {
      builder.remapCurrentToken(JSTokenTypes.EACH_KEYWORD);
      builder.advanceLexer();
      forEach = true;
    }
    expect(JSTokenTypes.LPAR, "( expected");
    IElementType type = builder.getTokenType();
    // && binds tighter than ||: var and const always start a declaration here, let only with the
    // let feature.
    if (type == JSTokenTypes.VAR_KEYWORD || type == JSTokenTypes.CONST_KEYWORD ||
        type == JSTokenTypes.LET_KEYWORD && myOptions.hasFeature(JSLanguageFeature.LET_DEFINITIONS)) {
      PsiBuilder.Marker declaration = builder.mark();
      // noIn keeps in from being read as a binary operator, so in for (var k in obj) the head's
      // declaration stops before in.
      parseVarList(true);
      declaration.done(JSElementTypes.VAR_STATEMENT);
    }
    else if (type != JSTokenTypes.SEMICOLON) {
      parseExpression(true);
    }
    // An in after the head makes a for-in loop. Otherwise the three-part form follows, with the
    // condition and update optional, as in for (;;).
    boolean in = builder.getTokenType() == JSTokenTypes.IN_KEYWORD;
    if (in) {
      builder.advanceLexer();
      parseExpression(false);
    }
    else {
      // for each needs in: the error is reported, and the head is then read as a classic for.
      if (forEach) builder.error("in expected");
      expect(JSTokenTypes.SEMICOLON, "; expected");
      if (builder.getTokenType() != JSTokenTypes.SEMICOLON) parseExpression(false);
      expect(JSTokenTypes.SEMICOLON, "; expected");
      if (builder.getTokenType() != JSTokenTypes.RPAR) parseExpression(false);
    }
    expect(JSTokenTypes.RPAR, ") expected");
    parseStatement();
    return in ? JSElementTypes.FOR_IN_STATEMENT : JSElementTypes.FOR_STATEMENT;
  }

  /**
   * A clause runs up to the next case, default or '}'; default has no expression. Any other token
   * right after '{' ends the loop and gets "} expected".
   */
  private void parseCaseClauses() {
    expect(JSTokenTypes.LBRACE, "{ expected");
    while (builder.getTokenType() == JSTokenTypes.CASE_KEYWORD || builder.getTokenType() == JSTokenTypes.DEFAULT_KEYWORD) {
      PsiBuilder.Marker clause = builder.mark();
      boolean isCase = builder.getTokenType() == JSTokenTypes.CASE_KEYWORD;
      builder.advanceLexer();
      if (isCase) parseExpression(false);
      expect(JSTokenTypes.COLON, ": expected");
      while (!builder.eof() && builder.getTokenType() != JSTokenTypes.CASE_KEYWORD && builder.getTokenType() != JSTokenTypes.DEFAULT_KEYWORD &&
             builder.getTokenType() != JSTokenTypes.RBRACE) {
        parseSourceElement();
      }
      clause.done(JSElementTypes.CASE_CLAUSE);
    }
    expect(JSTokenTypes.RBRACE, "} expected");
  }

  /**
   * Takes any number of catch blocks, each with a single name parameter, then an optional finally;
   * at least one of the two must be present.
   */
  private void parseCatchAndFinally() {
    boolean found = false;
    while (builder.getTokenType() == JSTokenTypes.CATCH_KEYWORD) {
      found = true;
      PsiBuilder.Marker catchBlock = builder.mark();
      builder.advanceLexer();
      expect(JSTokenTypes.LPAR, "( expected");
      PsiBuilder.Marker parameter = builder.mark();
      expect(JSTokenTypes.IDENTIFIER, "name expected");
      parameter.done(JSElementTypes.FORMAL_PARAMETER);
      expect(JSTokenTypes.RPAR, ") expected");
      parseBlock();
      catchBlock.done(JSElementTypes.CATCH_BLOCK);
    }
    if (builder.getTokenType() == JSTokenTypes.FINALLY_KEYWORD) {
      found = true;
      builder.advanceLexer();
      parseBlock();
    }
    if (!found) builder.error("catch or finally expected");
  }

  /** var, const or let (or the '(' of a let block) with its variables, without the semicolon. */
  private void parseVarList(boolean noIn) {
    // Consumes the var, const or let keyword, or, for a let block, the '(' that follows let.
    builder.advanceLexer();
    do {
      PsiBuilder.Marker variable = builder.mark();
      expect(JSTokenTypes.IDENTIFIER, "name expected");
      if (builder.getTokenType() == JSTokenTypes.EQ) {
        builder.advanceLexer();
        // The initializer is an assignment, not a comma expression, so commas separate
        // declarators: var a = 1, b gives two variables.
        if (!parseAssignment(noIn)) builder.error("expression expected");
      }
      // Only function bodies count, not blocks: in function f() { if (c) { var x; } }, x is a
      // LOCAL_VARIABLE, while a top-level var gives VARIABLE.
      variable.done(myFunctionDepth > 0 ? JSElementTypes.LOCAL_VARIABLE : JSElementTypes.VARIABLE);
    }
    while (consume(JSTokenTypes.COMMA));
  }

  /** A function; as an accessor's value in an object literal, from its parameters on. */
  private void parseFunction(boolean expression) {
    PsiBuilder.Marker function = builder.mark();
    // consume rather than expect: an accessor arrives with its get or set and its name already
    // taken by the object literal, and starts at its '('.
    consume(JSTokenTypes.FUNCTION_KEYWORD);
    // A name is optional for function expressions; only declarations report its absence.
    if (builder.getTokenType() == JSTokenTypes.IDENTIFIER) builder.advanceLexer();
    else if (!expression) builder.error("name expected");
    // PARAMETER_LIST is built even when '(' is missing, and it is then empty.
    PsiBuilder.Marker parameters = builder.mark();
    if (expect(JSTokenTypes.LPAR, "( expected")) {
      if (builder.getTokenType() != JSTokenTypes.RPAR) {
        do {
          PsiBuilder.Marker parameter = builder.mark();
          expect(JSTokenTypes.IDENTIFIER, "name expected");
          parameter.done(JSElementTypes.FORMAL_PARAMETER);
        }
        while (consume(JSTokenTypes.COMMA));
      }
      expect(JSTokenTypes.RPAR, ") expected");
    }
    parameters.done(JSElementTypes.PARAMETER_LIST);
    // The depth rises only around the body, so parameters do not count as locals; each nested
    // function adds one more level.
    myFunctionDepth++;
    parseBlock();
    myFunctionDepth--;
    done(function, expression ? JSElementTypes.FUNCTION_EXPRESSION : JSElementTypes.FUNCTION_DECLARATION);
  }

  // expressions

  private boolean parseExpression(boolean noIn) {
    // Returns false only when not even one assignment parses. A lone operand gets no extra node: a
    // stays a reference, while a, b is wrapped in COMMA_EXPRESSION.
    PsiBuilder.Marker expression = builder.mark();
    if (!parseAssignment(noIn)) {
      expression.drop();
      return false;
    }
    if (builder.getTokenType() != JSTokenTypes.COMMA) {
      expression.drop();
      return true;
    }
    while (consume(JSTokenTypes.COMMA)) {
      if (!parseAssignment(noIn)) builder.error("expression expected");
    }
    done(expression, JSElementTypes.COMMA_EXPRESSION);
    return true;
  }

  /**
   * Right-associative through recursion: in a = b = c, b = c is parsed as the right side of a =.
   */
  private boolean parseAssignment(boolean noIn) {
    PsiBuilder.Marker expression = builder.mark();
    // With generators on, yield is an expression whose operand is optional: it ends at the
    // statement end, at ')' or at ',', as in f(yield).
    if (builder.getTokenType() == JSTokenTypes.YIELD_KEYWORD && myOptions.hasFeature(JSLanguageFeature.GENERATORS)) {
      // a generator's yield as a value: var received = yield 1;
      builder.advanceLexer();
      if (!atStatementEnd() && builder.getTokenType() != JSTokenTypes.RPAR && builder.getTokenType() != JSTokenTypes.COMMA) parseAssignment(noIn);
      done(expression, JSElementTypes.YIELD_EXPRESSION);
      return true;
    }
    // This marker wraps the left side so it can become a DEFINITION_EXPRESSION once an assignment
    // operator follows.
    PsiBuilder.Marker left = builder.mark();
    if (!parseConditional(noIn)) {
      left.drop();
      expression.drop();
      return false;
    }
    // Without an assignment operator, the conditional stands alone, and both markers are dropped.
    if (!JSTokenTypes.ASSIGNMENT_OPERATIONS.contains(builder.getTokenType())) {
      left.drop();
      expression.drop();
      return true;
    }
    // what any assignment writes to: a name or an element (a[i] = ..., total += ...)
    if (myLastDone == JSElementTypes.REFERENCE_EXPRESSION || myLastDone == JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION) {
      // myLastDone holds the outermost node the left side closed. a.b = 1 ends on
      // REFERENCE_EXPRESSION and gets the wrapper; f() = 1 ends on CALL_EXPRESSION and gets none.
      left.done(JSElementTypes.DEFINITION_EXPRESSION);
    }
    else {
      left.drop();
    }
    // Skips the operator, whether =, += or another, and parses the right side recursively.
    builder.advanceLexer();
    if (!parseAssignment(noIn)) builder.error("expression expected");
    done(expression, JSElementTypes.ASSIGNMENT_EXPRESSION);
    return true;
  }

  private boolean parseConditional(boolean noIn) {
    PsiBuilder.Marker expression = builder.mark();
    if (!parseBinary(0, noIn)) {
      expression.drop();
      return false;
    }
    if (!consume(JSTokenTypes.QUEST)) {
      expression.drop();
      return true;
    }
    // The middle branch uses noIn false, so in is allowed between ? and : even in a for head; the
    // else branch keeps the caller's noIn.
    if (!parseAssignment(false)) builder.error("expression expected");
    expect(JSTokenTypes.COLON, ": expected");
    if (!parseAssignment(noIn)) builder.error("expression expected");
    done(expression, JSElementTypes.CONDITIONAL_EXPRESSION);
    return true;
  }

  /**
   * Left-associative: after each operator, the finished BINARY_EXPRESSION is preceded by a new
   * marker that the next operator closes, so a - b - c nests as (a - b) - c.
   */
  private boolean parseBinary(int level, boolean noIn) {
    // Past the last level, the operands are unary expressions.
    if (level == BINARY_LEVELS.length) return parseUnary();
    PsiBuilder.Marker expression = builder.mark();
    if (!parseBinary(level + 1, noIn)) {
      expression.drop();
      return false;
    }
    // With noIn, the relational level stops before in and leaves it for the for-in head.
    while (BINARY_LEVELS[level].contains(builder.getTokenType()) && !(noIn && builder.getTokenType() == JSTokenTypes.IN_KEYWORD)) {
      builder.advanceLexer();
      if (!parseBinary(level + 1, noIn)) builder.error("expression expected");
      done(expression, JSElementTypes.BINARY_EXPRESSION);
      expression = expression.precede();
    }
    // The marker left over from the last precede, or the first one when no operator followed, is
    // dropped unused.
    expression.drop();
    return true;
  }

  private boolean parseUnary() {
    IElementType type = builder.getTokenType();
    // Prefix operators nest through recursion: !-x becomes a prefix node holding a prefix node
    // holding x.
    if (JSTokenTypes.UNARY_OPERATIONS.contains(type)) {
      PsiBuilder.Marker expression = builder.mark();
      builder.advanceLexer();
      if (!parseUnary()) builder.error("expression expected");
      done(expression, JSElementTypes.PREFIX_EXPRESSION);
      return true;
    }
    PsiBuilder.Marker expression = builder.mark();
    if (!parseMember(true)) {
      expression.drop();
      return false;
    }
    // A ++ or -- on the next line is not taken as a postfix of the operand before it.
    if ((builder.getTokenType() == JSTokenTypes.PLUSPLUS || builder.getTokenType() == JSTokenTypes.MINUSMINUS) && !newLineBefore()) {
      builder.advanceLexer();
      done(expression, JSElementTypes.POSTFIX_EXPRESSION);
    }
    else {
      expression.drop();
    }
    return true;
  }

  /** A primary or new expression with the property accesses and, when allowed, calls that follow it. */
  private boolean parseMember(boolean allowCall) {
    PsiBuilder.Marker expression = builder.mark();
    // The inner parseMember(false) leaves the first '(' to new. new Foo(1).bar() becomes a call of
    // bar on the NEW_EXPRESSION; without parentheses, new Foo has no argument list.
    if (builder.getTokenType() == JSTokenTypes.NEW_KEYWORD) {
      builder.advanceLexer();
      if (!parseMember(false)) builder.error("expression expected");
      if (builder.getTokenType() == JSTokenTypes.LPAR) parseArguments();
      done(expression, JSElementTypes.NEW_EXPRESSION);
      expression = expression.precede();
    }
    else if (!parsePrimary()) {
      expression.drop();
      return false;
    }
    while (true) {
      IElementType type = builder.getTokenType();
      if (type == JSTokenTypes.DOT) {
        builder.advanceLexer();
        // After a dot, keywords are remapped to identifiers, so a.default and a.new read as
        // property names.
        if (builder.getTokenType() == JSTokenTypes.IDENTIFIER || JSTokenTypes.KEYWORDS.contains(builder.getTokenType())) {
          builder.remapCurrentToken(JSTokenTypes.IDENTIFIER);
          builder.advanceLexer();
        }
        else {
          builder.error("name expected");
        }
        // Each suffix closes the current marker, and precede opens the next one around it, so
        // a.b[c](d) nests as a call of an index of a reference.
        done(expression, JSElementTypes.REFERENCE_EXPRESSION);
      }
      else if (type == JSTokenTypes.LBRACKET) {
        builder.advanceLexer();
        parseExpression(false);
        expect(JSTokenTypes.RBRACKET, "] expected");
        done(expression, JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION);
      }
      else if (type == JSTokenTypes.LPAR && allowCall) {
        parseArguments();
        done(expression, JSElementTypes.CALL_EXPRESSION);
      }
      else {
        break;
      }
      expression = expression.precede();
    }
    expression.drop();
    return true;
  }

  private void parseArguments() {
    PsiBuilder.Marker arguments = builder.mark();
    // Consumes the '(' it was called at. f() has an empty list, and each argument is an
    // assignment, so commas separate arguments.
    builder.advanceLexer();
    if (builder.getTokenType() != JSTokenTypes.RPAR) {
      do {
        if (!parseAssignment(false)) builder.error("expression expected");
      }
      while (consume(JSTokenTypes.COMMA));
    }
    expect(JSTokenTypes.RPAR, ") expected");
    arguments.done(JSElementTypes.ARGUMENT_LIST);
  }

  private boolean parsePrimary() {
    IElementType type = builder.getTokenType();
    if (type == JSTokenTypes.FUNCTION_KEYWORD) {
      parseFunction(true);
      return true;
    }
    PsiBuilder.Marker expression = builder.mark();
    if (type == JSTokenTypes.THIS_KEYWORD) {
      builder.advanceLexer();
      done(expression, JSElementTypes.THIS_EXPRESSION);
    }
    else if (type == JSTokenTypes.IDENTIFIER) {
      builder.advanceLexer();
      done(expression, JSElementTypes.REFERENCE_EXPRESSION);
    }
    else if (LITERALS.contains(type)) {
      builder.advanceLexer();
      done(expression, JSElementTypes.LITERAL_EXPRESSION);
    }
    else if (type == JSTokenTypes.LPAR) {
      builder.advanceLexer();
      if (!parseExpression(false)) builder.error("expression expected");
      expect(JSTokenTypes.RPAR, ") expected");
      done(expression, JSElementTypes.PARENTHESIZED_EXPRESSION);
    }
    else if (type == JSTokenTypes.LBRACKET) {
      builder.advanceLexer();
      // A lone comma parses no element, so [1,,2] has a hole and [1,] is accepted. A token that
      // starts no expression ends the loop and gets "] expected".
      while (!builder.eof() && builder.getTokenType() != JSTokenTypes.RBRACKET) {
        if (builder.getTokenType() != JSTokenTypes.COMMA && !parseAssignment(false)) break;
        if (builder.getTokenType() != JSTokenTypes.RBRACKET) expect(JSTokenTypes.COMMA, ", expected");
      }
      expect(JSTokenTypes.RBRACKET, "] expected");
      done(expression, JSElementTypes.ARRAY_LITERAL_EXPRESSION);
    }
    else if (type == JSTokenTypes.LBRACE) {
      builder.advanceLexer();
      while (!builder.eof() && builder.getTokenType() != JSTokenTypes.RBRACE) {
        PsiBuilder.Marker property = builder.mark();
        // get or set counts as an accessor only when '(' comes two tokens later: get x() {} is an
        // accessor, while get: 1 is a plain property named get.
        boolean accessor = myOptions.hasFeature(JSLanguageFeature.ACCESSORS) && builder.getTokenType() == JSTokenTypes.IDENTIFIER &&
                           ("get".equals(builder.getTokenText()) || "set".equals(builder.getTokenText())) && builder.lookAhead(2) == JSTokenTypes.LPAR;
        if (accessor) {
          builder.remapCurrentToken("get".equals(builder.getTokenText()) ? JSTokenTypes.GET_KEYWORD : JSTokenTypes.SET_KEYWORD);
          builder.advanceLexer();
        }
        IElementType name = builder.getTokenType();
        if (name == JSTokenTypes.IDENTIFIER || name == JSTokenTypes.STRING_LITERAL || name == JSTokenTypes.NUMERIC_LITERAL ||
            JSTokenTypes.KEYWORDS.contains(name)) {
          // Keyword names such as default: become identifiers.
          if (JSTokenTypes.KEYWORDS.contains(name)) builder.remapCurrentToken(JSTokenTypes.IDENTIFIER);
          builder.advanceLexer();
        }
        else {
          builder.error("property name expected");
        }
        // The accessor's function starts at its parameters, with no colon before it.
        if (accessor) parseFunction(true);
        else {
          expect(JSTokenTypes.COLON, ": expected");
          if (!parseAssignment(false)) builder.error("expression expected");
        }
        property.done(JSElementTypes.PROPERTY);
        // A property followed by neither ',' nor '}' reports the missing comma and ends the
        // literal.
        if (builder.getTokenType() != JSTokenTypes.RBRACE && !expect(JSTokenTypes.COMMA, ", expected")) break;
      }
      expect(JSTokenTypes.RBRACE, "} expected");
      done(expression, JSElementTypes.OBJECT_LITERAL_EXPRESSION);
    }
    else {
      expression.drop();
      return false;
    }
    return true;
  }

  // tokens

  private void done(PsiBuilder.Marker marker, IElementType type) {
    // Every expression node closed here updates myLastDone, which parseAssignment reads to detect
    // assignment targets.
    marker.done(type);
    myLastDone = type;
  }

  private boolean consume(IElementType type) {
    if (builder.getTokenType() != type) return false;
    builder.advanceLexer();
    return true;
  }

  private boolean expect(IElementType type, String message) {
    if (consume(type)) return true;
    // The error is placed at the current token, which is left unconsumed for the caller.
    builder.error(message);
    return false;
  }

  private boolean atStatementEnd() {
    IElementType type = builder.getTokenType();
    // A null token type means the end of the file.
    return type == null || type == JSTokenTypes.SEMICOLON || type == JSTokenTypes.RBRACE || newLineBefore();
  }

  /** Ends a statement: a semicolon, or none where a line ends, before '}' or at the end. */
  private void semicolon() {
    if (consume(JSTokenTypes.SEMICOLON)) return;
    // Without ';' an error is reported only when the next token is on the same line and is not '}'
    // or the end: a = 1 b is reported, but a = 1 with b on the next line is not.
    if (!atStatementEnd()) builder.error("; expected");
  }

  private boolean newLineBefore() {
    // Makes the builder settle on the current significant token before the raw lookups below.
    builder.getTokenType();
    CharSequence text = builder.getOriginalText();
    // Walks backward over the whitespace and comment tokens right before the current token,
    // stopping at the first other token. A '\n' anywhere in them, even inside a block comment,
    // counts as a line break.
    for (int i = -1; builder.rawLookup(i) != null && (builder.rawLookup(i) == JSTokenTypes.WHITE_SPACE || JSTokenTypes.COMMENTS.contains(builder.rawLookup(i))); i--) {
      // The offsets from raw token i's start up to the next raw token's start span exactly the
      // text of token i.
      for (int offset = builder.rawTokenTypeStart(i); offset < builder.rawTokenTypeStart(i + 1); offset++) {
        if (text.charAt(offset) == '\n') return true;
      }
    }
    return false;
  }
}
