/*
 * Defines the token and element types shared by a lexer and parser for C, Objective-C and C++
 * sources, with one constant per token kind. These constants are grouped into TokenSets, which
 * other code uses to test whether a token belongs to a category such as keywords, literals,
 * operators or type specifiers. The nested TokenHelper builds a map of these constants by
 * reflection when it is first used, so a token type can be found from its name. Field initializers
 * run in textual order, so each TokenSet is declared below the constants it collects.
 */
package com.jetbrains.objc.lang;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.HashMap;

import java.lang.reflect.Field;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Every field here is implicitly public static final and is created once, when the interface is
 * initialized. Sets are built with TokenSet.create or TokenSet.orSet, which take the members as
 * they stand at that point; a new constant therefore has to be added to each set it should belong
 * to.
 */
public interface OCTokenTypes {

  /**
   * The root type for a whole file. Its declared type is IFileElementType, not OCElementType, so
   * TokenHelper leaves it out of its name map.
   */
  IFileElementType OC_FILE = new OCFileElementType();

  /**
   * Besides marking identifier tokens, this is what TokenHelper.getToken returns for any name it
   * does not know. It is also a member of SIMPLE_TYPE_SPECIFIERS and POSSIBLE_CPP_NAMES.
   */
  OCElementType IDENTIFIER = new OCElementType("IDENTIFIER");
  /**
   * Grouped with whitespace and comments in WHITE_SPACE_OR_COMMENT_BIT_SET, but not with
   * whitespace alone in WHITESPACES.
   */
  OCElementType EOL_ESCAPE = new OCElementType("EOL_ESCAPE");

  OCElementType INTEGER_LITERAL = new OCElementType("INTEGER_LITERAL");
  /**
   * The malformed literal kinds are members of LITERALS like the valid ones, so a literal check
   * accepts both.
   */
  OCElementType WRONG_INTEGER_LITERAL = new OCElementType("WRONG_INTEGER_LITERAL");
  OCElementType FLOAT_LITERAL = new OCElementType("FLOAT_LITERAL");
  OCElementType WRONG_FLOAT_LITERAL = new OCElementType("FLOAT_LITERAL");
  OCElementType CHARACTER_LITERAL = new OCElementType("CHARACTER_LITERAL");
  OCElementType STRING_LITERAL = new OCElementType("STRING_LITERAL");

  /**
   * Members of LITERALS only; the C++ spellings true and false are separate keyword constants that
   * are grouped in CPP_LITERALS.
   */
  OCElementType FAKE_TRUE = new OCElementType("FAKE_TRUE");
  OCElementType FAKE_FALSE = new OCElementType("FAKE_FALSE");
  /**
   * A plain OCElementType rather than a keyword type, so it is counted in LITERALS and in none of
   * the keyword sets.
   */
  OCElementType __NULL_KEYWORD = new OCElementType("__null");

  /**
   * A punctuator type, yet it is listed in LITERALS, so an @ token passes a literal check.
   */
  OCElementType AT = new OCPunctuatorElementType("@");

  TokenSet LITERALS = TokenSet.create(
    INTEGER_LITERAL, FLOAT_LITERAL, CHARACTER_LITERAL, STRING_LITERAL, AT, FAKE_TRUE, FAKE_FALSE, WRONG_FLOAT_LITERAL,
    WRONG_INTEGER_LITERAL, __NULL_KEYWORD
  );

  OCElementType BLOCK_COMMENT = new OCElementType("BLOCK_COMMENT");
  OCElementType EOL_COMMENT = new OCElementType("EOL_COMMENT");
  /**
   * A member of both COMMENTS and WHITE_SPACE_OR_COMMENT_BIT_SET, so it is handled like the two
   * ordinary comment kinds.
   */
  OCElementType CONDITIONALLY_NOT_COMPILED_COMMENT = new OCElementType("CONDITIONALLY_NOT_COMPILED_COMMENT");

  /**
   * C keyword constants. The unprefixed ones are collected in C_PLAIN_KEYWORDS further down.
   */
  OCElementType AUTO_KEYWORD = new OCKeywordElementType("auto");
  OCElementType BREAK_KEYWORD = new OCKeywordElementType("break");
  OCElementType CASE_KEYWORD = new OCKeywordElementType("case");
  OCElementType CHAR_KEYWORD = new OCKeywordElementType("char");
  OCElementType CONST_KEYWORD = new OCKeywordElementType("const");
  OCElementType CONTINUE_KEYWORD = new OCKeywordElementType("continue");
  OCElementType DEFAULT_KEYWORD = new OCKeywordElementType("default");
  OCElementType DO_KEYWORD = new OCKeywordElementType("do");
  OCElementType DOUBLE_KEYWORD = new OCKeywordElementType("double");
  OCElementType ELSE_KEYWORD = new OCKeywordElementType("else");
  OCElementType ENUM_KEYWORD = new OCKeywordElementType("enum");
  OCElementType EXTERN_KEYWORD = new OCKeywordElementType("extern");
  OCElementType FLOAT_KEYWORD = new OCKeywordElementType("float");
  OCElementType FOR_KEYWORD = new OCKeywordElementType("for");
  OCElementType GOTO_KEYWORD = new OCKeywordElementType("goto");
  OCElementType IF_KEYWORD = new OCKeywordElementType("if");
  OCElementType INLINE_KEYWORD = new OCKeywordElementType("inline");
  OCElementType INT_KEYWORD = new OCKeywordElementType("int");
  OCElementType LONG_KEYWORD = new OCKeywordElementType("long");
  OCElementType REGISTER_KEYWORD = new OCKeywordElementType("register");
  OCElementType RESTRICT_KEYWORD = new OCKeywordElementType("restrict");
  // Objective-C2.0
  OCElementType STRONG_KEYWORD = new OCKeywordElementType("__strong");
  OCElementType WEAK_KEYWORD = new OCKeywordElementType("__weak");
  OCElementType UNSAFE_UNRETAINED_KEYWORD = new OCKeywordElementType("__unsafe_unretained");

