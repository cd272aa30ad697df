// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.lang.css;

import com.intellij.lang.Language;

public class CSSLanguage extends Language {
  public CSSLanguage() {
    super("CSS");
  }
}
