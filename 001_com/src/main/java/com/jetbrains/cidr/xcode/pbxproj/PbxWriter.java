/*
 * Serialises a PBXProjectFile into the text project format by appending to one StringBuilder,
 * which getResult returns. write(PBXProjectFile) emits the top-level keys. writeSections groups
 * the objects by kind into sorted sections, and each entry goes through writeObject,
 * writeObjectBody, writeAttribute and the recursive writeValue. Indentation is shared state:
 * indent and unindent change the level, and write adds the pending tabs only just before the next
 * non-newline text. Entries whose kind is in myInlineSections are written on one line, and nested
 * values follow their parent's layout.
 */
package com.jetbrains.cidr.xcode.pbxproj;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.xcode.model.PBXObject;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class PbxWriter {
  /**
   * Current nesting level; indentsToWrite is the number of tabs still owed before the next text on
   * the current line, and is zero once they are written.
   */
  private int indent = 0;
  private int indentsToWrite = 0;

  /**
   * Also resets the pending tabs, so a level change made right after a newline applies to the next
   * line: writing "{" and "\n" at level 1 and then calling indent() leaves two tabs for the first
   * attribute.
   */
  private void indent() {
    indent++;
    indentsToWrite = indent;
  }

  private void unindent() {
    indent--;
    indentsToWrite = indent;
  }

  private final StringBuilder myBuilder = new StringBuilder();

  /**
   * Bypasses the tab logic; section marker lines use it so they stay at column zero.
   */
  private void rawWrite(final String str) {
    myBuilder.append(str);
  }

  private void write(final String str) {
    // Newlines come back as their own tokens, and each one re-arms the pending tabs. Tabs are
    // emitted only before non-newline text, so empty lines carry no tabs and an empty string
    // writes nothing.
    final StringTokenizer t = new StringTokenizer(str, "\n", true);
    while (t.hasMoreTokens()) {
      final String token = t.nextToken();
      if ("\n".equals(token)) {
        indentsToWrite = indent;
      } else {
        for (int i = 0; i < indentsToWrite; i++) {
          rawWrite("\t");
        }
        indentsToWrite = 0;
      }
      rawWrite(token);
    }
  }

  public String getResult() {
    return myBuilder.toString();
  }

  /**
   * The builder is never reset, so each call appends another copy after any earlier output.
   */
  public void write(final PBXProjectFile file) {
    write("// !$*UTF8*$!\n");
    write("{\n");
    indent();
    write("archiveVersion = " + file.getArchiveVersion() + ";\n");
    write("classes = {\n};\n");
    write("objectVersion = " + file.getObjectVersion() + ";\n");
    write("objects = {\n");
    writeSections(file);
    write("};\n");
    write("rootObject = " + refText(file.getProjectObject(), false) + ";\n");
    unindent();
    write("}\n");
  }

  private static String refText(final PBXObject obj, final boolean debug) {
    String comment = debug ? null : obj.getComment();
    return obj.getId().asString() + (comment == null ? "" : " /* " + comment + " */");
  }

  private void writeSections(final PBXProjectFile file) {
    // Any object without a kind aborts the whole write with a RuntimeException.
    MultiMap<String, PBXObject> sections = new MultiMap<String, PBXObject>();
    for (final PBXObject object : file.getObjects()) {
      String kind = object.getKind();
      if (kind == null) {
        throw new RuntimeException("Unknown object: " + object.getDebugString());
      }
      sections.putValue(kind, object);
    }

    // Section names sort in natural String order, and the objects within a section sort by
    // ID_COMPARATOR, so the output order does not depend on the order returned by getObjects.
    final List<String> sectionsSorted = new ArrayList<String>(sections.keySet());
    Collections.sort(sectionsSorted);

    for (final String section : sectionsSorted) {
      // Markers are written raw at column zero, with a blank line before each Begin marker; the
      // objects between them sit one level deeper than the objects key.
      rawWrite("\n/* Begin ");
      rawWrite(section);
      rawWrite(" section */\n");

      final List<PBXObject> sortedObjects = new ArrayList<PBXObject>(sections.get(section));
      Collections.sort(sortedObjects, PBXObject.ID_COMPARATOR);

      indent();
      for (final PBXObject object : sortedObjects) {
        writeObject(object, false);
      }
      unindent();
      rawWrite("/* End ");
      rawWrite(section);
      rawWrite(" section */\n");
    }
  }

  /**
   * Writes one "id = {...};" entry and ends the line; with debug set, comments are dropped from
   * this id and from every resolved reference inside the body.
   */
  public void writeObject(final PBXObject object, final boolean debug) {
    write(refText(object, debug));
    write(" = ");
    writeObjectBody(object, debug);
    write(";\n");
  }

  private final Set<String> myInlineSections = new THashSet<String>(
    Arrays.asList("PBXFileReference", "PBXBuildFile"));

  private void writeObjectBody(final PBXObject object, final boolean debug) {
    final String kind = object.getKind();
    boolean inline = kind == null || myInlineSections.contains(kind);
    writeObjectBody(object, inline, debug);
  }

  private void writeObjectBody(final PBXObject object, final boolean inline, final boolean debug) {
    write("{");
    if (!inline) {
      write("\n");
      indent();
    }

    // isa is taken out of the key list and written first, and the rest follow alphabetically: keys
    // name, isa, path come out as isa, name, path.
    final List<String> attributes = new ArrayList<String>(object.keySet());
    final boolean hasIsa = attributes.remove("isa");
    if (hasIsa) {
      writeAttribute(object, "isa", inline, debug);
    }

    Collections.sort(attributes);
    for (final String attribute : attributes) {
      writeAttribute(object, attribute, inline, debug);
    }

    if (!inline) {
      unindent();
    }
    write("}");
  }

  private void writeAttribute(final PBXObject object, final String attributeName, final boolean inline, final boolean debug) {
    write(encodeName(attributeName));
    write(" = ");
    // Only a remoteGlobalIDString reference is written as a bare id with no comment; references
    // inside its collections or maps are resolved again.
    writeValue(object.get(attributeName), inline, !"remoteGlobalIDString".equals(attributeName), debug);
    write(";");
    // Inline attributes are separated by a space, so an inline body reads "{a = b; c = d; }".
    if (inline) {
      write(" ");
    } else {
      write("\n");
    }
  }

  /**
   * Dispatches on the runtime type; null, or a value of any other type, writes nothing.
   */
  private void writeValue(final Object value, final boolean inline, final boolean resolveObjects, final boolean debug) {
    if (value instanceof String) {
      final String raw = (String)value;
      write(encodeName(raw));
    } else if (value instanceof ObjectReference) {
      // A reference that does not resolve falls back to its raw id even when resolution is
      // requested.
      PBXObject pbxObject = ((ObjectReference)value).resolveObject();
      if (pbxObject != null && resolveObjects) {
        write(refText(pbxObject, debug));
      } else {
        write(((ObjectReference)value).getId().asString());
      }
    } else if (value instanceof PBXObject) {
      // A nested object takes the caller's inline flag rather than one derived from its own kind,
      // so it matches its parent's layout.
      writeObjectBody((PBXObject)value, inline, debug);
    } else if (value instanceof Collection) {
      // Every element, including the last, is followed by a comma; non-inline lists put each
      // element on its own line, one level deeper.
      write("(");
      if (!inline) {
        indent();
        write("\n");
      }

      for (final Object item : (Collection)value) {
        writeValue(item, inline, true, debug);
        write(",");
        if (inline) {
          write(" ");
        } else {
          write("\n");
        }
      }
      if (!inline) {
        unindent();
      }
      write(")");
    } else if (value instanceof Map) {
      write("{");
      if (!inline) {
        indent();
        write("\n");
      }
      final Map<String,Object> map = (Map)value;
      // Keys are treated as Strings and sorted, and each entry is written like an attribute, "key
      // = value;".
      final List<String> keys = new ArrayList<String>(map.keySet());
      ContainerUtil.sort(keys);
      for (final String key : keys) {
        write(encodeName(key));
        write(" = ");
        writeValue(map.get(key), inline, true, debug);
        write(";");
        if (inline) {
          write(" ");
        } else {
          write("\n");
        }
      }
      if (!inline) {
        unindent();
      }
      write("}");
    }
  }

  private static String encodeName(final String raw) {
    // Names made only of word characters, dots, slashes and dollar signs stay bare, e.g. main.m.
    // Anything else, including the empty string, is quoted with its characters escaped, so My App
    // becomes "My App".
    if (raw.matches("[\\w\\./$]+")) {
      return raw;
    }
    return "\"" + StringUtil.escapeStringCharacters(raw) + "\"";
  }
}