  OCElementType AUTORELEASING_KEYWORD = new OCKeywordElementType("__autoreleasing");

  /**
   * The three bridge forms make up BRIDGE_CAST_KEYWORDS and are also members of OBJC_KEYWORDS.
   */
  OCElementType BRIDGE_KEYWORD = new OCKeywordElementType("__bridge");
  OCElementType BRIDGE_RETAINED_KEYWORD = new OCKeywordElementType("__bridge_retained");
  OCElementType BRIDGE_TRANSFER_KEYWORD = new OCKeywordElementType("__bridge_transfer");

  /**
   * Sits in OBJC_KEYWORDS, TYPE_QUALIFIERS and ARC_TYPE_QUALIFIERS, not in the C keyword sets,
   * even though it is declared among them.
   */
  OCElementType BLOCK_KEYWORD = new OCKeywordElementType("__block");
  OCElementType RETURN_KEYWORD = new OCKeywordElementType("return");
  OCElementType SHORT_KEYWORD = new OCKeywordElementType("short");
  OCElementType SIGNED_KEYWORD = new OCKeywordElementType("signed");
  OCElementType SIZEOF_KEYWORD = new OCKeywordElementType("sizeof");
  /**
   * This and the next constant have underscore spellings, so they go in C_UNDERSCORE_KEYWORDS, not
   * C_PLAIN_KEYWORDS.
   */
  OCElementType ALIGNOF_KEYWORD = new OCKeywordElementType("__alignof__");
  OCElementType TYPEOF_KEYWORD = new OCKeywordElementType("__typeof__");
  OCElementType STATIC_KEYWORD = new OCKeywordElementType("static");
  OCElementType STRUCT_KEYWORD = new OCKeywordElementType("struct");
  OCElementType SWITCH_KEYWORD = new OCKeywordElementType("switch");
  OCElementType TYPEDEF_KEYWORD = new OCKeywordElementType("typedef");
  OCElementType UNION_KEYWORD = new OCKeywordElementType("union");
  OCElementType UNSIGNED_KEYWORD = new OCKeywordElementType("unsigned");
  OCElementType VOID_KEYWORD = new OCKeywordElementType("void");
  OCElementType VOLATILE_KEYWORD = new OCKeywordElementType("volatile");
  OCElementType WHILE_KEYWORD = new OCKeywordElementType("while");

  // C99
  OCElementType _BOOL_KEYWORD = new OCKeywordElementType("_Bool");
  OCElementType _COMPLEX_KEYWORD = new OCKeywordElementType("_Complex");
  OCElementType _IMAGINARY_KEYWORD = new OCKeywordElementType("_Imaginary");
  /**
   * These two keywords are also members of UNARY_OPERATIONS, so a unary-operator check accepts
   * them next to the punctuators.
   */
  OCElementType __REAL__KEYWORD = new OCKeywordElementType("__real__");
  OCElementType __IMAG__KEYWORD = new OCKeywordElementType("__imag__");

  // GNU-specific
  OCElementType __ATTRIBUTE_KEYWORD = new OCKeywordElementType("__attribute__");
  OCElementType __ASM_KEYWORD = new OCKeywordElementType("__asm");

  /**
   * Each @-prefixed keyword from here through COMPATIBILITY_ALIAS_KEYWORD is a member of
   * OBJC_KEYWORDS.
   */
  OCElementType INTERFACE_KEYWORD = new OCKeywordElementType("@interface");
  OCElementType IMPLEMENTATION_KEYWORD = new OCKeywordElementType("@implementation");
  OCElementType PROTOCOL_KEYWORD = new OCKeywordElementType("@protocol");
  OCElementType END_KEYWORD = new OCKeywordElementType("@end");
  OCElementType PRIVATE_KEYWORD = new OCKeywordElementType("@private");
  OCElementType PACKAGE_KEYWORD = new OCKeywordElementType("@package");
  OCElementType OPTIONAL_KEYWORD = new OCKeywordElementType("@optional");
  OCElementType REQUIRED_KEYWORD = new OCKeywordElementType("@required");
  OCElementType PROTECTED_KEYWORD = new OCKeywordElementType("@protected");
  OCElementType PUBLIC_KEYWORD = new OCKeywordElementType("@public");
  OCElementType TRY_KEYWORD = new OCKeywordElementType("@try");
  OCElementType THROW_KEYWORD = new OCKeywordElementType("@throw");
  OCElementType CATCH_KEYWORD = new OCKeywordElementType("@catch");
  OCElementType FINALLY_KEYWORD = new OCKeywordElementType("@finally");
  OCElementType CLASS_KEYWORD = new OCKeywordElementType("@class");
  OCElementType SELECTOR_KEYWORD = new OCKeywordElementType("@selector");
  OCElementType ENCODE_KEYWORD = new OCKeywordElementType("@encode");
  OCElementType SYNCHRONIZED_KEYWORD = new OCKeywordElementType("@synchronized");
  OCElementType AUTO_RELEASE_POOL_KEYWORD = new OCKeywordElementType("@autoreleasepool");

