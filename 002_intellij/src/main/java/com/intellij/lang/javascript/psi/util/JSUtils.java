package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.psi.PsiElement;

/**
 * Helpers about the JavaScript of an element.
 */
public class JSUtils {
  /** The dialect the element is written in, or null for plain JavaScript. */
  public static JSLanguageDialect getDialect(PsiElement element) {
    Language language = element.getLanguage();
    // A dialect is itself a Language, so the element's language is returned unchanged when it is
    // one; any other language gives null.
    return language instanceof JSLanguageDialect ? (JSLanguageDialect)language : null;
  }

  /** The class the element is a member of, or null. */
  public static com.intellij.lang.javascript.psi.ecmal4.JSClass getMemberContainingClass(PsiElement element) {
    return com.intellij.lang.javascript.psi.impl.JSPrototypeClassImpl.getClassOfMember(element);
  }
}
