/*
 * Loading, the root checks and the walk over dict, array and basic elements happen here; a
 * subclass supplies the document loader and a fresh dictionary for each dict, and may override
 * readDict or readBasicValue. Each malformed shape becomes a SpecParsingException, while I/O
 * errors from the loader pass through as IOException.
 */
package com.jetbrains.cidr.xcode.plist;

import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.SpecParsingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads an XML property list into dictionaries that a subclass creates; the subclass may also
 * turn each dictionary and basic value into its own objects. The root dictionary is read with an
 * empty key.
 */
public abstract class XMLPlistDriverImpl<T extends Dictionary> {
  public interface DocumentLoader {
    @NotNull
    Document loadDocument() throws JDOMException, IOException;
  }

  @NotNull
  protected T doRead(@NotNull DocumentLoader loader) throws IOException {
    final Document document;
    try {
      document = loader.loadDocument();
    }
    catch (JDOMException e) {
      // Malformed XML is reported as a spec error, not as IOException.
      throw new SpecParsingException(e);
    }
    final Element root = document.getRootElement();
    if (!"plist".equals(root.getName())) {
      throw new SpecParsingException("Unknown xml format. Root element is '" + root.getName() + "'");
    }
    // Only the first dict child of plist is read; other children are ignored.
    final Element dict = root.getChild("dict");
    if (dict == null) {
      throw new SpecParsingException("Root dictionary expected");
    }
    return readDict("", dict);
  }

  @NotNull
  protected abstract T createDict();

  /**
   * Keys and values alternate as the dict element's children.
   */
  @NotNull
  protected T readDict(@NotNull String key, @NotNull Element dictElement) {
    final T result = createDict();
    final List children = dictElement.getChildren();
    // Steps two children at a time; getChildren lists only elements, so text between them does not
    // count. Example: <key>a</key><integer>1</integer> sets attribute a to 1L, and a trailing key
    // with no value fails.
    for (int i = 0; i < children.size(); i += 2) {
      final Element keyElement = (Element)children.get(i);
      if (!"key".equals(keyElement.getName()) || i + 1 >= children.size()) {
        throw new SpecParsingException("Key and value expected in dict, found <" + keyElement.getName() + ">");
      }
      final String eachKey = keyElement.getValue();
      result.setAttribute(eachKey, readValue(eachKey, (Element)children.get(i + 1)));
    }
    return result;
  }

  @Nullable
  private Object readValue(@NotNull String key, @NotNull Element valueElement) {
    final String type = valueElement.getName();
    if ("dict".equals(type)) return readDict(key, valueElement);
    if ("array".equals(type)) {
      final List<Object> result = new ArrayList<Object>();
      for (Object each : valueElement.getChildren()) {
        // Each array element is read with the array's own key, so a dict inside an array gets that
        // key too.
        result.add(readValue(key, (Element)each));
      }
      return result;
    }
    return readBasicValue(type, valueElement);
  }

  /**
   * string, integer, real, true and false; another type is an error.
   */
  @Nullable
  protected Object readBasicValue(@NotNull String type, @NotNull Element valueElement) {
    final String text = valueElement.getValue();
    try {
      if ("string".equals(type)) return text;
      // Text is trimmed for numbers only; <integer>1.5</integer> fails to parse and becomes a 'Bad
      // <integer> value' error.
      if ("integer".equals(type)) return Long.parseLong(text.trim());
      if ("real".equals(type)) return Double.parseDouble(text.trim());
    }
    catch (NumberFormatException e) {
      throw new SpecParsingException("Bad <" + type + "> value: " + text);
    }
    if ("true".equals(type)) return Boolean.TRUE;
    if ("false".equals(type)) return Boolean.FALSE;
    // Other element names, such as date or data, end here unless a subclass overrides this method.
    throw new SpecParsingException("Unsupported value type <" + type + ">");
  }
}