  OCElementType PROPERTY_KEYWORD = new OCKeywordElementType("@property");
  OCElementType SYNTHESIZE_KEYWORD = new OCKeywordElementType("@synthesize");
  OCElementType DYNAMIC_KEYWORD = new OCKeywordElementType("@dynamic");

  OCElementType COMPATIBILITY_ALIAS_KEYWORD = new OCKeywordElementType("@compatibility_alias");

  /**
   * Holds the 34 C keywords with no leading underscore or @. ALIGNOF_KEYWORD and TYPEOF_KEYWORD
   * are declared among them but are kept out.
   */
  TokenSet C_PLAIN_KEYWORDS = TokenSet.create(
    AUTO_KEYWORD, BREAK_KEYWORD, CASE_KEYWORD, CHAR_KEYWORD, CONST_KEYWORD, CONTINUE_KEYWORD, DEFAULT_KEYWORD, DO_KEYWORD,
    DOUBLE_KEYWORD, ELSE_KEYWORD, ENUM_KEYWORD, EXTERN_KEYWORD, FLOAT_KEYWORD, FOR_KEYWORD, GOTO_KEYWORD, IF_KEYWORD, INLINE_KEYWORD, INT_KEYWORD,
    LONG_KEYWORD, REGISTER_KEYWORD, RESTRICT_KEYWORD, RETURN_KEYWORD, SHORT_KEYWORD, SIGNED_KEYWORD, SIZEOF_KEYWORD,
    STATIC_KEYWORD, STRUCT_KEYWORD, SWITCH_KEYWORD, TYPEDEF_KEYWORD, UNION_KEYWORD, UNSIGNED_KEYWORD, VOID_KEYWORD,
    VOLATILE_KEYWORD, WHILE_KEYWORD
  );

  /**
   * C keywords spelled with leading underscores, including the GNU attribute and asm keywords.
   */
  TokenSet C_UNDERSCORE_KEYWORDS = TokenSet.create(
    _BOOL_KEYWORD, _COMPLEX_KEYWORD, _IMAGINARY_KEYWORD, __ATTRIBUTE_KEYWORD, __ASM_KEYWORD, ALIGNOF_KEYWORD,
    TYPEOF_KEYWORD, __IMAG__KEYWORD, __REAL__KEYWORD
  );

  /**
   * The union of the plain and underscore C keyword sets.
   */
  TokenSet C_KEYWORDS = TokenSet.orSet(C_PLAIN_KEYWORDS, C_UNDERSCORE_KEYWORDS);

  /**
   * Goes beyond the @-prefixed words: it also holds the memory-qualifier and bridge keywords,
   * which have no @.
   */
  TokenSet OBJC_KEYWORDS = TokenSet.create(
    INTERFACE_KEYWORD, IMPLEMENTATION_KEYWORD, PROTOCOL_KEYWORD, END_KEYWORD, OPTIONAL_KEYWORD, REQUIRED_KEYWORD, PRIVATE_KEYWORD,
    PROTECTED_KEYWORD, PUBLIC_KEYWORD, PACKAGE_KEYWORD, BLOCK_KEYWORD, TRY_KEYWORD, THROW_KEYWORD, CATCH_KEYWORD, FINALLY_KEYWORD,
    CLASS_KEYWORD, SELECTOR_KEYWORD, ENCODE_KEYWORD, SYNCHRONIZED_KEYWORD, AUTO_RELEASE_POOL_KEYWORD, PROPERTY_KEYWORD, SYNTHESIZE_KEYWORD,
    DYNAMIC_KEYWORD, STRONG_KEYWORD, WEAK_KEYWORD, UNSAFE_UNRETAINED_KEYWORD, AUTORELEASING_KEYWORD, BRIDGE_KEYWORD, BRIDGE_RETAINED_KEYWORD,
    BRIDGE_TRANSFER_KEYWORD, COMPATIBILITY_ALIAS_KEYWORD
  );

  /**
   * The @-prefixed visibility words. The C++ visibility keywords are a separate set,
   * CPP_VISIBILITY_KEYWORDS.
   */
  TokenSet IVAR_VISIBILITY_KEYWORDS = TokenSet.create(
    PRIVATE_KEYWORD, PACKAGE_KEYWORD, PROTECTED_KEYWORD, PUBLIC_KEYWORD
  );

  TokenSet PROTOCOL_METHODS_KEYWORDS = TokenSet.create(
    OPTIONAL_KEYWORD, REQUIRED_KEYWORD
  );

