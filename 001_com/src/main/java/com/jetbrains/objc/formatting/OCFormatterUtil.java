/*
 * Answers the formatter's questions about nodes and element types through stateless static
 * predicates over fixed type sets. It also provides processBraced, which finds the construct that
 * owns a brace or block and calls the matching method of a LeftBracesProcessor. A caller
 * subclasses LeftBracesProcessor to return its own value for each construct. The statement methods
 * fall back to processGeneral, so a subclass overrides only the kinds it treats differently. Some
 * predicates, such as isInsideDirective and isInsideAnyBraces, walk up from a node or back through
 * its siblings.
 */
package com.jetbrains.objc.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;

import org.jetbrains.annotations.Nullable;

/**
 * What the formatter asks of a node or an element type: braces, blocks, statements, directives,
 * class members, and which brace-placement option governs a brace.
 */
class OCFormatterUtil {
  /**
   * processBraced uses this set, through isControlStatementOrSection, to let these statements
   * reach their own method while other statements get processGeneral.
   */
  private static final TokenSet CONTROL_STATEMENTS = TokenSet.create(
    OCElementTypes.IF_STATEMENT, OCElementTypes.FOR_STATEMENT, OCElementTypes.FOREACH_STATEMENT, OCElementTypes.WHILE_STATEMENT,
    OCElementTypes.DO_WHILE_STATEMENT, OCElementTypes.SWITCH_STATEMENT, OCElementTypes.TRY_STATEMENT,
    OCElementTypes.SYNCHRONIZED_STATEMENT, OCElementTypes.AUTO_RELEASE_POOL_STATEMENT);
  /**
   * The catch and finally sections, which carry blocks too; they are checked alongside
   * CONTROL_STATEMENTS.
   */
  private static final TokenSet CONTROL_SECTIONS = TokenSet.create(OCElementTypes.CATCH_SECTION, OCElementTypes.FINALLY_SECTION);
  private static final TokenSet LOOP_STATEMENTS = TokenSet.create(
    OCElementTypes.FOR_STATEMENT, OCElementTypes.FOREACH_STATEMENT, OCElementTypes.WHILE_STATEMENT, OCElementTypes.DO_WHILE_STATEMENT);
  /**
   * Everything isDeclarationOrDefinition accepts: plain and function declarations, methods,
   * properties, class-like constructs, and C++ using and namespace-alias declarations.
   */
  private static final TokenSet DECLARATIONS_OR_DEFINITIONS = TokenSet.create(
    OCElementTypes.DECLARATION, OCElementTypes.FUNCTION_PREDEFINITION, OCElementTypes.FUNCTION_DEFINITION,
    OCElementTypes.FUNCTION_KR_DEFINITION, OCElementTypes.METHOD, OCElementTypes.PROPERTY, OCElementTypes.SYNTHESIZED_PROPERTIES_LIST,
    OCElementTypes.INTERFACE, OCElementTypes.IMPLEMENTATION, OCElementTypes.PROTOCOL, OCElementTypes.CLASS_PREDEF_LIST,
    OCElementTypes.COMPATIBILITY_ALIAS, OCElementTypes.CPP_USING_STATEMENT, OCElementTypes.CPP_NAMESPACE_ALIAS);
  /**
   * Both isClassMember and isClassHeader read this set, so adding a type here moves it out of the
   * header and into the members.
   */
  private static final TokenSet CLASS_MEMBERS = TokenSet.create(
    OCElementTypes.DECLARATION, OCElementTypes.METHOD, OCElementTypes.PROPERTY, OCElementTypes.SYNTHESIZED_PROPERTIES_LIST,
    OCElementTypes.FUNCTION_DEFINITION, OCElementTypes.FUNCTION_PREDEFINITION);

  /** Which kind of construct a brace belongs to; the statement kinds fall back to the general one. */
  abstract static class LeftBracesProcessor<T> {
    /**
     * The four kinds without a default: every subclass must give a value for namespaces, classes
     * and structures, methods, and functions or blocks.
     */
    public abstract T processNamespace();
    public abstract T processInterfaceOrStructure();
    public abstract T processMethod();
    public abstract T processFunctionOrBlock();
    /**
     * Returns null unless overridden, so any construct with no specific choice yields null, and so
     * does each statement kind a subclass leaves alone.
     */
    public T processGeneral() { return null; }
    public T processIfStatement() { return processGeneral(); }
    public T processForOrForEachStatement() { return processGeneral(); }
    public T processWhileStatement() { return processGeneral(); }
    public T processDoWhileStatement() { return processGeneral(); }
    public T processSwitchStatement() { return processGeneral(); }
    public T processTryStatement() { return processGeneral(); }
    public T processCatchStatement() { return processGeneral(); }
    public T processFinallyStatement() { return processGeneral(); }
    public T processSynchronizedStatement() { return processGeneral(); }
    public T processAutoreleasePoolStatement() { return processGeneral(); }
  }

