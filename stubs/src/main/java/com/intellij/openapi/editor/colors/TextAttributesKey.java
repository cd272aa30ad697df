// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

public class TextAttributesKey {
  private final String myExternalName;

  private TextAttributesKey(String externalName, TextAttributes defaultAttributes) {
    // defaultAttributes is dropped, unlike the platform.
    myExternalName = externalName;
  }

  public static TextAttributesKey createTextAttributesKey(String externalName) {
    return new TextAttributesKey(externalName, null);
  }

  public String toString() {
    return myExternalName;
  }

  public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributes defaultAttributes) {
    return new TextAttributesKey(externalName, defaultAttributes);
  }
}
