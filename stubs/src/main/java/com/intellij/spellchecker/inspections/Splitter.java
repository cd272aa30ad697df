// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Splits a text into the words the spell checker looks up.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;

import java.util.List;

public interface Splitter {
  List<TextRange> split(String text);
}