  TokenSet CLASS_KEYWORDS = TokenSet.create(INTERFACE_KEYWORD, IMPLEMENTATION_KEYWORD, PROTOCOL_KEYWORD, CLASS_KEYWORD);

  TokenSet BRIDGE_CAST_KEYWORDS = TokenSet.create(
    BRIDGE_KEYWORD, BRIDGE_RETAINED_KEYWORD, BRIDGE_TRANSFER_KEYWORD
  );
  
  /**
   * The C and Objective-C keywords together. None of the C++ keyword constants declared below are
   * included, so a C++ keyword fails a check against this set.
   */
  TokenSet KEYWORDS = TokenSet.orSet(C_KEYWORDS, OBJC_KEYWORDS);
  /**
   * orSet is given a single set, so this has exactly the members of C_PLAIN_KEYWORDS, with no
   * underscore or @ keywords.
   */
  TokenSet KEYWORDS_WITHOUT_DOGS = TokenSet.orSet(C_PLAIN_KEYWORDS);

  // C++ specific
  OCKeywordElementType BOOL_CPP_KEYWORD = new OCKeywordElementType("bool");
  OCKeywordElementType CHAR16_T_CPP_KEYWORD = new OCKeywordElementType("char16_t");
  OCKeywordElementType CHAR32_T_CPP_KEYWORD = new OCKeywordElementType("char32_t");
  OCKeywordElementType CATCH_CPP_KEYWORD = new OCKeywordElementType("catch");
  OCKeywordElementType CLASS_CPP_KEYWORD = new OCKeywordElementType("class");
  OCKeywordElementType CONST_CAST_CPP_KEYWORD = new OCKeywordElementType("const_cast");
  OCKeywordElementType DELETE_CPP_KEYWORD = new OCKeywordElementType("delete");
  OCKeywordElementType DYNAMIC_CAST_CPP_KEYWORD = new OCKeywordElementType("dynamic_cast");
  OCKeywordElementType EXPLICIT_CPP_KEYWORD = new OCKeywordElementType("explicit");
  OCKeywordElementType FALSE_CPP_KEYWORD = new OCKeywordElementType("false");
  OCKeywordElementType FRIEND_CPP_KEYWORD = new OCKeywordElementType("friend");
  OCKeywordElementType MUTABLE_CPP_KEYWORD = new OCKeywordElementType("mutable");
  OCKeywordElementType NAMESPACE_CPP_KEYWORD = new OCKeywordElementType("namespace");
  OCKeywordElementType NEW_CPP_KEYWORD = new OCKeywordElementType("new");
  OCKeywordElementType NULL_CPP_KEYWORD = new OCKeywordElementType("nullptr");
  OCKeywordElementType OPERATOR_CPP_KEYWORD = new OCKeywordElementType("operator");
  OCKeywordElementType PRIVATE_CPP_KEYWORD = new OCKeywordElementType("private");
  OCKeywordElementType PUBLIC_CPP_KEYWORD = new OCKeywordElementType("public");
  OCKeywordElementType PROTECTED_CPP_KEYWORD = new OCKeywordElementType("protected");
  OCKeywordElementType REINTERPRET_CAST_CPP_KEYWORD = new OCKeywordElementType("reinterpret_cast");
  OCKeywordElementType STATIC_CAST_CPP_KEYWORD = new OCKeywordElementType("static_cast");
  OCKeywordElementType TEMPLATE_CPP_KEYWORD = new OCKeywordElementType("template");
  OCKeywordElementType THIS_CPP_KEYWORD = new OCKeywordElementType("this");
  OCKeywordElementType THROW_CPP_KEYWORD = new OCKeywordElementType("throw");
  OCKeywordElementType TRUE_CPP_KEYWORD = new OCKeywordElementType("true");
  OCKeywordElementType TRY_CPP_KEYWORD = new OCKeywordElementType("try");
  OCKeywordElementType TYPEID_CPP_KEYWORD = new OCKeywordElementType("typeid");
  OCKeywordElementType TYPENAME_CPP_KEYWORD = new OCKeywordElementType("typename");
  OCKeywordElementType USING_CPP_KEYWORD = new OCKeywordElementType("using");
  OCKeywordElementType VIRTUAL_CPP_KEYWORD = new OCKeywordElementType("virtual");
  OCKeywordElementType WCHAR_T_CPP_KEYWORD = new OCKeywordElementType("wchar_t");

  /**
   * OVERRIDE_CPP_KEYWORD is declared but not listed in CPP_KEYWORDS below, so a check against that
   * set does not treat it as a keyword; DECLTYPE_CPP_KEYWORD is listed.
   */
  OCKeywordElementType OVERRIDE_CPP_KEYWORD = new OCKeywordElementType("override");
  OCKeywordElementType DECLTYPE_CPP_KEYWORD = new OCKeywordElementType("decltype");

