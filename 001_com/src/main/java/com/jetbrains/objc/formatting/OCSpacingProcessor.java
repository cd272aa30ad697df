/*
 * Decides the Spacing between two adjacent child blocks of an Objective-C/C++ formatting node from
 * the common and language-specific code style settings. The constructor captures both child nodes,
 * their element types and the leaves that meet at the gap. getResult then runs calcWrapping,
 * calcBlankLines and calcSpaces in that order. Each one walks an ordered chain of cases and, at
 * the first match, writes shared fields (hasSpace, minLineFeeds, keepBlankLines, keepLineBreaks,
 * isDependent, dependentRange). calcKeepLines fills any blank-line limit still unset, and the
 * fields are turned into a plain or dependent line-feed Spacing. Because later steps can overwrite
 * what earlier ones set, the order of both the steps and the cases decides the result.
 */
package com.jetbrains.objc.formatting;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.impl.source.tree.ForeignLeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.cidr.settings.OCCodeStyleSettings;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCPunctuatorElementType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCIfStatement;
import com.jetbrains.objc.psi.OCLoopStatement;
import com.jetbrains.objc.psi.OCStatement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.objc.lang.OCElementTypes.*;
import static com.jetbrains.objc.lang.OCTokenTypes.*;

/**
 * Each instance serves one pair of blocks under thisNode. The calc methods mutate its fields, so
 * one getResult call per instance is expected.
 */
class OCSpacingProcessor extends OCFormatProcessor {
  /**
   * Member kinds inside a class body whose adjacency selects the method, property or synthesize
   * blank-line settings in calcBlankLines.
   */
  private static final TokenSet GROUPED_DECLARATIONS_SET = TokenSet.create(DECLARATION, FUNCTION_PREDEFINITION, METHOD, PROPERTY,
                                                                           SYNTHESIZED_PROPERTIES_LIST);

  private final ASTNode node1;
  private final ASTNode node2;
  private final IElementType type1;
  private final IElementType type2;
  /**
   * The boundary leaves are the tokens that actually touch at the gap. The foreign-leaf rule and
   * the adjacent-bracket rule look at these rather than at the whole children.
   */
  private final ASTNode lastLeafNode1;
  private final ASTNode firstLeafNode2;
  private final IElementType lastLeafType1;
  private final IElementType firstLeafType2;

  /**
   * When true, getResult emits a dependent line-feed spacing over dependentRange, or over
   * thisNode's range if no range was set, instead of a fixed minimum of line feeds.
   */
  private boolean isDependent;
  private TextRange dependentRange;
  /**
   * Tri-state: null leaves 0 to 1 spaces, true forces exactly one space and false forces none; see
   * the mapping in getResult.
   */
  private Boolean hasSpace;
  private int minLineFeeds;
  /**
   * Null until a rule or calcKeepLines sets it. Any value set earlier, such as the -1 from
   * wrapBrace, stops calcKeepLines from choosing one.
   */
  private Integer keepBlankLines;
  /**
   * Starts from KEEP_LINE_BREAKS; noWrap and wrapBrace clear it so existing breaks are not
   * preserved.
   */
  private boolean keepLineBreaks;

  OCSpacingProcessor(CommonCodeStyleSettings settings, OCCodeStyleSettings ocSettings, ASTNode thisNode, Block child1, Block child2) {
    super(settings, ocSettings, thisNode);
    // Both children are cast to ASTBlock; a block of any other kind fails here with a
    // ClassCastException.
    node1 = ((ASTBlock)child1).getNode();
    node2 = ((ASTBlock)child2).getNode();
    type1 = node1.getElementType();
    type2 = node2.getElementType();
    lastLeafNode1 = TreeUtil.findLastLeaf(node1);
    firstLeafNode2 = TreeUtil.findFirstLeaf(node2);
    lastLeafType1 = OCElementUtil.getElementType(lastLeafNode1);
    firstLeafType2 = OCElementUtil.getElementType(firstLeafNode2);
    keepLineBreaks = settings.KEEP_LINE_BREAKS;
  }

