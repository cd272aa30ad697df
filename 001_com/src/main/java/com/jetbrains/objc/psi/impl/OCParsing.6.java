package com.jetbrains.objc.psi.impl;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.OCTypedefsScope;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCParsing {
  private final PsiBuilder myBuilder;

  private boolean myIsCppSupport = true;

  private PsiBuilder.Marker myLastMacro;
  @NotNull
  private OCTypedefsScope myLocalTypedefs;

  /**
   * Recovery callback passed to errorAndSkipToken. It parses a brace-delimited block.
   */
  private BlockParser BLOCK_STATEMENT_PARSER = new BlockParser() {
    @Override
    public void parseBlock() {
      OCParsing.this.parseCompoundStatement();
    }
  };

  private enum DeclarationContext {
    FILE,
    STRUCT,
    PARAMETER_LIST,
    CODE_BLOCK,
    CPP_NEW_EXPRESSION;
  }

  /**
   * Inside a code block, a statement that can't start a declaration is rejected up front, so
   * expression statements are not parsed as types.
   */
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
  
  private enum TypeParsingResult {
    TYPE_PARSED_FOR_SURE, // known type name, e.g. class name or 'int'
    TYPE_PARSED, // e.g. some identifier that may be a type
    EMPTY_TYPE_PARSED, // type name omitted, e.g. constructor or destructor
    NONE; // nothing parsed

    /**
     * An omitted type name (ctor or dtor) counts as empty just like no type at all.
     */
    public boolean isEmpty() {
      return this == NONE || this == EMPTY_TYPE_PARSED;
    }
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

      // Modifiers are consumed without setting the result. A 'typename' makes the next name be
      // parsed as a C++ type with no symbol lookup.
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
          // Once any type has been parsed, a further name ends the list. In "Foo bar", 'bar' is
          // left for the declarator.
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
            // A name known as both a type and a value stays uncertain.
            isTypeForSure = OCTypedefsScope.isType(kind) && !OCTypedefsScope.isValue(kind);
            sureCppTypename = OCTypedefsScope.isCppType(kind);
          }

          // PROTOCOL NAME
          if (token == OCTokenTypes.LT) {
            // A leading '<' is a protocol list with no type name before it, so an empty name node
            // stands in for the missing name.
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
                // Without a closing '>', a sure type keeps its parse and reports an error.
                // Otherwise the name and the protocol list are rolled back and the specifier list
                // ends there.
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
              // In a code block, "a < b" may be an expression, so the name is reparsed as a C++
              // type only when it is known to be a typename.
              if (sureCppTypename || context != DeclarationContext.CODE_BLOCK) {
                parseQualifiedCppType();
              }
              else {
                parseQualifiedIdentifier();
              }
            }
          }

          // For an empty type, ref wraps only an empty name node, so it is dropped rather than
          // made a reference.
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
            // A simple type keyword right after a struct or enum body means the ';' is missing, as
            // in "struct S {} int x".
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

      // Only the first parsed specifier sets the result. Later specifiers leave it unchanged.
      if (bareMinimumTypeParsed == TypeParsingResult.NONE) {
        bareMinimumTypeParsed = isTypeForSure ? TypeParsingResult.TYPE_PARSED_FOR_SURE : TypeParsingResult.TYPE_PARSED;
      }
    }
    parseAttributes();
    // typeElement is always either completed or dropped, so no marker stays open.
    if (createTypeElement) {
      done(typeElement, OCElementTypes.TYPE_ELEMENT);
    }
    else {
      typeElement.drop();
    }
    return bareMinimumTypeParsed;
  }

  /**
   * Pure lookahead, always rolled back. It is true only in file or struct scope, or after 'auto',
   * when the name is the declared entity itself. That holds for a name ending in 'operator', a
   * name followed by ';', '=' or ':', or one followed by "()" or "(" plus a specifier other than
   * an identifier. Example: "Foo();" gives true, "Foo(x)" gives false.
   */
  private boolean detectDeclarationWithoutType(final DeclarationContext context, final boolean wasAuto) {
    boolean result = false;
    if (context == DeclarationContext.FILE || context == DeclarationContext.STRUCT || wasAuto) {
      final PsiBuilder.Marker start = mark();
      String singleName = myBuilder.getTokenText();
      final List<String> name = parseQualifiedCppType();
      
      if ( myIsCppSupport ) {
        if (name != null) {
          // If no qualified name was returned, the first token's text is kept.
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

  /**
   * Lookahead that decides whether the text after a declarator name is a C++ initializer (true) or
   * a parameter list (false). With skip = false it consumes the next token itself and always rolls
   * back. With skip = true the caller has already advanced and owns the rollback, so nested checks
   * share one marker.
   */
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
          // Within this method, innerCall = true is passed only together with skip = true, so
          // returning here leaves no marker open.
          if (innerCall) return false;
          skipQualifiedIdentifier();

          if (tt() == OCTokenTypes.LPAR) {
            advance();
            // A type name followed by "()" counts as an initializer. If there are arguments, the
            // result is decided by checking them recursively.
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

            // For "*", "&" or "&&" followed by ',' or ')', the text reads as an unnamed parameter
            // declarator. For "ident," the check goes on with the next argument.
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
                // In a code block, "a, b" after an identifier is taken as an expression list.
                // Elsewhere the check goes on past the comma.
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
    // 'class' is looked up as a keyword here so that C++ classes are recognised.
    IElementType token = ttOrCppKeyword(OCTokenTypes.CLASS_CPP_KEYWORD);

    final boolean isStruct = token == OCTokenTypes.STRUCT_KEYWORD;
    final boolean isUnion = token == OCTokenTypes.UNION_KEYWORD;
    final boolean isEnum = token == OCTokenTypes.ENUM_KEYWORD;
    final boolean isCppClass = token == OCTokenTypes.CLASS_CPP_KEYWORD;

    assert isStruct || isUnion || isEnum || isCppClass;

    // structMarker is always completed. A C++ class is marked STRUCT.
    PsiBuilder.Marker structMarker = mark();
    advance();
    // In "enum class", 'class' is consumed so that the name follows.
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
    // ':' also starts a body, because it opens a base clause or an enum's underlying type.
    final boolean hasBody = bodyMarker == OCTokenTypes.LBRACE || bodyMarker == OCTokenTypes.COLON;
    if (hasBody) {
      refMarker.drop();

      if (isEnum) {
        parseEnumBody();
      }
      else if (hasName) {
        // The body is parsed inside the namespace of a qualified name such as "A::B", and enter
        // and leave always run as a pair. The last component becomes the struct name used for
        // constructor detection.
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
    // Without '{', as in "enum E : int;", the enum has no constant list.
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
        // A missing comma before an identifier is only reported, so that the next constant still
        // parses. Any other token goes through errorAndSkipToken.
        errorAndSkipToken("Expecting comma between enum constants", BLOCK_STATEMENT_PARSER, OCElementTypes.UNKNOWN_CPP_CODE);
      }
    }

    expectToken(OCTokenTypes.RBRACE, "} expected");
  }

  private void parseEnumConstant() {
    final PsiBuilder.Marker constMarker = mark();
    final PsiBuilder.Marker declarator = mark();
    if (OCTokenTypes.IDENTIFIER == tt()) {
      // Each constant is registered as a value in the local scope, so later lookups do not take it
      // for a type.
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

    // Consumes the '{' (or whatever token parseBaseClause stopped at).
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
      // The loop stops at '{' or at end of input, where tt() is null. Unrecognised tokens are
      // skipped one at a time.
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

            // Built-in type keywords become a TYPE_ELEMENT. Names become a REFERENCE_ELEMENT.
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

      // needComma becomes true only after a base type is parsed, so it also means "at least one
      // base seen".
      if (!needComma) {
        error("Expecting base type");
      }

      done(baseClause, OCElementTypes.CPP_BASE_CLAUSE);
    }
  }

  private static final TokenSet CPP_ACCESS_SPECIFIERS = TokenSet.create(
    OCTokenTypes.PUBLIC_CPP_KEYWORD,
    OCTokenTypes.PROTECTED_CPP_KEYWORD,
    OCTokenTypes.PRIVATE_CPP_KEYWORD
  );

  private static final TokenSet CPP_SPECIFIERS_FIRST = TokenSet.orSet(
    OCParsing.SPECIFIERS_FIRST,
    OCParsing.CPP_ONLY_SPECIFIERS_FIRST
  );

  /**
   * Returns false only when the entry is not a field declaration. The caller then recovers.
   */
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
}
