// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Splits an element's text into the words the spell checker looks at.
package com.intellij.spellchecker.tokenizer;

public class Tokenizer {
}