  /**
   * Dispatches the braces of a construct to the processor. With {@code isBrace} the type is that of
   * the node after the gap (a '{' of the parent, or a block statement child of it); without, it is
   * the type of a node whose own braces are meant. Null when no braces are concerned.
   */
  @Nullable
  static <T> T processBraced(@Nullable ASTNode parent, IElementType type, boolean isBrace, LeftBracesProcessor<T> processor) {
    // parentType stays null when there is no parent; in the block case a null owner gets
    // processGeneral.
    IElementType parentType = OCElementUtil.getElementType(parent);
    IElementType owner;
    if (isBlock(type)) {
      owner = parentType;
      // A block whose parent is the file, another block, or a non-control statement gets the
      // general value. && binds tighter than ||, so the statement test is one alternative. For
      // example, a block under an IF_STATEMENT passes, because IF_STATEMENT is a control
      // statement, and goes on to processIfStatement.
      if (owner == null || owner == OCTokenTypes.OC_FILE || isBlock(owner) || OCElementTypes.STATEMENTS.contains(owner) && !isControlStatementOrSection(owner)) {
        return processor.processGeneral();
      }
    }
    else if (isBrace) {
      // a '{' of the parent, or an instance variables list that opens with one
      if (!isLBrace(type) && type != OCElementTypes.INSTANCE_VARIABLES_LIST) return null;
      // For an instance variables list the list itself is the owner, which sends it to
      // processInterfaceOrStructure below; for a '{' the owner is the parent.
      owner = isLBrace(type) ? parentType : type;
    }
    else {
      // Without isBrace, the node's own type is the owner; for example, a CPP_NAMESPACE gives
      // processNamespace.
      owner = type;
    }
    if (isNamespace(owner)) return processor.processNamespace();
    if (isVariablesListOrStructure(owner) || OCElementTypes.CLASSES.contains(owner)) return processor.processInterfaceOrStructure();
    // Namespace and class-like owners are answered in every mode. Past this point only blocks
    // continue, so a '{' whose parent is neither kind yields null.
    if (!isBlock(type)) return null;
    if (owner == OCElementTypes.METHOD) return processor.processMethod();
    // Function definitions, K&R-style definitions, block expressions and C++ lambdas share one
    // choice.
    if (owner == OCElementTypes.FUNCTION_DEFINITION || owner == OCElementTypes.FUNCTION_KR_DEFINITION ||
        owner == OCElementTypes.BLOCK_EXPRESSION || owner == OCElementTypes.CPP_LAMBDA_EXPRESSION) {
      return processor.processFunctionOrBlock();
    }
    if (owner == OCElementTypes.IF_STATEMENT) return processor.processIfStatement();
    if (isForOrForEachStatement(owner)) return processor.processForOrForEachStatement();
    if (owner == OCElementTypes.WHILE_STATEMENT) return processor.processWhileStatement();
    if (owner == OCElementTypes.DO_WHILE_STATEMENT) return processor.processDoWhileStatement();
    if (owner == OCElementTypes.SWITCH_STATEMENT) return processor.processSwitchStatement();
    if (owner == OCElementTypes.TRY_STATEMENT) return processor.processTryStatement();
    if (owner == OCElementTypes.CATCH_SECTION) return processor.processCatchStatement();
    if (owner == OCElementTypes.FINALLY_SECTION) return processor.processFinallyStatement();
    if (owner == OCElementTypes.SYNCHRONIZED_STATEMENT) return processor.processSynchronizedStatement();
    if (owner == OCElementTypes.AUTO_RELEASE_POOL_STATEMENT) return processor.processAutoreleasePoolStatement();
    // An owner with none of the cases above gets the general value; such an owner passed the first
    // check because it is not a statement.
    return processor.processGeneral();
  }

  static boolean isLBrace(IElementType type) {
    return type == OCTokenTypes.LBRACE;
  }

  static boolean isRBrace(IElementType type) {
    return type == OCTokenTypes.RBRACE;
  }

  static boolean isAnyLBrace(IElementType type) {
    return type == OCTokenTypes.LBRACE || type == OCTokenTypes.LPAR || type == OCTokenTypes.LBRACKET;
  }

  static boolean isAnyRBrace(IElementType type) {
    return type == OCTokenTypes.RBRACE || type == OCTokenTypes.RPAR || type == OCTokenTypes.RBRACKET;
  }

  static boolean isBlock(IElementType type) {
    return type == OCElementTypes.BLOCK_STATEMENT;
  }

  static boolean isNamespace(IElementType type) {
    return type == OCElementTypes.CPP_NAMESPACE || type == OCElementTypes.CPP_EXTERN_BLOCK;
  }

  static boolean isStructure(IElementType type) {
    return OCElementTypes.STRUCTURE_TYPES.contains(type);
  }

  static boolean isStructureOrNamespace(IElementType type) {
    return isStructure(type) || isNamespace(type);
  }

  static boolean isVariablesListOrStructure(IElementType type) {
    return type == OCElementTypes.INSTANCE_VARIABLES_LIST || isStructure(type);
  }

  static boolean isControlStatement(IElementType type) {
    return CONTROL_STATEMENTS.contains(type);
  }

