/*
 * Parses the XML form of a project file into a PBXObject tree through the plist driver, which
 * calls back into createDict, readDict and readBasicValue. readDict tracks the nesting depth.
 * Outside pbxuser files, it turns each direct entry of the depth-2 "objects" dictionary into a
 * kind-specific object whose id is the entry's key. Those objects collect in a private map.
 * parseFile then lets NSPbxParser.initObjectReferences wire up the references, and only afterwards
 * copies the map into the caller's map.
 */
package com.jetbrains.cidr.xcode.pbxproj;

import com.intellij.openapi.util.JDOMUtil;
import com.jetbrains.cidr.xcode.model.PBXFactory;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.plist.XMLPlistDriverImpl;

import gnu.trove.THashMap;

import java.io.IOException;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class XMLPbxParser extends XMLPlistDriverImpl<PBXObject> {
  private final boolean isPbxUserFile;
  private final CharSequence myText;

  private final PBXProjectFile myProjectFile;
  /**
   * Caller-owned map; it only receives entries after a parse finishes without an exception.
   */
  private final Map<PbxId, PBXObject> myFinalObjectsMap;

  /**
   * Nesting level of the readDict call in progress: incremented on entry and decremented before
   * return.
   */
  private int myDepth = 0;
  /**
   * True while the entries of the objects dictionary are being read.
   */
  private boolean isReadingObjectsSection = false;

  private final Map<PbxId, PBXObject> myObjectsMap = new THashMap<PbxId, PBXObject>();


  public XMLPbxParser(CharSequence text, boolean pbxuserFile, PBXProjectFile projectFile, final Map<PbxId, PBXObject> objectsMap) {
    isPbxUserFile = pbxuserFile;
    myText = text;
    myProjectFile = projectFile;
    myFinalObjectsMap = objectsMap;
  }

  @NotNull
  public PBXObject parseFile() throws IOException, IllegalStateException {
    final PBXObject result = doRead(new DocumentLoader() {
      @Override
      @NotNull
      public Document loadDocument() throws JDOMException, IOException {
        final Document document = JDOMUtil.loadDocument(myText);
        // A null document becomes an IllegalStateException instead of reaching the driver.
        if (document == null) {
          throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/pbxproj/XMLPbxParser$1.loadDocument must not return null");
        }
        return document;
      }
    });

    // References are set up against the local map before it is published, so a failure here leaves
    // the caller's map untouched.
    NSPbxParser.initObjectReferences(result, myProjectFile, myObjectsMap);
    myFinalObjectsMap.putAll(myObjectsMap);
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/pbxproj/XMLPbxParser.parseFile must not return null");
    }
    return result;
  }

  @Override
  @NotNull
  protected PBXObject createDict() {
    // Every dictionary starts as a plain PBXObject bound to the project file; readDict replaces
    // only object entries with a subclass.
    final PBXObject object = new PBXObject(myProjectFile);
    if (object == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/pbxproj/XMLPbxParser.createDict must not return null");
    }
    return object;
  }

  @Override
  @NotNull
  protected PBXObject readDict(@NotNull final String key, @NotNull final Element dictElement) {
    if (key == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/xcode/pbxproj/XMLPbxParser.readDict must not be null");
    }
    if (dictElement == null) {
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/xcode/pbxproj/XMLPbxParser.readDict must not be null");
    }
    myDepth++;
    // Only the call that set the flag clears it, so nested calls returning at depth 3 or deeper
    // leave it on.
    boolean isThisObjectSession = false;
    if (!isPbxUserFile && myDepth == 2 && "objects".equals(key)) { // read objects section
      isThisObjectSession = true;
      isReadingObjectsSection = true;
    }

    PBXObject result = super.readDict(key, dictElement);

    // Checked after the children have been read, so only direct entries of objects are registered,
    // not dictionaries nested inside them.
    if (myDepth == 3 && isReadingObjectsSection) {
      final String kind = result.getKind();
      if (kind != null) {
        // PBXFactory builds the subclass for the kind, and the parsed attributes are copied into
        // it. An entry with a null kind stays a plain PBXObject but still gets an id and is
        // registered.
        PBXObject newObject = PBXFactory.createObject(kind, myProjectFile);
        newObject.putAll(result);
        result = newObject;
      }
      // The entry's key becomes its id; a repeated key replaces the earlier map entry.
      final PbxId id = PbxId.fromString(key);
      result.setId(id);
      myObjectsMap.put(id, result);
    }

    if (isThisObjectSession) {
      isReadingObjectsSection = false;
    }
    myDepth--;
    final PBXObject object = result;
    if (object == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/pbxproj/XMLPbxParser.readDict must not return null");
    }
    return object;
  }

  @Nullable
  @Override
  protected Object readBasicValue(@NotNull final String type, @NotNull final Element valueElement) {
    if (type == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/xcode/pbxproj/XMLPbxParser.readBasicValue must not be null");
    }
    if (valueElement == null) {
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/xcode/pbxproj/XMLPbxParser.readBasicValue must not be null");
    }
    Object result = super.readBasicValue(type, valueElement);
    // Every non-null basic value is stored as its toString text, so a number is kept as its
    // digits; null stays null.
    return result == null ? null : result.toString();
  }

}