  /**
   * All the C++ keyword constants declared above, except OVERRIDE_CPP_KEYWORD.
   */
  TokenSet CPP_KEYWORDS = TokenSet.create(
    BOOL_CPP_KEYWORD,
    CHAR16_T_CPP_KEYWORD,
    CHAR32_T_CPP_KEYWORD,
    CATCH_CPP_KEYWORD,
    CLASS_CPP_KEYWORD,
    CONST_CAST_CPP_KEYWORD,
    DELETE_CPP_KEYWORD,
    DYNAMIC_CAST_CPP_KEYWORD,
    EXPLICIT_CPP_KEYWORD,
    FALSE_CPP_KEYWORD,
    FRIEND_CPP_KEYWORD,
    MUTABLE_CPP_KEYWORD,
    NAMESPACE_CPP_KEYWORD,
    NEW_CPP_KEYWORD,
    NULL_CPP_KEYWORD,
    OPERATOR_CPP_KEYWORD,
    PRIVATE_CPP_KEYWORD,
    PUBLIC_CPP_KEYWORD,
    PROTECTED_CPP_KEYWORD,
    REINTERPRET_CAST_CPP_KEYWORD,
    STATIC_CAST_CPP_KEYWORD,
    TEMPLATE_CPP_KEYWORD,
    THIS_CPP_KEYWORD,
    THROW_CPP_KEYWORD,
    TRUE_CPP_KEYWORD,
    TRY_CPP_KEYWORD,
    TYPEID_CPP_KEYWORD,
    TYPENAME_CPP_KEYWORD,
    USING_CPP_KEYWORD,
    VIRTUAL_CPP_KEYWORD,
    WCHAR_T_CPP_KEYWORD,
    DECLTYPE_CPP_KEYWORD
  );

  /**
   * new and delete are also members of OVERLOADED_CPP_OPERATORS and CPP_KEYWORDS.
   */
  TokenSet CPP_UNARY_OPERATIONS = TokenSet.create(
    NEW_CPP_KEYWORD,
    DELETE_CPP_KEYWORD
  );

  /**
   * The C++ keyword literals. The Objective-C and C literal kinds are in LITERALS, which has no
   * members in common with this set.
   */
  TokenSet CPP_LITERALS = TokenSet.create(
    TRUE_CPP_KEYWORD,
    FALSE_CPP_KEYWORD,
    NULL_CPP_KEYWORD
  );

  TokenSet CPP_CAST_OPERATIONS = TokenSet.create(
    CONST_CAST_CPP_KEYWORD,
    DYNAMIC_CAST_CPP_KEYWORD,
    STATIC_CAST_CPP_KEYWORD,
    REINTERPRET_CAST_CPP_KEYWORD
  );

  /**
   * Has the same three members as CPP_ACCESS_SPECIFIERS, declared further down.
   */
  TokenSet CPP_VISIBILITY_KEYWORDS = TokenSet.create(
    PRIVATE_CPP_KEYWORD,
    PROTECTED_CPP_KEYWORD,
    PUBLIC_CPP_KEYWORD
  );

  // Directives
  OCElementType IF_DIRECTIVE = new OCPreprocessorDirectiveElementType("#if");
  OCElementType IFDEF_DIRECTIVE = new OCPreprocessorDirectiveElementType("#ifdef");
  OCElementType IFNDEF_DIRECTIVE = new OCPreprocessorDirectiveElementType ("#ifndef");
  OCElementType ELIF_DIRECTIVE = new OCPreprocessorDirectiveElementType("#elif");
  OCElementType ELSE_DIRECTIVE = new OCPreprocessorDirectiveElementType("#else");
  OCElementType ENDIF_DIRECTIVE = new OCPreprocessorDirectiveElementType("#endif");

  OCElementType INCLUDE_DIRECTIVE = new OCPreprocessorDirectiveElementType("#include");
  OCElementType INCLUDE_NEXT_DIRECTIVE = new OCPreprocessorDirectiveElementType("#include_next");
  OCElementType IMPORT_DIRECTIVE = new OCPreprocessorDirectiveElementType("#import");
  
  OCElementType DEFINE_DIRECTIVE = new OCPreprocessorDirectiveElementType("#define");
  OCElementType UNDEF_DIRECTIVE = new OCPreprocessorDirectiveElementType("#undef");

  OCElementType LINE_DIRECTIVE = new OCPreprocessorDirectiveElementType("#line");
  OCElementType ERROR_DIRECTIVE = new OCPreprocessorDirectiveElementType("#error");
  OCElementType WARNING_DIRECTIVE = new OCPreprocessorDirectiveElementType("#warning");
  OCElementType PRAGMA_DIRECTIVE = new OCPreprocessorDirectiveElementType("#pragma");
  /**
   * A keyword type, not a directive type, so it is not in DIRECTIVES, and it is not in any keyword
   * set either.
   */
  OCElementType CPP_PRAGMA_KEYWORD = new OCKeywordElementType("_Pragma");

  OCElementType UNKNOWN_DIRECTIVE = new OCPreprocessorDirectiveElementType("#unknown");
  OCElementType EMPTY_DIRECTIVE = new OCPreprocessorDirectiveElementType("#");

  // ObjC preprocessor keywords
  OCElementType UNKNOWN_AT_KEYWORD = new OCElementType("@unknown");

  // Other
  OCElementType DIRECTIVE_CONTENT = new OCElementType("directive content");

  OCElementType INCLUDE_DIRECTIVE_CONTENT = new OCElementType("directive content");
  /**
   * Declared as IElementType, so TokenHelper's check on the declared field type skips this and the
   * next constant, although their values are OCElementType instances.
   */
  IElementType CODE_DIRECTIVE_CONTENT = new OCElementType("CODE_DIRECTIVE_CONTENT");
  IElementType END_OF_DIRECTIVE_CONTENT = new OCElementType("END_OF_DIRECTIVE_CONTENT");