  static boolean isControlSection(IElementType type) {
    return CONTROL_SECTIONS.contains(type);
  }

  static boolean isControlStatementOrSection(IElementType type) {
    return isControlStatement(type) || isControlSection(type);
  }

  static boolean isLoopStatement(IElementType type) {
    return LOOP_STATEMENTS.contains(type);
  }

  static boolean isForOrForEachStatement(IElementType type) {
    return type == OCElementTypes.FOR_STATEMENT || type == OCElementTypes.FOREACH_STATEMENT;
  }

  static boolean isDeclarationOrDefinition(IElementType type) {
    return DECLARATIONS_OR_DEFINITIONS.contains(type);
  }

  static boolean isProtocolListOrReference(IElementType type) {
    return type == OCElementTypes.PROTOCOL_LIST || type == OCElementTypes.PROTOCOL_EXPRESSION;
  }

  /** The header of a class: everything before its first member or '@end', the instance variables included. */
  static boolean isClassHeader(ASTNode node) {
    IElementType type = node.getElementType();
    return !CLASS_MEMBERS.contains(type) && type != OCTokenTypes.END_KEYWORD &&
           !OCTokenTypes.COMMENTS.contains(type) && !isDirective(node);
  }

  static boolean isClassMember(ASTNode node) {
    return CLASS_MEMBERS.contains(node.getElementType());
  }

  static boolean isDirective(@Nullable ASTNode node) {
    IElementType type = OCElementUtil.getElementType(node);
    return type == OCElementTypes.DIRECTIVE || type == OCElementTypes.IMPORT_DIRECTIVE || type == OCElementTypes.MACRO_DEFINITION ||
           type == OCElementTypes.MACRO_UNDEFINITION || type == OCElementTypes.CPP_PRAGMA || OCTokenTypes.DIRECTIVES.contains(type);
  }

  static boolean isInsideDirective(@Nullable ASTNode node) {
    // The walk starts at the node itself, so a directive node counts as inside. A null node, or a
    // walk that reaches the root without finding a directive, gives false.
    for (ASTNode each = node; each != null; each = each.getTreeParent()) {
      if (isDirective(each)) return true;
    }
    return false;
  }

  static boolean isKeyword(@Nullable ASTNode node) {
    IElementType type = OCElementUtil.getElementType(node);
    return OCTokenTypes.KEYWORDS.contains(type) || OCTokenTypes.CPP_KEYWORDS.contains(type);
  }

  static boolean isVisibilityKeyword(@Nullable ASTNode node) {
    // Accepts both the Objective-C ivar visibility keywords and the C++ ones; a C++ access
    // specifier lexed as an identifier is handled by isAccessSpecifier.
    IElementType type = OCElementUtil.getElementType(node);
    return OCTokenTypes.IVAR_VISIBILITY_KEYWORDS.contains(type) || OCTokenTypes.CPP_VISIBILITY_KEYWORDS.contains(type);
  }

  /** A C++ access specifier's name in a class: "public", "protected" or "private", lexed as an identifier, before its colon. */
  static boolean isAccessSpecifier(@Nullable ASTNode node) {
    // The identifier's text is mapped back to a token type so that it can be compared with the C++
    // visibility keywords. The parent must be a structure type, so the same word elsewhere does
    // not count.
    return OCElementUtil.getElementType(node) == OCTokenTypes.IDENTIFIER && isStructure(node.getTreeParent().getElementType()) &&
           OCTokenTypes.CPP_VISIBILITY_KEYWORDS.contains(OCTokenTypes.TokenHelper.getToken(node.getText()));
  }

  /**
   * Inside the braces of its parent: after an opening brace among its earlier siblings that no
   * closing one follows (the "else" of an if in a function body is not).
   */
  static boolean isInsideAnyBraces(ASTNode node) {
    // Only earlier siblings are scanned. With '{', 'x', '}', 'y': 'x' meets '{' first and is
    // inside, while 'y' meets '}' first and is not.
    for (ASTNode prev = node.getTreePrev(); prev != null; prev = prev.getTreePrev()) {
      if (isRBrace(prev.getElementType())) return false;
      if (isLBrace(prev.getElementType())) return true;
    }
    return false;
  }

  /** The value after the colon of a message argument. */
  static boolean isMessageArgumentValue(ASTNode node) {
    // Requiring a previous sibling excludes the argument's first child; the colon, identifier and
    // comment filters then leave the value.
    return OCElementUtil.getElementType(node.getTreeParent()) == OCElementTypes.MESSAGE_ARGUMENT && node.getTreePrev() != null &&
           !OCTokenTypes.COMMENTS.contains(node.getElementType()) && node.getElementType() != OCTokenTypes.COLON &&
           node.getElementType() != OCTokenTypes.IDENTIFIER;
  }

  static boolean isNotEmptyAndOneOf(ASTNode node, PsiElement... candidates) {
    // A zero-length node never matches, whatever the candidates.
    return node.getTextLength() > 0 && OCElementUtil.isOneOf(node, candidates);
  }
}
