// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The splitters of the spell checker: words of a string literal, the parts of an identifier
// (camel case and underscores), the words of an attribute value. A word's apostrophes stand
// between its letters ("don't"); a letter after a backslash is an escape's (\t, \'), not a word's.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplitterFactory {
  private static final SplitterFactory ourInstance = new SplitterFactory();
  private static final Pattern WORD = Pattern.compile("(?<!\\\\)\\p{L}+(?:'\\p{L}+)*");
  private static final Pattern IDENTIFIER_PART = Pattern.compile("\\p{Lu}?\\p{Ll}+|\\p{Lu}+(?!\\p{Ll})");

  public static SplitterFactory getInstance() {
    return ourInstance;
  }

  private static Splitter by(final Pattern pattern) {
    return new Splitter() {
      public List<TextRange> split(String text) {
        List<TextRange> result = new ArrayList<TextRange>();
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) result.add(new TextRange(matcher.start(), matcher.end()));
        return result;
      }
    };
  }

  public Splitter getStringLiteralSplitter() {
    return by(WORD);
  }

  public Splitter getIdentifierSplitter() {
    return by(IDENTIFIER_PART);
  }

  public Splitter getAttributeValueSplitter() {
    return by(WORD);
  }
}