  /**
   * Every directive constant except CPP_PRAGMA_KEYWORD, which is a keyword type.
   */
  TokenSet DIRECTIVES = TokenSet.create(
    IF_DIRECTIVE, IFDEF_DIRECTIVE, IFNDEF_DIRECTIVE, ELIF_DIRECTIVE, ELSE_DIRECTIVE, ENDIF_DIRECTIVE,
    INCLUDE_DIRECTIVE, INCLUDE_NEXT_DIRECTIVE, IMPORT_DIRECTIVE, DEFINE_DIRECTIVE, UNDEF_DIRECTIVE,
    LINE_DIRECTIVE, ERROR_DIRECTIVE, WARNING_DIRECTIVE, PRAGMA_DIRECTIVE,
    UNKNOWN_DIRECTIVE, EMPTY_DIRECTIVE
  );

  /**
   * Punctuator constants. Several appear in more than one operator set below, so one token can
   * pass several category checks.
   */
  OCPunctuatorElementType LBRACKET = new OCPunctuatorElementType("[");
  OCPunctuatorElementType RBRACKET = new OCPunctuatorElementType("]");
  OCPunctuatorElementType LBRACE = new OCPunctuatorElementType("{");
  OCPunctuatorElementType RBRACE = new OCPunctuatorElementType("}");
  OCPunctuatorElementType LPAR = new OCPunctuatorElementType("(");
  OCPunctuatorElementType RPAR = new OCPunctuatorElementType(")");
  OCPunctuatorElementType DOT = new OCPunctuatorElementType(".");
  OCPunctuatorElementType DEREF = new OCPunctuatorElementType("->");
  OCPunctuatorElementType PLUSPLUS = new OCPunctuatorElementType("++");
  OCPunctuatorElementType MINUSMINUS = new OCPunctuatorElementType("--");
  /**
   * Where a second string is given, it is the C++ alternative spelling of the same operator, for
   * example "and" for "&&" and "not_eq" for "!=".
   */
  OCPunctuatorElementType AND = new OCPunctuatorElementType("&", "bitand");
  OCPunctuatorElementType MUL = new OCPunctuatorElementType("*");
  OCPunctuatorElementType PLUS = new OCPunctuatorElementType("+");
  OCPunctuatorElementType MINUS = new OCPunctuatorElementType("-");
  OCPunctuatorElementType TILDE = new OCPunctuatorElementType("~", "compl");
  OCPunctuatorElementType EXCL = new OCPunctuatorElementType("!", "not");
  OCPunctuatorElementType DIV = new OCPunctuatorElementType("/");
  OCPunctuatorElementType PERC = new OCPunctuatorElementType("%");
  OCPunctuatorElementType LTLT = new OCPunctuatorElementType("<<");
  OCPunctuatorElementType GTGT = new OCPunctuatorElementType(">>");
  OCPunctuatorElementType LT = new OCPunctuatorElementType("<");
  OCPunctuatorElementType GT = new OCPunctuatorElementType(">");
  OCPunctuatorElementType LTEQ = new OCPunctuatorElementType("<=");
  OCPunctuatorElementType GTEQ = new OCPunctuatorElementType(">=");
  OCPunctuatorElementType EQEQ = new OCPunctuatorElementType("==");
  OCPunctuatorElementType EXCLEQ = new OCPunctuatorElementType("!=", "not_eq");
  OCPunctuatorElementType XOR = new OCPunctuatorElementType("^", "xor");
  OCPunctuatorElementType OR = new OCPunctuatorElementType("|", "bitor");
  OCPunctuatorElementType ANDAND = new OCPunctuatorElementType("&&", "and");
  OCPunctuatorElementType OROR = new OCPunctuatorElementType("||", "or");
  OCPunctuatorElementType QUEST = new OCPunctuatorElementType("?");
  OCPunctuatorElementType COLON = new OCPunctuatorElementType(":");
  /**
   * The double-colon token, kept separate from COLON; it belongs to none of the sets here.
   */
  OCPunctuatorElementType COLON2X = new OCPunctuatorElementType("::");
  OCPunctuatorElementType SEMICOLON = new OCPunctuatorElementType(";");
  OCPunctuatorElementType ELLIPSIS = new OCPunctuatorElementType("...");
  OCPunctuatorElementType EQ = new OCPunctuatorElementType("=");
  OCPunctuatorElementType MULTEQ = new OCPunctuatorElementType("*=");
  OCPunctuatorElementType DIVEQ = new OCPunctuatorElementType("/=");
  OCPunctuatorElementType PERCEQ = new OCPunctuatorElementType("%=");
  OCPunctuatorElementType PLUSEQ = new OCPunctuatorElementType("+=");
  OCPunctuatorElementType MINUSEQ = new OCPunctuatorElementType("-=");
  OCPunctuatorElementType LTLTEQ = new OCPunctuatorElementType("<<=");
  OCPunctuatorElementType GTGTEQ = new OCPunctuatorElementType(">>=");
  OCPunctuatorElementType ANDEQ = new OCPunctuatorElementType("&=", "and_eq");
  OCPunctuatorElementType XOREQ = new OCPunctuatorElementType("^=", "xor_eq");
  OCPunctuatorElementType OREQ = new OCPunctuatorElementType("|=", "or_eq");
  OCPunctuatorElementType COMMA = new OCPunctuatorElementType(",");
  // preprocessor punctuators
  OCPunctuatorElementType HASH = new OCPunctuatorElementType("#");
  OCPunctuatorElementType HASHHASH = new OCPunctuatorElementType("##");
  OCPunctuatorElementType TEMPLATE_START_MARK = new OCPunctuatorElementType("<#");
  OCPunctuatorElementType TEMPLATE_STOP_MARK = new OCPunctuatorElementType("#>");

