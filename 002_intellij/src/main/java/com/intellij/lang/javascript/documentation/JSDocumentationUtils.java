package com.intellij.lang.javascript.documentation;

/**
 * Documentation of JavaScript code and libraries.
 */
public class JSDocumentationUtils {
  /** The documentation's base URL of the library at the location (a URL or file URL), or null. */
  public static String getLibDocBaseUrl(String location) {
    return location == null ? null : JSExternalLibraryDocBundle.findBaseUrl(location);
  }

  /** The documentation comment just before the element (a property or declaration), or null. */
  public static com.intellij.psi.PsiElement findDocComment(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiElement previous = element.getPrevSibling();
    while (previous instanceof com.intellij.psi.PsiWhiteSpace) previous = previous.getPrevSibling();
    return previous instanceof com.intellij.psi.PsiComment && previous.getText().startsWith("/**") ? previous : null;
  }
}
