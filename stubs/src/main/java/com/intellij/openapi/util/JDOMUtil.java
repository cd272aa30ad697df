// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Reads and writes XML with the JDOM library.
package com.intellij.openapi.util;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.CharArrayReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class JDOMUtil {
  private static SAXBuilder createBuilder() {
    SAXBuilder builder = new SAXBuilder();
    // plists name a DTD that is not fetched
    builder.setEntityResolver((publicId, systemId) -> new org.xml.sax.InputSource(new CharArrayReader(new char[0])));
    return builder;
  }

  public static Document loadDocument(CharSequence text) throws JDOMException, IOException {
    return createBuilder().build(new CharArrayReader(text.toString().toCharArray()));
  }

  public static Document loadDocument(InputStream stream) throws JDOMException, IOException {
    return createBuilder().build(stream);
  }

  public static Document loadDocument(File file) throws JDOMException, IOException {
    return createBuilder().build(file);
  }

  public static void writeDocument(Document document, OutputStream stream, String lineSeparator) throws IOException {
    Format format = Format.getPrettyFormat().setLineSeparator(lineSeparator).setIndent("\t");
    new XMLOutputter(format).output(document, stream);
  }

  public static List<Element> getChildren(Element parent, String name) {
    if (parent == null) return Collections.emptyList();
    //noinspection unchecked
    return parent.getChildren(name);
  }

  public static String escapeText(String text, boolean escapeSpaces, boolean escapeLineEnds, boolean escapeApostrophes) {
    StringBuilder result = new StringBuilder();
    for (char c : text.toCharArray()) {
      switch (c) {
        case '<': result.append("&lt;"); break;
        case '>': result.append("&gt;"); break;
        case '&': result.append("&amp;"); break;
        case '"': result.append("&quot;"); break;
        case '\'': result.append(escapeApostrophes ? "&apos;" : "'"); break;
        case ' ': result.append(escapeSpaces ? "&#20;" : " "); break;
        case '\n': result.append(escapeLineEnds ? "&#10;" : "\n"); break;
        case '\r': result.append(escapeLineEnds ? "&#13;" : "\r"); break;
        default: result.append(c);
      }
    }
    return result.toString();
  }
}