  /**
   * Plain assignment and all ten compound assignment operators.
   */
  TokenSet ASSIGNMENT_OPERATIONS = TokenSet.create(
    EQ, MULTEQ, DIVEQ, PERCEQ, PLUSEQ, MINUSEQ, LTLTEQ, GTGTEQ, ANDEQ, XOREQ, OREQ
  );
  /**
   * AND, MUL, PLUS and MINUS are also binary operators, so membership here does not decide on its
   * own whether a token is used as a unary operator. The __real__ and __imag__ keywords are
   * included as well.
   */
  TokenSet UNARY_OPERATIONS = TokenSet.create(
    AND, MUL, PLUS, MINUS, TILDE, EXCL, __IMAG__KEYWORD, __REAL__KEYWORD
  );
  /**
   * Besides the arithmetic and relational operators, this holds three compound assignments and
   * COMMA. Shift, equality and logical operators are not members.
   */
  TokenSet BINARY_OPERATIONS = TokenSet.create(
    MUL, DIV, PERC, PLUS, MINUS, MULTEQ, DIVEQ, PERCEQ, LT, GT, LTEQ, GTEQ, COMMA
  );
  /**
   * Despite the name, it also holds the four relational operators plus == and !=, together with
   * ++, -- and the arithmetic compound assignments.
   */
  TokenSet ARITHMETIC_OPERATIONS = TokenSet.create(
    MUL, DIV, PERC, PLUS, MINUS, MULTEQ, DIVEQ, PERCEQ, PLUSEQ, MINUSEQ, PLUSPLUS, MINUSMINUS, LT, GT, LTEQ, GTEQ, EQEQ, EXCLEQ
  );
  /**
   * The remainder operators, % and %=, which are also in ARITHMETIC_OPERATIONS.
   */
  TokenSet ONLY_INTEGER_ARITHMETIC_OPERATIONS = TokenSet.create(PERC, PERCEQ);
  TokenSet LOGIC_OPERATIONS = TokenSet.create(EXCL, OROR, ANDAND);
  /**
   * Includes the shift and bitwise compound assignments as well as ~, |, & and ^.
   */
  TokenSet BITLOGIC_OPERATIONS = TokenSet.create(
    TILDE, LTLT, GTGT, OR, AND, LTLTEQ, GTGTEQ, ANDEQ, XOREQ, OREQ, XOR
  );
  TokenSet COMPARISON_OPERATIONS = TokenSet.create(LT, GT, LTEQ, GTEQ, EQEQ, EXCLEQ);

  /**
   * The tokens that can follow the C++ operator keyword. LPAR, RPAR, LBRACKET and RBRACKET are
   * included for the call and subscript forms, and NEW_CPP_KEYWORD and DELETE_CPP_KEYWORD for
   * allocation.
   */
  TokenSet OVERLOADED_CPP_OPERATORS = TokenSet.create(
    PLUS, MINUS, MUL, DIV, PERC, XOR, AND, OR, TILDE, EXCL, EQ, LT, GT, PLUSEQ, MINUSEQ, MULTEQ, DIVEQ,
    PERCEQ, ANDEQ, XOREQ, OREQ, LTLT, GTGT, LTLTEQ, GTGTEQ, EQEQ, EXCLEQ, LTEQ, GTEQ, ANDAND, OROR,
    PLUSPLUS, MINUSMINUS, COMMA, DEREF, NEW_CPP_KEYWORD, DELETE_CPP_KEYWORD, LPAR, RPAR, LBRACKET, RBRACKET
  );

  /**
   * Covers all three comment kinds together with whitespace and EOL_ESCAPE. COMMENTS and
   * WHITESPACES below are its two parts, minus EOL_ESCAPE.
   */
  TokenSet WHITE_SPACE_OR_COMMENT_BIT_SET = TokenSet.create(
    TokenType.WHITE_SPACE, EOL_ESCAPE,
    BLOCK_COMMENT, EOL_COMMENT,
    CONDITIONALLY_NOT_COMPILED_COMMENT
  );
  TokenSet COMMENTS = TokenSet.create(BLOCK_COMMENT, EOL_COMMENT, CONDITIONALLY_NOT_COMPILED_COMMENT);
  TokenSet WHITESPACES = TokenSet.create(TokenType.WHITE_SPACE);