  @Nullable
  public Spacing getResult() {
    if (OCTokenTypes.COMMENTS.contains(type1) || OCTokenTypes.COMMENTS.contains(type2)) {
      return null; // do not affect comments formatting
    }

    if (TreeUtil.findParent(node1, OCElementTypes.MACRO_DEFINITION) != null) {
      return null; // do not affect macro definition formatting
    }

    // The non-short-circuit | makes all three steps run, so line-feed and space decisions combine.
    // For example, before a semicolon calcWrapping forces no space and no break, calcBlankLines
    // skips, and calcSpaces may still change hasSpace inside a for header.
    boolean formatted = calcWrapping() | calcBlankLines() | calcSpaces();
    if (!formatted) {
      return null;
    }

    calcKeepLines();

    // null gives min 0 and max 1 (keep one space or none as typed), true gives 1 and 1, and false
    // gives 0 and 0.
    int minSpaces  = hasSpace == null ? 0 : hasSpace ? 1 : 0;
    int maxSpaces  = hasSpace == null ? 1 : hasSpace ? 1 : 0;
    int keepLines = keepBlankLines == null ? -1 : keepBlankLines;

    if (isDependent) {
      // Without an explicit range the whole parent node is used, so a line feed appears only if
      // that node spans several lines.
      if (dependentRange == null) dependentRange = thisNode.getTextRange();
      return Spacing.createDependentLFSpacing(minSpaces, maxSpaces, dependentRange, keepLineBreaks, keepLines);
    }
    else {
      return Spacing.createSpacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepLines);
    }
  }

  /**
   * Returns true when it set line-feed fields. Checks run in order and the first match returns, so
   * a more specific case must stay above a general one.
   */
  private boolean calcWrapping() {
    // A directive gets its own line next to ordinary code, but not between parts of the directive
    // itself.
    if ((isDirective(node1) || isDirective(node2)) && !isInsideDirective(thisNode)) {
      return wrap();
    }

    // No line feed is forced and existing breaks are dropped. noWrap(false) leaves hasSpace for
    // calcSpaces to decide.
    if (lastLeafNode1 instanceof ForeignLeafPsiElement || firstLeafNode2 instanceof ForeignLeafPsiElement) {
      return noWrap(false);
    }

    // A terminating semicolon or empty statement sticks to what precedes it, with no space and no
    // break.
    if (type2 == OCTokenTypes.SEMICOLON || type2 == OCElementTypes.EMPTY_STATEMENT) {
      return spaces(false) && noWrap(false);
    }

    // The processor picks a brace-placement option for the construct that owns the left brace. A
    // null result means no handler applied and the checks below continue; a false from wrapBrace
    // ends calcWrapping with nothing set.
    Boolean result = processBraced(thisNode, type2, true, new OCFormatterUtil.LeftBracesProcessor<Boolean>() {
      @Override
      public Boolean processNamespace() {
        return doProcess(ocSettings.NAMESPACE_BRACE_PLACEMENT);
      }

      @Override
      public Boolean processInterfaceOrStructure() {
        return doProcess(settings.CLASS_BRACE_STYLE);
      }

      @Override
      public Boolean processMethod() {
        return doProcess(ocSettings.METHOD_BRACE_PLACEMENT);
      }

      @Override
      public Boolean processFunctionOrBlock() {
        return doProcess(ocSettings.FUNCTION_BRACE_PLACEMENT);
      }

      @Override
      public Boolean processGeneral() {
        return doProcess(settings.BRACE_STYLE);
      }

      // node2 is the brace, so for a dependent placement the range runs from the start of thisNode
      // up to the brace.
      private boolean doProcess(int bracesPlacement) {
        return wrapBrace(bracesPlacement , node2);
      }
    });
    if (result != null) return result;

    // After an opening brace, before a closing brace and before @end, a line break is forced.
    // Compound initializers are left to calcSpaces, which can make the break dependent.
    if ((isWithinBraces() && thisType != OCElementTypes.COMPOUND_INITIALIZER) ||
        type2 == OCTokenTypes.END_KEYWORD) {
      return wrap();
    }

    if (OCTokenTypes.IVAR_VISIBILITY_KEYWORDS.contains(type2)) {
      return wrap();
    }

    // A C++ access specifier ("public:") has a line of its own.
    if (OCFormatterUtil.isAccessSpecifier(node2) || type1 == COLON && OCFormatterUtil.isAccessSpecifier(FormatterUtil.getPreviousNonWhitespaceSibling(node1))) {
      return wrap();
    }

    if (type1 == OCElementTypes.PROPERTY || type2 == OCElementTypes.PROPERTY) {
      return wrap();
    }
    
    if (type1 == OCElementTypes.SYNTHESIZED_PROPERTIES_LIST || type2 == OCElementTypes.SYNTHESIZED_PROPERTIES_LIST) {
      return wrap();
    }
    
    // Inside a property or synthesize list nothing wraps; one space is kept between parts, but the
    // space option is not forced before the semicolon.
    if (thisType == OCElementTypes.PROPERTY || thisType == OCElementTypes.SYNTHESIZED_PROPERTIES_LIST) {
      return noWrap(type2 != OCTokenTypes.SEMICOLON);
    }

    // Every path in this branch returns, so pairs inside control statements never reach the
    // generic statement rule below. It returns false when no case matched.
    if (isControlStatement(thisType)) {
      if (thisType == IF_STATEMENT) {
        if (type2 == ELSE_KEYWORD && settings.ELSE_ON_NEW_LINE) {
          return wrap();
        }

        OCIfStatement psi = (OCIfStatement)thisNode.getPsi(OCIfStatement.class);
        if (psi != null) {
          OCStatement then = psi.getThenBranch();
          OCStatement el = psi.getElseBranch();

          // A then or else branch followed by something such as the else keyword: wrapStatement
          // measures the break after the branch against node1.
          if (OCElementUtil.isOneOf(node1, then, el)) return wrapStatement(node1);
          // The branch is placed after its condition or else keyword. A block stays on the same
          // line; any other statement goes to the next line unless kept on one line.
          if (isNotEmptyAndOneOf(node2, then, el)) {
            // do not wrap special 'else if' blocks if needed
            if (type2 == IF_STATEMENT && settings.SPECIAL_ELSE_IF_TREATMENT) {
              return noWrap();
            }
            else {
              return wrapStatement(node2);
            }
          }
        }
      }

      if (isLoopStatement(thisType)) {
        if (thisType == DO_WHILE_STATEMENT && type2 == WHILE_KEYWORD && settings.WHILE_ON_NEW_LINE) {
          return wrap();
        }

        OCLoopStatement psi = (OCLoopStatement)thisNode.getPsi(OCLoopStatement.class);
        if (psi != null) {
          OCStatement body = psi.getBody();
          // Same handling as the if branches: a block body stays on the line, a single statement
          // moves or becomes dependent.
          if (OCElementUtil.isOneOf(node1, body)) return wrapStatement(node1);
          if (isNotEmptyAndOneOf(node2, body)) return wrapStatement(node2);
        }
      }

      if (thisType == TRY_STATEMENT) {
        if (type2 == CATCH_SECTION && settings.CATCH_ON_NEW_LINE) {
          return wrap();
        }
        if (type2 == FINALLY_SECTION && settings.FINALLY_ON_NEW_LINE) {
          return wrap();
        }
      }

      return false;
    }

    // Two consecutive statements or declarations each get a line of their own.
    if ((OCElementTypes.STATEMENTS.contains(type1) || isDeclarationOrDefinition(type1)) &&
        (OCElementTypes.STATEMENTS.contains(type2) || isDeclarationOrDefinition(type2))) {
      return wrap();
    }

    return false;
  }

  /**
   * Returns true when it set blank lines or a dependent break. The first matching case wins, so
   * import and class rules take priority over member rules.
   */
  private boolean calcBlankLines() {
    if (type2 == OCTokenTypes.SEMICOLON) {
      return false;
    }

    // Requiring different types means consecutive imports get no rule here. An import followed by
    // a declaration uses the after-imports count, and the reverse order uses the before-imports
    // count.
    if ((type1 == OCElementTypes.IMPORT_DIRECTIVE || type2 == OCElementTypes.IMPORT_DIRECTIVE) && type1 != type2) {
      int lines = type1 == OCElementTypes.IMPORT_DIRECTIVE ? settings.BLANK_LINES_AFTER_IMPORTS : settings.BLANK_LINES_BEFORE_IMPORTS;
      return blankLines(lines);
    }

    if (OCElementTypes.CLASSES.contains(type1) || OCElementTypes.CLASSES.contains(type2)) {
      return blankLines(settings.BLANK_LINES_AROUND_CLASS);
    }

    if (type1 == CPP_NAMESPACE || type2 == CPP_NAMESPACE) {
      return blankLines(ocSettings.BLANK_LINES_AROUND_NAMESPACE);
    }

    // Pairs directly inside a class body. The first member after the header gets the after-header
    // count.
    if (OCElementTypes.CLASSES.contains(thisType)) {
      if (isClassHeader(node1) && !isClassHeader(node2)) {
        return blankLines(settings.BLANK_LINES_AFTER_CLASS_HEADER);
      }
      if (GROUPED_DECLARATIONS_SET.contains(type1) && GROUPED_DECLARATIONS_SET.contains(type2)) {
        // A method beside any grouped member uses the method count, checked before properties. The
        // count differs between an implementation and other class kinds.
        if (type1 == METHOD || type2 == METHOD) {
          int lines = thisType == IMPLEMENTATION ? settings.BLANK_LINES_AROUND_METHOD : settings.BLANK_LINES_AROUND_METHOD_IN_INTERFACE;
          return blankLines(lines);
        } else if (type1 == PROPERTY || type2 == PROPERTY) {
          return blankLines(ocSettings.BLANK_LINES_AROUND_PROPERTIES_IN_INTERFACE);
        }
        else if (type1 == SYNTHESIZED_PROPERTIES_LIST || type2 == SYNTHESIZED_PROPERTIES_LIST) {
          return blankLines(ocSettings.BLANK_LINES_AROUND_PROPERTIES_IN_DECLARATION);
        }
      }
    }

    // Extern blocks stop here, so none of the declaration rules below apply to their direct
    // children.
    if (thisType == CPP_EXTERN_BLOCK) {
      return false;
    }

    // Function predeclarations next to one another or next to a plain declaration or predefinition
    // are spaced like methods in an interface. Pairs inside a property are excluded.
    if (thisType != PROPERTY &&
        (OCElementUtil.isFunctionPredeclaration(node1) || OCElementUtil.isFunctionPredeclaration(node2))
        && (type1 == type2 || type1 == DECLARATION || type1 == FUNCTION_PREDEFINITION
            || type2 == DECLARATION || type2 == FUNCTION_PREDEFINITION)) {
      return blankLines(settings.BLANK_LINES_AROUND_METHOD_IN_INTERFACE);
    }

    // Function definitions next to one another or next to a declaration or predefinition use the
    // method count.
    if ((type1 == OCElementTypes.FUNCTION_DEFINITION || type2 == OCElementTypes.FUNCTION_DEFINITION)
      && (type1 == type2 || type1 == DECLARATION || type1 == FUNCTION_PREDEFINITION
          || type2 == DECLARATION || type2 == FUNCTION_PREDEFINITION)) {
    return blankLines(settings.BLANK_LINES_AROUND_METHOD);
  }

  if (thisType == INSTANCE_VARIABLES_LIST && type1 == DECLARATION && type2 == DECLARATION) {
      return blankLines(settings.BLANK_LINES_AROUND_FIELD);
    }

    // Adjacent variable declarations at file level or in a class body are spaced like fields.
    // Elsewhere they fall through.
    if (OCElementUtil.isVariableDeclaration(node1) && OCElementUtil.isVariableDeclaration(node2)) {
      if (thisType == OCTokenTypes.OC_FILE || OCElementTypes.CLASSES.contains(thisType)) {
        return blankLines(settings.BLANK_LINES_AROUND_FIELD);
      }
    }

    // Since a closing brace as node2 is excluded, this matches only the pair right after a method
    // or function body's opening brace. An empty body "{}" is therefore skipped.
    if (isWithinMethodOrFunctionBraces() && !isRBrace(type2)) {
      return blankLines(settings.BLANK_LINES_BEFORE_METHOD_BODY);
    }
    
    return false;
  }

  /**
   * Sets hasSpace at the first matching case and returns true. Because it runs last, its choice
   * overrides any hasSpace set during wrapping.
   */
  private boolean calcSpaces() {
    if ((thisType == BLOCK_EXPRESSION || thisType == DECLARATOR) && type1 == XOR) {
      return spaces(ocSettings.SPACE_AFTER_CUP_IN_BLOCKS);
    }

    // Applies only when the two touching tokens are the same kind of bracket, such as two opening
    // parentheses in a row.
    if (!ocSettings.SPACE_BETWEEN_ADJACENT_BRACKETS && (lastLeafType1 == firstLeafType2) &&
        (OCFormatterUtil.isAnyLBrace(lastLeafType1) || OCFormatterUtil.isAnyRBrace(lastLeafType1))) {
      return spaces(false); // for instance, []
    }

    if (thisType == CALL_EXPRESSION && type2 == ARGUMENT_LIST) {
      return spaces(settings.SPACE_BEFORE_METHOD_CALL_PARENTHESES);
    }
    
    // Covers a function name before its parameters, a parenthesised declarator followed by
    // parameters, and block literals.
    if ((OCElementUtil.isFunctionDeclaratorOrPredeclarator(thisNode) && type1 == IDENTIFIER ||
        (thisType == DECLARATOR && type1 == RPAR) ||
        thisType == BLOCK_EXPRESSION) && type2 == PARAMETER_LIST) {
      return spaces(settings.SPACE_BEFORE_METHOD_PARENTHESES);
    }

    if (type2 == LPAR) {
      if (type1 == IF_KEYWORD) return spaces(settings.SPACE_BEFORE_IF_PARENTHESES);
      if (type1 == FOR_KEYWORD) return spaces(settings.SPACE_BEFORE_FOR_PARENTHESES);
      if (type1 == WHILE_KEYWORD) return spaces(settings.SPACE_BEFORE_WHILE_PARENTHESES);
      if (type1 == SWITCH_KEYWORD) return spaces(settings.SPACE_BEFORE_SWITCH_PARENTHESES);
      if (type1 == SYNCHRONIZED_KEYWORD) return spaces(settings.SPACE_BEFORE_SYNCHRONIZED_PARENTHESES);
    }

    // C++'s catch is an identifier
    if ((type1 == CATCH_KEYWORD || thisType == CATCH_SECTION && type1 == IDENTIFIER) && type2 == PARAMETER_LIST) {
      return spaces(settings.SPACE_BEFORE_CATCH_PARENTHESES);
    }

    // A space is always kept after the attribute list. The space before it depends on the setting.
    if ((type1 == PROPERTY_ATTRIBUTES_LIST || type2 == PROPERTY_ATTRIBUTES_LIST)) {
      return spaces(ocSettings.SPACE_BEFORE_PROPERTY_ATTRIBUTES_PARENTHESES ||
                         type1 == PROPERTY_ATTRIBUTES_LIST);
    }
    
    // Assignment operators inside declarators and assignment expressions.
    if (thisType == DECLARATOR || thisType == ASSIGNMENT_EXPRESSION) {
      if (OCTokenTypes.ASSIGNMENT_OPERATIONS.contains(type1) || OCTokenTypes.ASSIGNMENT_OPERATIONS.contains(type2)) {
        return spacesAroundPunctuation(settings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
      }
    }

    if (thisType == SYNTHESIZED_PROPERTY && (type1 == EQ || type2 == EQ)) {
      return spacesAroundPunctuation(settings.SPACE_AROUND_ASSIGNMENT_OPERATORS);
    }

    // Operator families are tested in a fixed order and the first match wins, so each operator
    // must belong to the family checked first for it.
    if (thisType == BINARY_EXPRESSION) {
      if (OCTokenTypes.LOGIC_OPERATIONS.contains(type1) || OCTokenTypes.LOGIC_OPERATIONS.contains(type2)) {
        return spacesAroundPunctuation(settings.SPACE_AROUND_LOGICAL_OPERATORS);
      }
      if (type1 == EQEQ || type2 == EQEQ || type1 == EXCLEQ || type2 == EXCLEQ) {
        return spacesAroundPunctuation(settings.SPACE_AROUND_EQUALITY_OPERATORS);
      }
      if (OCTokenTypes.COMPARISON_OPERATIONS.contains(type1) || OCTokenTypes.COMPARISON_OPERATIONS.contains(type2)) {
        return spacesAroundPunctuation(settings.SPACE_AROUND_RELATIONAL_OPERATORS);
      }
      if (type1 == LTLT || type1 == GTGT || type2 == LTLT || type2 == GTGT) {
        return spacesAroundPunctuation(settings.SPACE_AROUND_SHIFT_OPERATORS);
      }
      if (OCTokenTypes.BITLOGIC_OPERATIONS.contains(type1) || OCTokenTypes.BITLOGIC_OPERATIONS.contains(type2)) {
        return spacesAroundPunctuation(settings.SPACE_AROUND_BITWISE_OPERATORS);
      }
      // + and - are checked before the rest of the arithmetic operations
      if (type1 == PLUS || type1 == MINUS || type2 == PLUS || type2 == MINUS) {
        return spacesAroundPunctuation(settings.SPACE_AROUND_ADDITIVE_OPERATORS);
      }
      if (OCTokenTypes.ARITHMETIC_OPERATIONS.contains(type1) || OCTokenTypes.ARITHMETIC_OPERATIONS.contains(type2)) {
        return spacesAroundPunctuation(settings.SPACE_AROUND_MULTIPLICATIVE_OPERATORS);
      }
    }

    // A postfix operator is the right child and prefix or unary operators are the left one; in x++
    // the operator is type2.
    if (thisType == UNARY_EXPRESSION || thisType == PREFIX_EXPRESSION || thisType == POSTFIX_EXPRESSION) {
      IElementType t = thisType == POSTFIX_EXPRESSION ? type2 : type1;
      if (OCTokenTypes.UNARY_OPERATIONS.contains(t) || t == PLUSPLUS || t == MINUSMINUS) {
        return spacesAroundPunctuation(settings.SPACE_AROUND_UNARY_OPERATOR);
      }
    }

    // Space before a left brace, chosen by the construct that owns it. A null result falls through
    // to the rules below.
    Boolean result = processBraced(thisNode, type2, true, new OCFormatterUtil.LeftBracesProcessor<Boolean>() {
      @Override
      public Boolean processNamespace() {
        return spaces(ocSettings.SPACE_BEFORE_NAMESPACE_LBRACE);
      }

      @Override
      public Boolean processInterfaceOrStructure() {
        return spaces(settings.SPACE_BEFORE_CLASS_LBRACE);
      }

      @Override
      public Boolean processMethod() {
        return spaces(settings.SPACE_BEFORE_METHOD_LBRACE);
      }

      @Override
      public Boolean processFunctionOrBlock() {
        return spaces(settings.SPACE_BEFORE_METHOD_LBRACE);
      }

      @Override
      public Boolean processIfStatement() {
        // A brace directly after the else keyword uses the else setting rather than the if
        // setting.
        return spaces(FormatterUtil.isPrecededBy(node2, ELSE_KEYWORD) ? settings.SPACE_BEFORE_ELSE_LBRACE : settings.SPACE_BEFORE_IF_LBRACE);
      }

      @Override
      public Boolean processForOrForEachStatement() {
        return spaces(settings.SPACE_BEFORE_FOR_LBRACE);
      }

      @Override
      public Boolean processWhileStatement() {
        return spaces(settings.SPACE_BEFORE_WHILE_LBRACE);
      }

      @Override
      public Boolean processDoWhileStatement() {
        return spaces(settings.SPACE_BEFORE_DO_LBRACE);
      }

      @Override
      public Boolean processSwitchStatement() {
        return spaces(settings.SPACE_BEFORE_SWITCH_LBRACE);
      }

      @Override
      public Boolean processTryStatement() {
        return spaces(settings.SPACE_BEFORE_TRY_LBRACE);
      }

      @Override
      public Boolean processCatchStatement() {
        return spaces(settings.SPACE_BEFORE_CATCH_LBRACE);
      }

      @Override
      public Boolean processFinallyStatement() {
        return spaces(settings.SPACE_BEFORE_FINALLY_LBRACE);
      }

      @Override
      public Boolean processSynchronizedStatement() {
        return spaces(settings.SPACE_BEFORE_SYNCHRONIZED_LBRACE);
      }

      @Override
      public Boolean processAutoreleasePoolStatement() {
        return spaces(ocSettings.SPACE_BEFORE_AUTORELEASE_POOL_LBRACE);
      }
    });
    if (result != null) return result;

    if (thisType == IF_STATEMENT && type2 == ELSE_KEYWORD) {
      return spaces(settings.SPACE_BEFORE_ELSE_KEYWORD);
    }

    if (thisType == DO_WHILE_STATEMENT && type2 == WHILE_KEYWORD) {
      return spaces(settings.SPACE_BEFORE_WHILE_KEYWORD);
    }

    if (type2 == CATCH_SECTION) {
      return spaces(settings.SPACE_BEFORE_CATCH_KEYWORD);
    }

    if (type2 == FINALLY_SECTION) {
      return spaces(settings.SPACE_BEFORE_FINALLY_KEYWORD);
    }

    // Spaces just inside the brackets of an array slice.
    if (thisType == ARRAY_SLICE_EXPRESSION &&
        (type1 == LBRACKET || type2 == RBRACKET)) {
      return spaces(settings.SPACE_WITHIN_BRACKETS);
    }

    if (isProtocolListOrReference(thisType) && (type1 == LT || type2 == GT)) {
      return spaces(ocSettings.SPACE_WITHIN_PROTOCOLS_BRACKETS);
    }

    if (thisType == CATEGORY_NAME && (type1 == LPAR || type2 == RPAR)) {
      return spaces(ocSettings.SPACE_WITHIN_CATEGORY_PARENTHESES);
    }

    if (thisType == MESSAGE_EXPRESSION && (type1 == LBRACKET || type2 == RBRACKET)) {
      return spaces(ocSettings.SPACE_WITHIN_SEND_MESSAGE_BRACKETS);
    }

    // isLBrace(type1) tells whether this is the gap after the opening brace or before the closing
    // one. The onNewLine flag makes the break dependent on the initializer's own range being
    // wrapped.
    if (isWithinBraces()) {
      if (thisType == COMPOUND_INITIALIZER) {
        boolean onNewLine = isLBrace(type1)
                            ? settings.ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE
                            : settings.ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE;
        return spaces(settings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES, onNewLine);
      } else {
        return spaces(settings.SPACE_WITHIN_BRACES);
      }
    }

    // Inside parentheses, the construct owning them selects the setting. Argument and parameter
    // lists also choose a separate setting for empty "()" and can make the break after "(" or
    // before ")" dependent.
    if (type1 == LPAR || type2 == RPAR) {
      if (thisType == PAREN_EXPRESSION) {
        boolean onNewLine = type1 == LPAR ? settings.PARENTHESES_EXPRESSION_LPAREN_WRAP : settings.PARENTHESES_EXPRESSION_RPAREN_WRAP;
        return spaces(settings.SPACE_WITHIN_PARENTHESES, onNewLine);
      }
      else if (thisType == ARGUMENT_LIST) {
        boolean onNewLine = type1 == LPAR
                            ? ocSettings.FUNCTION_CALL_ARGUMENTS_NEW_LINE_AFTER_LPAR
                            : ocSettings.FUNCTION_CALL_ARGUMENTS_NEW_LINE_BEFORE_RPAR;
        boolean space = type1 == LPAR && type2 == RPAR
                                      ? ocSettings.SPACE_WITHIN_EMPTY_FUNCTION_CALL_PARENTHESES
                                      : ocSettings.SPACE_WITHIN_FUNCTION_CALL_PARENTHESES;
        return spaces(space, onNewLine);
      }
      else if ((parentType == DECLARATOR || parentType == BLOCK_EXPRESSION) && thisType == PARAMETER_LIST) {
        boolean onNewLine = type1 == LPAR
                            ? ocSettings.FUNCTION_PARAMETERS_NEW_LINE_AFTER_LPAR
                            : ocSettings.FUNCTION_PARAMETERS_NEW_LINE_BEFORE_RPAR;
        boolean space = type1 == LPAR && type2 == RPAR
                                      ? ocSettings.SPACE_WITHIN_EMPTY_FUNCTION_DECLARATION_PARENTHESES
                                      : ocSettings.SPACE_WITHIN_FUNCTION_DECLARATION_PARENTHESES;
        return spaces(space, onNewLine);
      }
      else if (thisType == IF_STATEMENT) {
        return spaces(settings.SPACE_WITHIN_IF_PARENTHESES);
      }
      else if (isForOrForEachStatement(thisType)) {
        return spaces(settings.SPACE_WITHIN_FOR_PARENTHESES);
      }
      else if (thisType == WHILE_STATEMENT || thisType == DO_WHILE_STATEMENT) {
        return spaces(settings.SPACE_WITHIN_WHILE_PARENTHESES);
      }
      else if (thisType == SWITCH_STATEMENT) {
        return spaces(settings.SPACE_WITHIN_SWITCH_PARENTHESES);
      }
      else if (parentType == CATCH_SECTION && thisType == PARAMETER_LIST) {
        return spaces(settings.SPACE_WITHIN_CATCH_PARENTHESES);
      }
      else if (thisType == SYNCHRONIZED_STATEMENT) {
        return spaces(settings.SPACE_WITHIN_SYNCHRONIZED_PARENTHESES);
      }
      else if (thisType == PROPERTY_ATTRIBUTES_LIST) {
        return spaces(ocSettings.SPACE_WITHIN_PROPERTY_ATTRIBUTES_PARENTHESES);
      }
    }

    // Spaces inside the parentheses around a type in a cast, a method return type or a selector
    // parameter type.
    if (type1 == LPAR && type2 == TYPE_ELEMENT || type1 == TYPE_ELEMENT && type2 == RPAR) {
      if (thisType == CAST_EXPRESSION) {
        return spaces(settings.SPACE_WITHIN_CAST_PARENTHESES);
      } else if (thisType == METHOD) {
        return spaces(ocSettings.SPACE_WITHIN_METHOD_RETURN_TYPE_PARENTHESES);
      } else if (thisType == METHOD_SELECTOR_PART) {
        return spaces(ocSettings.SPACE_WITHIN_METHOD_PARAMETER_TYPE_PARENTHESES);
      }
    }
    
    // Ternary spacing: the operand side of ? and : decides whether the before or after setting
    // applies.
    if (thisType == CONDITIONAL_EXPRESSION) {
      if (type1 == QUEST) {
        return spaces(settings.SPACE_AFTER_QUEST);
      }
      else if (type2 == QUEST) {
        return spaces(settings.SPACE_BEFORE_QUEST);
      }
      else if (type1 == COLON) {
        return spaces(settings.SPACE_AFTER_COLON);
      }
      else if (type2 == COLON) {
        return spaces(settings.SPACE_BEFORE_COLON);
      }
    }

    if (type1 == COMMA) {
      return spaces(settings.SPACE_AFTER_COMMA);
    }
    if (type2 == COMMA) {
      return spaces(settings.SPACE_BEFORE_COMMA);
    }

    // Semicolons inside a for header. calcWrapping already forced no space before a semicolon, and
    // this overrides that.
    if (thisType == FOR_STATEMENT && type1 == SEMICOLON) {
      return spaces(settings.SPACE_AFTER_SEMICOLON);
    }
    if (thisType == FOR_STATEMENT && type2 == SEMICOLON) {
      return spaces(settings.SPACE_BEFORE_SEMICOLON);
    }
    
    if (type2 == SUPER_CLASS_REF || type2 == CPP_BASE_CLAUSE) {
      return spaces(ocSettings.SPACE_BEFORE_SUPERCLASS_COLON);
    }
    if ((thisType == SUPER_CLASS_REF || thisType == CPP_BASE_CLAUSE) && type1 == COLON) {
      return spaces(ocSettings.SPACE_AFTER_SUPERCLASS_COLON);
    }

    if (OCElementTypes.CLASSES.contains(thisType) && type2 == CATEGORY_NAME) {
      return spaces(ocSettings.SPACE_BEFORE_CATEGORY_PARENTHESES);
    }
    
    if (type2 == PROTOCOL_LIST || isProtocolListOrReference(thisType) && type2 == LT) {
      return spaces(ocSettings.SPACE_BEFORE_PROTOCOLS_BRACKETS);
    }

    // The first message argument always gets one space; a chained send uses its own setting.
    if (thisType == MESSAGE_EXPRESSION && type2 == MESSAGE_ARGUMENT) {
      if (type1 == MESSAGE_EXPRESSION) {
        return spaces(ocSettings.SPACE_BEFORE_CHAINED_SEND_MESSAGE);
      } else {
        return spaces(true);
      }
    }
    
    // Since && binds tighter than ||, a preceding ARGUMENT_SELECTOR matches under any parent,
    // while a colon matches only inside a selector part.
    if (thisType == METHOD_SELECTOR_PART && type1 == COLON || type1 == ARGUMENT_SELECTOR) {
      return spaces(ocSettings.SPACE_AFTER_COLON_IN_SELECTOR);
    }

    if (thisType == METHOD && (type1 == PLUS|| type1 == MINUS)) {
      return spaces(ocSettings.SPACE_AFTER_VISIBILITY_SIGN_IN_METHOD_DECLARATION);
    }

    // The space after a closing parenthesis that closes a type, in casts and in method return or
    // parameter types.
    if (type1 == RPAR && FormatterUtil.isPrecededBy(node1, TYPE_ELEMENT)) {
      if (thisType == CAST_EXPRESSION) {
        return spaces(settings.SPACE_AFTER_TYPE_CAST);
      } else if (thisType == METHOD) {
        return spaces(ocSettings.SPACE_AFTER_METHOD_RETURN_TYPE_PARENTHESES);
      } else if (thisType == METHOD_SELECTOR_PART) {
        return spaces(ocSettings.SPACE_AFTER_METHOD_PARAMETER_TYPE_PARENTHESES);
      }
    }

    // A struct type whose last child is the struct body, followed by a declarator, as in "struct
    // {...} x".
    if (type1 == TYPE_ELEMENT && type2 == DECLARATOR && OCElementUtil.isStructTypeDeclaration(node1.getLastChildNode())) {
      return spaces(ocSettings.SPACE_AFTER_STRUCTURES_RBRACE);
    }

    if (thisType == TYPE_ELEMENT && type2 == MUL && type1 != MUL) {
      return spaces(ocSettings.SPACE_BEFORE_POINTER_IN_DECLARATION);
    }

    // Space between a type and its declarator; pointer declarators use the pointer setting, and a
    // plain name always gets one space.
    if (type2 == DECLARATOR && type1 != COMMA) {
      if (OCElementUtil.isPointerDeclarator(node2)) {
        return spaces(ocSettings.SPACE_BEFORE_POINTER_IN_DECLARATION);
      }
      else if (OCElementUtil.getElementType(node2.getFirstChildNode()) == IDENTIFIER) {
        return spaces(true);
      }
    }

    // Inside a pointer declarator, a keyword before "*" and the gap after "*" each use their own
    // setting; "**" and "*)" are excluded here.
    if (OCElementUtil.isPointerDeclarator(thisNode)) {
      if (OCFormatterUtil.isKeyword(node1) && type2 == MUL) {
        return spaces(ocSettings.SPACE_BEFORE_POINTER_IN_DECLARATION);
      }
      else if (type1 == MUL && type2 != MUL && type2 != RPAR) {
        return spaces(ocSettings.SPACE_AFTER_POINTER_IN_DECLARATION);
      }
    }

    if (thisType == DECLARATOR && (type1 == COLON2X || type2 == COLON2X)) {
      return spaces(false); // no spaces around '::' inside a declarator
    }

    if (thisType == TYPE_ELEMENT && (OCFormatterUtil.isKeyword(node1) || OCFormatterUtil.isKeyword(node2)) ||
        thisType == DECLARATOR && (OCFormatterUtil.isKeyword(node1) || OCFormatterUtil.isKeyword(node2))) {
      return spaces(true);
    }

    if (OCFormatterUtil.isKeyword(node1) && type2 == TYPE_ELEMENT) {
      return spaces(true);
    }

    if (thisType == CPP_EXTERN_BLOCK) {
      return spaces(true);
    }

    // Consecutive stars stay together.
    if (type1 == MUL && type2 == MUL && (thisType == TYPE_ELEMENT || OCElementUtil.isPointerDeclarator(thisNode))) {
      return spaces(false);
    }

    // After the leading keyword of a class list, structure, class or return statement, one space
    // is forced. A bare return before its semicolon is excluded.
    if (thisType == CLASS_PREDEF_LIST && node1 == thisNode.getFirstChildNode()) {
      return spaces(true);
    }

    if ((OCFormatterUtil.isStructure(thisType) || OCElementTypes.CLASSES.contains(thisType)) && node1 == thisNode.getFirstChildNode()) {
      return spaces(true);
    }

    if (thisType == RETURN_STATEMENT && node1 == thisNode.getFirstChildNode() && type2 != SEMICOLON) {
      return spaces(true);
    }

    return false;
  }

  /**
   * One line feed and no blank line, routed through blankLines so the keep-in-one-line options can
   * turn it into a dependent break.
   */
  private boolean wrap() {
    return blankLines(0);
  }

  private boolean noWrap() {
    return noWrap(true);
  }

  /**
   * Forbids a line feed here and stops existing breaks from being kept; only keepSpace=true also
   * forces one space.
   */
  private boolean noWrap(boolean keepSpace) {
    if (keepSpace) hasSpace = true;
    minLineFeeds = 0;
    keepLineBreaks = false;
    return true;
  }

  /**
   * Option 1 keeps the brace on the line; options 2 to 4 require one line feed; option 5 makes the
   * break dependent; any other value returns false. Setting keepBlankLines to -1 also stops
   * calcKeepLines from applying its own limit.
   */
  private boolean wrapBrace(int option, ASTNode anchorNode) {
    keepBlankLines = -1;
    keepLineBreaks = false;
    switch (option) {
      case 1:
        minLineFeeds = 0;
        return true;
      case 2:
      case 3:
      case 4:
        minLineFeeds = 1;
        return true;
      case 5:
        // line feed only if the range up to the brace gets wrapped
        dependentRange = new TextRange(thisNode.getStartOffset(), anchorNode.getStartOffset());
        isDependent = true;
        return true;
      default:
        return false;
    }
  }

  /**
   * With KEEP_CONTROL_STATEMENT_IN_ONE_LINE, a non-block branch gets a dependent break over a
   * range. The range runs from the else keyword, or else from the statement start, to the end of
   * the branch, so "else return;" stays joined unless that range spans lines.
   */
  private boolean wrapStatement(ASTNode node) {
    boolean isBlock = isBlock(node.getElementType());
    if (!isBlock && settings.KEEP_CONTROL_STATEMENT_IN_ONE_LINE) {
      isDependent = true;
      ASTNode prev = FormatterUtil.getPreviousNonWhitespaceSibling(node);
      int from = OCElementUtil.getElementType(prev) == ELSE_KEYWORD ? prev.getStartOffset() : thisNode.getStartOffset();
      dependentRange = new TextRange(from, node.getStartOffset() + node.getTextLength());
      return true;
    }
    minLineFeeds = isBlock ? 0 : 1;
    return true;
  }

  /**
   * The minimum line feeds is the blank lines plus one; for example, 1 blank line gives 2 line
   * feeds. The keep-one-line cases are tried in order and return a dependent break instead. When
   * the matching control-statement setting is off, execution still reaches the fixed count below.
   */
  private boolean blankLines(final int blankLines) {
    if (settings.KEEP_SIMPLE_METHODS_IN_ONE_LINE && isWithinMethodOrFunctionBraces()) {
      isDependent = true;
      return true;
    }
    else if (isControlStatementOrSection(thisType) || isWithinCodeBlockBraces() && isControlStatementOrSection(parentType)) {
      if (settings.KEEP_CONTROL_STATEMENT_IN_ONE_LINE) {
        isDependent = true;
        return true;
      }
    }
    else if (isStructure(thisType) && ocSettings.KEEP_STRUCTURES_IN_ONE_LINE) {
      isDependent = true;
      return true;
    }
    else if (isWithinCodeBlockBraces() && settings.KEEP_SIMPLE_BLOCKS_IN_ONE_LINE) {
      isDependent = true;
      return true;
    }
    minLineFeeds = blankLines + 1;
    return true;
  }

  private void calcKeepLines() {
    if (keepBlankLines != null) return;
    keepBlankLines = settings.KEEP_BLANK_LINES_IN_CODE;
    if ((isDeclarationOrDefinition(type1) || isNamespace(type1)) && (isDeclarationOrDefinition(type2) || isNamespace(type2))) {
      keepBlankLines = settings.KEEP_BLANK_LINES_IN_DECLARATIONS;
    }
    else if (isRBrace(type2)) {
      keepBlankLines = settings.KEEP_BLANK_LINES_BEFORE_RBRACE;
    }
    else if (type2 == END_KEYWORD) {
      keepBlankLines = ocSettings.KEEP_BLANK_LINES_BEFORE_END;
    }
  }

  private boolean spaces(boolean hasSpace) {
    this.hasSpace = hasSpace;
    return true;
  }

  /**
   * When the setting asks for no space, a punctuator spelled with letters, digits or underscores
   * at its edges still gets one, so it cannot run into a neighbouring identifier.
   */
  private boolean spacesAroundPunctuation(boolean hasSpace) {
    if (!hasSpace) {
      hasSpace = isTextualPunctuation(node1) || isTextualPunctuation(node2);
    }
    this.hasSpace = hasSpace;
    return true;
  }

  /**
   * A one-character token needs only that character to be textual; longer tokens need both the
   * first and last characters to be textual.
   */
  private static boolean isTextualPunctuation(@NotNull ASTNode node) {
    if (!(OCElementUtil.getElementType(node) instanceof OCPunctuatorElementType)) {
      return false;
    }
    String text = node.getText();
    if (StringUtil.isEmpty(text)) {
      return false;
    }
    int length = text.length();
    return isTextualCharacter(text.charAt(0)) && (length == 1 || isTextualCharacter(text.charAt(length - 1)));
  }

  private static boolean isTextualCharacter(char ch) {
    return Character.isLetterOrDigit(ch) || ch == '_';
  }

  /**
   * onNewLineIfWrapped is stored as isDependent, so the line feed appears only when the range
   * chosen in getResult is wrapped.
   */
  private boolean spaces(boolean hasSpace, boolean onNewLineIfWrapped) {
    this.hasSpace = hasSpace;
    isDependent = onNewLineIfWrapped;
    return true;
  }

  /**
   * True for the gap right after an opening brace or right before a closing brace.
   */
  private boolean isWithinBraces() {
    return isLBrace(type1) || isRBrace(type2);
  }

  /**
   * Code-block braces are those whose node is not a method or function body;
   * isWithinMethodOrFunctionBraces covers the complement.
   */
  private boolean isWithinCodeBlockBraces() {
    return isWithinBraces() && !OCElementUtil.isMethodOrFunctionBody(thisNode);
  }

  private boolean isWithinMethodOrFunctionBraces() {
    return isWithinBraces() && OCElementUtil.isMethodOrFunctionBody(thisNode);
  }
}
