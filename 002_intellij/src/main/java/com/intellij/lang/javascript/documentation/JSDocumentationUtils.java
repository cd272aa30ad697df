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

  private static final java.util.regex.Pattern TAG = java.util.regex.Pattern.compile("@(\\w+)\\s+\\{?([^\\s}]+)\\}?\\s*(.*)");

  /**
   * Gives the processor each line of the comment, without its stars: the tag lines of the known
   * tags (name: the tag's type or name) and, when it needs them, the plain lines.
   */
  public static void processDocumentationTextFromComment(com.intellij.lang.ASTNode comment, JSDocumentationProcessor processor) {
    String text = comment.getText();
    int start = text.startsWith("/**") ? 3 : 0;
    text = text.substring(start, Math.max(start, text.endsWith("*/") ? text.length() - 2 : text.length()));
    for (String each : text.split("\n")) {
      String line = each.trim().replaceFirst("^\\*+\\s?", "").trim();
      java.util.regex.Matcher tag = TAG.matcher(line);
      // Only @throws is reported as a tag; any other tag line goes to onCommentLine as a plain
      // line.
      if (tag.matches() && "throws".equals(tag.group(1))) {
        if (!processor.onPatternMatch(JSDocumentationProcessor.MetaDocType.THROWS, tag.group(2), null, tag.group(3), line, tag.pattern().pattern())) break;
      }
      else if (processor.needsPlainCommentData() && !processor.onCommentLine(line)) {
        break;
      }
    }
    processor.postProcess();
  }

  /** Comments write the built-in types in lower case as well: string gives String. */
  public static String doCapitalizeCommentTypeIfNeeded(String type) {
    if ("object".equals(type) || "string".equals(type) || "number".equals(type) || "boolean".equals(type) ||
        "function".equals(type) || "array".equals(type)) {
      return Character.toUpperCase(type.charAt(0)) + type.substring(1);
    }
    return type;
  }
}