  /**
   * Shares extern, static and register with DECLARATION_SPECIFIERS_IN_TYPES; typedef is only here.
   */
  TokenSet STORAGE_CLASS_SPECIFIERS = TokenSet.create(
    TYPEDEF_KEYWORD, EXTERN_KEYWORD, STATIC_KEYWORD, REGISTER_KEYWORD
  );
  /**
   * Holds inline, explicit, friend and virtual as well, which are not storage-class words.
   */
  TokenSet DECLARATION_SPECIFIERS_IN_TYPES = TokenSet.create(
    EXTERN_KEYWORD, REGISTER_KEYWORD, INLINE_KEYWORD, EXPLICIT_CPP_KEYWORD, STATIC_KEYWORD, FRIEND_CPP_KEYWORD, VIRTUAL_CPP_KEYWORD
  );

  /**
   * IDENTIFIER is a member, so any identifier token passes a check against this set. AUTO_KEYWORD
   * and the C++ character and bool types are included too.
   */
  TokenSet SIMPLE_TYPE_SPECIFIERS = TokenSet.create(
    VOID_KEYWORD, CHAR_KEYWORD, SHORT_KEYWORD, INT_KEYWORD, LONG_KEYWORD, FLOAT_KEYWORD,
    DOUBLE_KEYWORD, SIGNED_KEYWORD, UNSIGNED_KEYWORD, _BOOL_KEYWORD, _COMPLEX_KEYWORD,
    IDENTIFIER,
    BOOL_CPP_KEYWORD, WCHAR_T_CPP_KEYWORD, CHAR16_T_CPP_KEYWORD, CHAR32_T_CPP_KEYWORD,
    AUTO_KEYWORD
  );
  TokenSet COMPOSITE_TYPE_SPECIFIERS = TokenSet.create(
    STRUCT_KEYWORD, CLASS_CPP_KEYWORD, UNION_KEYWORD, ENUM_KEYWORD
  );
  /**
   * The union of simple and composite specifiers, including CLASS_CPP_KEYWORD.
   */
  TokenSet TYPE_SPECIFIERS = TokenSet.orSet(SIMPLE_TYPE_SPECIFIERS, COMPOSITE_TYPE_SPECIFIERS);

  /**
   * The memory qualifiers and TYPENAME_CPP_KEYWORD are members along with const, restrict and
   * volatile.
   */
  TokenSet TYPE_QUALIFIERS = TokenSet.create(
    CONST_KEYWORD, RESTRICT_KEYWORD, VOLATILE_KEYWORD, STRONG_KEYWORD, WEAK_KEYWORD,
    UNSAFE_UNRETAINED_KEYWORD, AUTORELEASING_KEYWORD, BLOCK_KEYWORD, TYPENAME_CPP_KEYWORD
  );

  /**
   * Every member here is also in TYPE_QUALIFIERS.
   */
  TokenSet ARC_TYPE_QUALIFIERS = TokenSet.create(
    STRONG_KEYWORD, WEAK_KEYWORD, UNSAFE_UNRETAINED_KEYWORD, AUTORELEASING_KEYWORD, BLOCK_KEYWORD
  );

  /**
   * Tokens that can stand as a name in C++ code: an identifier, the operator keyword or this.
   */
  TokenSet POSSIBLE_CPP_NAMES = TokenSet.create(IDENTIFIER, OPERATOR_CPP_KEYWORD, THIS_CPP_KEYWORD);

  TokenSet CPP_ACCESS_SPECIFIERS = TokenSet.create(PUBLIC_CPP_KEYWORD, PROTECTED_CPP_KEYWORD, PRIVATE_CPP_KEYWORD);

  /**
   * Builds a name-to-type map by reflection when the class is first used; the map is not changed
   * after that.
   */
  class TokenHelper {
    /**
     * Filled only by the static initializer below; getToken and isIdentForSure only read it.
     */
    private static Map<String, OCElementType> ourTokens = new HashMap<String, OCElementType>();

    static {
      // The whole scan is inside one try, so an IllegalAccessException ends it and keeps whatever
      // entries were added before it.
      try {
        final Field[] fields = OCTokenTypes.class.getDeclaredFields();
        for (Field field : fields) {
          // The test is on the field's declared type. Fields declared as TokenSet,
          // IFileElementType or IElementType are skipped, even if the value they hold is an
          // OCElementType.
          if (OCElementType.class.isAssignableFrom(field.getType())) {
            // Fields of an interface are static, so get takes null as the target object.
            OCElementType value = (OCElementType)field.get(null);
            // Keys come from getName. If two constants report the same name, the later put
            // replaces the earlier one, and only one of them can be found by name.
            ourTokens.put(value.getName(), value);
          }
        }
      }
      catch (IllegalAccessException ignored) {
      }
    }

    @NotNull
    public static OCElementType getToken(String name) {
      final OCElementType elementType = ourTokens.get(name);
      // Never returns null: a name with no entry gives IDENTIFIER, so an unknown word is treated
      // as an identifier.
      return elementType == null ? OCTokenTypes.IDENTIFIER : elementType;
    }

    public static boolean isIdentForSure(String name) {
      OCElementType elementType = ourTokens.get(name);
      // True only when the name has no entry at all. For the name that IDENTIFIER itself reports,
      // getToken returns IDENTIFIER, yet this returns false because that name is in the map.
      return elementType == null;
    }
  }
}
