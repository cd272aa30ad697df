/*
 * Recursive-descent parser, driven by PbxLexer, that turns the brace-and-semicolon text form of a
 * project file into a tree of PBXObject dictionaries, lists and strings. Dictionaries directly
 * under the root's objects key, or at the root of a pbxuser file, are keyed by ids; each is stored
 * under its id and replaced by a typed PBXFactory object once its kind is known. After the whole
 * text parses, initObjectReferences turns every string equal to a known id into an
 * ObjectReference. Only then are the ids copied into the caller's map, so a failed parse leaves
 * that map unchanged.
 */
package com.jetbrains.cidr.xcode.pbxproj;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.xcode.SpecParser;
import com.jetbrains.cidr.xcode.SpecParsingException;
import com.jetbrains.cidr.xcode.model.PBXFactory;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class NSPbxParser extends SpecParser {
  private final boolean myPbxuserFile;
  private final PbxLexer myLexer;
  private final PBXProjectFile myFile;
  private final Map<PbxId, PBXObject> myFinalObjectsMap;
  private final Map<PbxId, PBXObject> myObjectsMap = new THashMap<PbxId, PBXObject>();
  /**
   * Nesting level of the dictionary being parsed; 1 means attributes of the root dictionary, the
   * only level where the objects key is recognised.
   */
  private int myDepth = 0;

  public NSPbxParser(final CharSequence text,
                     boolean pbxuserFile,
                     PBXProjectFile file,
                     Map<PbxId, PBXObject> objectsMap) {
    myPbxuserFile = pbxuserFile;
    myLexer = new PbxLexer();
    myLexer.start(text);
    myFile = file;
    myFinalObjectsMap = objectsMap;
  }

  public PBXObject parseFile() {
    // If the text does not start with an opening brace, exactly one token is skipped before the
    // root dictionary is expected.
    if (myLexer.getTokenType() != PbxTokenType.LBRACE) {
      myLexer.nextToken();
    }
    PBXObject result = parseObject(myPbxuserFile);
    // A null token type means the lexer reached the end; anything left after the root dictionary
    // is an error.
    if (myLexer.getTokenType() != null) {
      throw new SpecParsingException("Cannot parse to the end of file");
    }
    initObjectReferences(result, myFile, myObjectsMap);
    myFinalObjectsMap.putAll(myObjectsMap);
    return result;
  }

  @NotNull
  static Object initObjectReferences(@NotNull Object object, @NotNull final PBXProjectFile projectFile, @NotNull final Map<PbxId, PBXObject> objects) {
    if (object instanceof String) {
      PbxId id = PbxId.fromString((String)object);
      if (objects.containsKey(id)) {
        return new ObjectReference(id, projectFile);
      }
    }
    else if (object instanceof PBXObject) {
      for (Map.Entry<String, Object> each : ((PBXObject)object).entrySet()) {
        each.setValue(initObjectReferences(each.getValue(), projectFile, objects));
      }
    }
    else if (object instanceof ArrayList) {
      ArrayList list = (ArrayList)object;
      for (int i = 0; i < list.size(); i++) {
        list.set(i, initObjectReferences(list.get(i), projectFile, objects));
      }
    }

    return object;
  }

  private PBXObject parseObject(boolean isObjectsSection) {
    expectAndNext(myLexer, PbxTokenType.LBRACE);
    myDepth += 1;
    PBXObject result = new PBXObject(myFile);
    boolean converted = false;
    while (myLexer.getTokenType() != PbxTokenType.RBRACE) {
      parseAttribute(result, isObjectsSection);
      // The first time an attribute gives the dictionary a kind, a typed object from PBXFactory
      // takes its place and the attributes read so far are copied into it; later attributes go
      // straight into the typed object.
      if (!converted) {
        String kind = result.getKind();
        if (kind != null) {
          PBXObject newObject = PBXFactory.createObject(kind, myFile);
          if (!result.isEmpty()) {
            newObject.putAll(result);
          }
          result = newObject;
          converted = true;
        }
      }
    }
    myDepth -= 1;
    expectAndNext(myLexer, PbxTokenType.RBRACE);
    return result;
  }

  private void parseAttribute(final PBXObject answer, boolean isObject) {
    String key;
    PbxId id = PbxId.NONE;
    String comment = null;
    IElementType tt = myLexer.getTokenType();
    // A key may be a bare value or a quoted string, whose quotes are stripped and escapes undone.
    // Inside an id-keyed section the key is also the object's id.
    if (tt == PbxTokenType.VALUE || tt == PbxTokenType.STRING_LITERAL) {
      key = myLexer.getTokenText();
      if (tt == PbxTokenType.STRING_LITERAL) {
        final String unquoted = key.substring(1, key.length() - 1);
        key = StringUtil.unescapeStringCharacters(unquoted);
      }
      if (isObject) {
        id = PbxId.fromString(key);
      }
    }
    else {
      throw error(myLexer,"Object attribute key expected");
    }
    myLexer.nextTokenOrComment();
    if (myLexer.getTokenType() == PbxTokenType.COMMENT) {
      if (isObject) {
        comment = myLexer.getTokenText();
      }
      myLexer.nextToken();
    }
    expectAndNext(myLexer, PbxTokenType.EQ);
    // The value of objects at depth 1 is parsed as an id-keyed section, except in a pbxuser file,
    // whose root was already parsed that way.
    Object value = parseValue(!myPbxuserFile && (myDepth == 1 && "objects".equals(key)), isObject);
    expectAndNext(myLexer, PbxTokenType.SEMICOLON);
    if (value instanceof PBXObject) {
      PBXObject object = (PBXObject)value;
      object.setId(id);
      // Only dictionaries read inside an id-keyed section carry a real id and are registered; a
      // repeated id replaces the earlier entry.
      if (id != PbxId.NONE) {
        myObjectsMap.put(id, object);
      }
    }
    answer.setAttribute(key, value);
  }

  private Object parseValue(boolean isObjectSection, boolean isObject) {
    IElementType tt = myLexer.getTokenType();
    if (tt == PbxTokenType.LBRACE) {
      return parseObject(isObjectSection);
    }
    else if (!isObject) {
      if (tt == PbxTokenType.LPAR) {
        return parseList();
      }
      else if (tt == PbxTokenType.VALUE) {
        String result = myLexer.getTokenText();
        myLexer.nextToken();
        return result;
      }
      else if (tt == PbxTokenType.STRING_LITERAL) {
        String text = myLexer.getTokenText();
        myLexer.nextToken();
        try {
          return StringUtil.unescapeStringCharacters(text.substring(1, text.length() - 1));
        }
        catch (StringIndexOutOfBoundsException e) {
          throw error(myLexer, "cannot unescape string: " + text);
        }
      }
    }
    throw error(myLexer, "Cannot parse value, unexpected token type");
  }

  private Object parseList() {
    expectAndNext(myLexer, PbxTokenType.LPAR);
    List<Object> answer = new ArrayList<Object>();
    while (myLexer.getTokenType() != PbxTokenType.RPAR) {
      answer.add(parseValue(false, false));
      // The comma is optional, so a trailing comma before the closing parenthesis is accepted.
      if (myLexer.getTokenType() == PbxTokenType.COMMA) {
        myLexer.nextToken();
      }
    }
    expectAndNext(myLexer, PbxTokenType.RPAR);
    return answer;
  }

}
