/*
 * Converts property lists between XML text and in-memory values using JDOM. Reading requires a
 * root named plist and decodes its first dict; convert pairs each key element with the sibling
 * after it, and readValue and readArray recurse on the element name. Writing goes the other way:
 * elementWithObject picks an element kind from the runtime type and recurses through maps and
 * lists, and the whole tree is built before anything is written to the stream. Both directions use
 * the one static DATE_FORMAT.
 */
package com.jetbrains.cidr.xcode.plist;

import com.intellij.openapi.util.JDOMUtil;
import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.SpecParsingException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XMLPlistDriver extends PlistDriver {
  /**
   * Shared by read and write; SimpleDateFormat is not thread-safe, so concurrent parse or format
   * calls on this one instance can interfere. The zone is set to UTC to match the literal 'Z' in
   * the text.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

  static {
    // Without UTC the formatter would use the JVM default zone, shifting times by the local offset
    // while the text still claims Z.
    DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  @Override
  @NotNull
  public Plist read(@NotNull InputStream stream) throws IOException, InvalidSpecException {
    try {
      final Document doc = JDOMUtil.loadDocument(stream);
      // A document with no root element yields an empty Plist instead of an error.
      if (!doc.hasRootElement()) {
        return new Plist();
      }

      final Element root = doc.getRootElement();
      if (!"plist".equals(root.getName())) {
        throw new SpecParsingException("Unknown xml format. Root element is '" + root.getName() + "'");
      }
      // Only the first dict under plist is read. If plist has no dict child, a parse error is thrown.
      final Element dictElement = root.getChild("dict");
      if (dictElement == null) {
        throw new SpecParsingException("Unknown xml format. No dict element under plist");
      }
      return convert(dictElement);
    }
    catch (JDOMException e) {
      throw new SpecParsingException(e);
    }
  }

  /**
   * Builds a fresh Plist from one dict element; nested dicts come back here through readValue, so
   * depth follows the XML nesting.
   */
  private static Plist convert(@NotNull final Element dictElement) {
    final Plist dict = new Plist();

    final List children = dictElement.getChildren();

    // keys and their values alternate as sibling elements
    for (int i = 0; i < children.size(); i++) {
      final Object keyNode = children.get(i);
      if (keyNode instanceof Element) {
        final Element keyElement = (Element)keyNode;
        if ("key".equals(keyElement.getName())) {
          final String keyName = keyElement.getValue();
          // Advancing i here consumes the value, so the loop's own increment moves on to the next
          // key; a child that is not a key is skipped on its own.
          i++;
          final Object valueNode = children.get(i);
          if (valueNode instanceof Element) {
            final Element valueElement = (Element)valueNode;
            final Object value = readValue(valueElement);
            // Values of unsupported element kinds come back null and their key is dropped, so the
            // Plist holds only decodable entries.
            if (value != null) {
              dict.setAttribute(keyName, value);
            }
          }
        }
      }
    }

    return dict;
  }

  /**
   * Dispatches on the element name and returns null for any other name, which callers treat as
   * "skip this entry".
   */
  @Nullable
  private static Object readValue(@NotNull final Element valueElement) {
    final String name = valueElement.getName();
    if ("string".equals(name)) return valueElement.getValue();
    if ("dict".equals(name)) return convert(valueElement);
    if ("array".equals(name)) return readArray(valueElement);
    if ("true".equals(name)) return true;
    if ("false".equals(name)) return false;
    // Integers are read as Long, so "42" becomes 42L; non-numeric text makes Long.parseLong throw
    // NumberFormatException.
    if ("integer".equals(name)) return Long.parseLong(valueElement.getValue());
    if ("real".equals(name)) return Double.parseDouble(valueElement.getValue());
    if ("date".equals(name)) {
      try {
        // Parse errors are rethrown as SpecParsingException so read callers see one failure type.
        return DATE_FORMAT.parse(valueElement.getValue());
      }
      catch (ParseException e) {
        throw new SpecParsingException(e);
      }
    }
    return null;
  }

  /**
   * Keeps array order, but unsupported children are left out, so the result can be shorter than
   * the XML array.
   */
  private static List<Object> readArray(@NotNull final Element valueElement) {
    final List<Object> result = new ArrayList<Object>();
    for (Object child : valueElement.getChildren()) {
      if (child instanceof Element) {
        final Object val = readValue((Element)child);
        if (val != null) {
          result.add(val);
        }
      }
    }
    return result;
  }

  @Override
  public void write(@NotNull Plist plist, @NotNull OutputStream stream) throws IOException {
    Element root = new Element("plist");
    Document document = new Document(root);
    // The element kind for the top level is chosen by elementWithObject from the runtime type of
    // plist.
    root.addContent(elementWithObject(plist));
    JDOMUtil.writeDocument(document, stream, SystemProperties.getLineSeparator());
  }

  @NotNull
  private static Element elementWithObject(@NotNull Object object) throws IOException {
    Element element = null;

    if (object instanceof String) {
      element = elementWithString((String)object);
    }
    else if (object instanceof Boolean) {
      element = elementWithBoolean((Boolean)object);
    }
    else if (object instanceof Number) {
      element = elementWithNumber((Number)object);
    }
    else if (object instanceof Date) {
      element = elementWithDate((Date)object);
    }
    else if (object instanceof Map) {
      //noinspection unchecked
      element = elementWithDict((Map)object);
    }
    else if (object instanceof List) {
      //noinspection unchecked
      element = elementWithArray((List)object);
    }

    if (element == null) {
      throw new IOException("Cannot save element: " + object + "(class=" + object.getClass() + ")");
    }
    return element;
  }

  @NotNull
  private static Element elementWithString(@NotNull String value) {
    final Element element = elementWithText("string", value);
    return element;
  }

  @NotNull
  private static Element elementWithBoolean(@NotNull Boolean value) {
    // Booleans become empty elements whose name carries the value.
    final Element element = new Element(value == Boolean.TRUE ? "true" : "false");
    return element;
  }

  @NotNull
  private static Element elementWithNumber(@NotNull Number value) {
    // Float and Double go to real and every other Number to integer, using toString: 42L gives
    // <integer>42</integer>, 3.0 gives <real>3.0</real>.
    final Element element = elementWithText(value instanceof Float || value instanceof Double ? "real" : "integer", value.toString());
    return element;
  }

  @NotNull
  private static Element elementWithDate(@NotNull Date value) {
    // Dates are written in the same UTC pattern that readValue parses, so a round trip keeps whole
    // seconds.
    final Element element = elementWithText("date", DATE_FORMAT.format(value));
    return element;
  }

  @NotNull
  private static Element elementWithArray(@NotNull List value) throws IOException {
    final Element result = new Element("array");
    for (Object each : value) {
      result.addContent(elementWithObject(each));
    }
    return result;
  }

  @NotNull
  private static Element elementWithDict(@NotNull Map map) throws IOException {
    final Element result = new Element("dict");
    for (Object eachKey : map.keySet()) {
      final Object eachValue = map.get(eachKey);
      // Null-valued entries are skipped entirely, so no key is written without a following value
      // element; keys are stringified with String.valueOf.
      if (eachValue != null) {
        result.addContent(elementWithText("key", String.valueOf(eachKey)));
        result.addContent(elementWithObject(eachValue));
      }
    }
    return result;
  }

  @NotNull
  private static Element elementWithText(@NotNull String elementName, @NotNull String value) {
    final Element element = new Element(elementName);
    element.setText(value);
    return element;
  }
}
