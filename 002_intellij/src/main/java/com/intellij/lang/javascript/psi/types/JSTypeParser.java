/*
 * Reads the text by recursive descent over one shared position. A union is unary types separated
 * by | or /. A unary type is a primary type with its decorations and generic arguments. A primary
 * type is a parenthesized union, *, a record, a function signature or a name. Each step moves the
 * position only over what it matched, and a failure returns null up through every level. Every
 * token check skips whitespace first, so spaces may stand between any two tokens.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Reads a type expression as declarations and doc comments write it: unions A|B (or A/B),
 * decorations ?T !T T= T[], generics Vector.&lt;T&gt;, function(A, B):R, records {a: T, b} and *.
 */
public class JSTypeParser {
  private final String myText;
  private final JSTypeSource mySource;
  /**
   * Index of the next unread character.
   */
  private int myPos;

  public JSTypeParser(String text, JSTypeSource source) {
    myText = text;
    mySource = source;
  }

  /** The type, or null when the text is not a whole type expression. */
  public JSType parse() {
    JSType type = parseUnion();
    skipSpaces();
    // Text left after the type, such as the B in "A B", fails the whole parse.
    return myPos == myText.length() ? type : null;
  }

  private JSType parseUnion() {
    List<JSType> types = new ArrayList<JSType>();
    do {
      JSType type = parseUnary();
      if (type == null) return null;
      types.add(type);
    }
    while (eat('|') || eat('/'));
    // One type stands for itself; only two or more become a union.
    return types.size() == 1 ? types.get(0) : new JSCompositeTypeImpl(mySource, types);
  }

  private JSType parseUnary() {
    EnumSet<JSTypeVisitor.TypeDecoration> decorations = EnumSet.noneOf(JSTypeVisitor.TypeDecoration.class);
    // Only one of ? and ! is read, so ?!T fails because ! cannot start a primary type.
    if (eat('?')) decorations.add(JSTypeVisitor.TypeDecoration.NULLABLE);
    else if (eat('!')) decorations.add(JSTypeVisitor.TypeDecoration.NOT_NULLABLE);
    JSType type = parsePrimary();
    if (type == null) return null;
    List<JSType> generics = new ArrayList<JSType>();
    // Both Vector.<T> and Vector<T> are read; an argument list that does not close with > fails
    // the type.
    if ((eat(".<") || eat('<')) && !(parseList(generics) && eat('>'))) return null;
    if (eat("[]")) decorations.add(JSTypeVisitor.TypeDecoration.ARRAY);
    if (eat('=')) decorations.add(JSTypeVisitor.TypeDecoration.OPTIONAL);
    // The decorations are read in a fixed order: ?T[]= parses, but T=[] leaves [] unread and
    // fails. A type with no decoration and no arguments is returned as it is.
    return decorations.isEmpty() && generics.isEmpty() ? type : new JSDecoratedTypeImpl(type, decorations, generics, mySource);
  }

  private JSType parsePrimary() {
    if (eat('(')) {
      JSType type = parseUnion();
      return type != null && eat(')') ? type : null;
    }
    if (eat('*')) return JSType.ANY;
    if (eat('{')) return parseRecord();
    String name = parseName();
    if (name == null) return null;
    // function is a plain name unless ( follows it.
    if ("function".equals(name) && eat('(')) return parseFunction();
    return JSTypeImpl.createType(name, mySource);
  }

  private JSType parseFunction() {
    List<JSType> parameters = new ArrayList<JSType>();
    // The empty list function() is checked first because parseList needs at least one type.
    if (!eat(')') && !(parseList(parameters) && eat(')'))) return null;
    JSType returnType = null;
    // The return type is a unary type, not a union, so function():A|B is read as a union of
    // function():A and B.
    if (eat(':') && (returnType = parseUnary()) == null) return null;
    return new JSFunctionTypeImpl(mySource, parameters, returnType);
  }

  /** Types separated by commas; false when one is not a type. */
  private boolean parseList(List<JSType> types) {
    do {
      JSType type = parseUnion();
      if (type == null) return false;
      types.add(type);
    }
    while (eat(','));
    return true;
  }

  private JSType parseRecord() {
    JSRecordTypeImpl record = new JSRecordTypeImpl();
    // {} gives a record with no properties.
    if (eat('}')) return record;
    do {
      String name = parseName();
      if (name == null) return null;
      JSType type = null;
      // A property without a colon, such as b in {a: T, b}, is added with a null type.
      if (eat(':') && (type = parseUnion()) == null) return null;
      record.addProperty(name, type);
    }
    while (eat(','));
    return eat('}') ? record : null;
  }

  /** A dotted name, such as flash.utils.Dictionary. */
  private String parseName() {
    skipSpaces();
    int start = myPos;
    while (myPos < myText.length()) {
      char c = myText.charAt(myPos);
      if (Character.isJavaIdentifierPart(c) ||
          c == '.' && myPos + 1 < myText.length() && Character.isJavaIdentifierStart(myText.charAt(myPos + 1))) {
        myPos++;
      }
      else {
        break;
      }
    }
    // Null when no name character stands at the position.
    return myPos > start ? myText.substring(start, myPos) : null;
  }

  private boolean eat(char c) {
    return eat(String.valueOf(c));
  }

  private boolean eat(String s) {
    skipSpaces();
    if (!myText.startsWith(s, myPos)) return false;
    myPos += s.length();
    return true;
  }

  private void skipSpaces() {
    while (myPos < myText.length() && Character.isWhitespace(myText.charAt(myPos))) myPos++;
  }
}
