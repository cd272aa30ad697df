/*
 * Builds XML text line by line in a StringBuilder and keeps a stack of open tag names that sets
 * each line's indent, two spaces per level. Attributes added with addAttribute wait in a buffer
 * until the next opening, short or full tag takes and clears them. toString returns what has been
 * written so far.
 */
package com.intellij.psi.css.impl.util.table;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Writes an indented XML text: attributes are collected first, then given to the next tag.
 */
public class XmlStringWriter {
  private final StringBuilder myBuilder = new StringBuilder();
  /**
   * Tags opened and not yet closed, the innermost last.
   */
  private final List<String> myOpenTags = new ArrayList<String>();
  private final StringBuilder myAttributes = new StringBuilder();

  public void addAttribute(@NonNls String name, Object value) {
    myAttributes.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
  }

  public void printlnOpeningTag(@NonNls String name) {
    line("<" + name + takeAttributes() + ">");
    // The name is pushed after the line is written, so the opening tag sits at the outer level and
    // its content one level deeper.
    myOpenTags.add(name);
  }

  public void printlnClosingTag() {
    // Popping before writing puts the closing tag at the same indent as its opening tag; with no
    // open tag, remove(-1) throws IndexOutOfBoundsException.
    String name = myOpenTags.remove(myOpenTags.size() - 1);
    line("</" + name + ">");
  }

  public void printlnShortTag(@NonNls String name) {
    line("<" + name + takeAttributes() + "/>");
  }

  public void printlnFullTag(@NonNls String name, String text) {
    line("<" + name + takeAttributes() + ">" + escape(text) + "</" + name + ">");
  }

  private String takeAttributes() {
    String attributes = myAttributes.toString();
    myAttributes.setLength(0);
    return attributes;
  }

  private void line(String text) {
    for (int i = 0; i < myOpenTags.size(); i++) myBuilder.append("  ");
    myBuilder.append(text).append('\n');
  }

  private static String escape(String text) {
    // & is replaced first so that the & of the entities added later is not escaped again: "a<b"
    // gives "a&lt;b".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public String toString() {
    return myBuilder.toString();
  }
}
