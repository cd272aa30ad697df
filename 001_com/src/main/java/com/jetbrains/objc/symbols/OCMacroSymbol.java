package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.psi.OCFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A macro definition: "#define NAME body" (object-like) or "#define NAME(a, b) body"
 * (function-like, parameters null for an object-like one). The substitution is the body with
 * escaped line ends joined.
 */
public class OCMacroSymbol extends OCSymbol {
  private static final long serialVersionUID = -1948372095712039482L;

  @NotNull public String mySubstitution;
  @Nullable public List<String> myParameters;
  public boolean myVariadic;

  public OCMacroSymbol() {
  }

  public OCMacroSymbol(@Nullable Project project, @Nullable VirtualFile file, int offset, String name, @Nullable List<String> attributes,
                       @NotNull String substitution) {
    // An object-like macro: no parameters and not variadic.
    this(project, file, offset, name, attributes, substitution, null, false);
  }

  public OCMacroSymbol(@Nullable Project project, @Nullable VirtualFile file, int offset, String name, @Nullable List<String> attributes,
                       @NotNull String substitution, @Nullable List<String> parameters, boolean variadic) {
    super(project, file, offset, name, attributes != null ? attributes : Collections.<String>emptyList());
    mySubstitution = substitution;
    myParameters = parameters;
    myVariadic = variadic;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.MACRO;
  }

  @NotNull
  public String getSubstitution() {
    return mySubstitution;
  }

  @Nullable
  public List<String> getParameters() {
    return myParameters;
  }

  public boolean isFunctionLike() {
    return myParameters != null;
  }

  /**
   * True when the last parameter is "..." (its arguments are __VA_ARGS__).
   */
  public boolean isVariadic() {
    return myVariadic;
  }

  /**
   * Reads "NAME body" or "NAME(params) body", the text of a #define after the directive keyword.
   * The parameter list counts only when the '(' follows the name directly. Null when there is no
   * name or the parameter list is not closed.
   */
  @Nullable
  public static OCMacroSymbol parseFromDirectiveContent(@NotNull String content, @Nullable OCFile file, int offset) {
    // Joins both CRLF and LF continuations with a space; a backslash before a lone CR is left as
    // it is.
    String text = content.replace("\\\r\n", " ").replace("\\\n", " ");
    int pos = skipSpaces(text, 0);
    String name = readIdentifier(text, pos);
    if (name == null) return null;
    pos += name.length();
    List<String> parameters = null;
    boolean variadic = false;
    // "#define F (x)" has a space before '(', so it is object-like with the body "(x)".
    if (pos < text.length() && text.charAt(pos) == '(') {
      parameters = new ArrayList<String>();
      // Takes the first ')'; the parameter list is not expected to nest.
      int close = text.indexOf(')', pos);
      if (close < 0) return null;
      for (String each : text.substring(pos + 1, close).split(",")) {
        String param = each.trim();
        // Empty entries are skipped: "F()" gives an empty list (still function-like) and "F(a,,b)"
        // gives [a, b].
        if (param.isEmpty()) continue;
        if (param.endsWith("...")) {
          variadic = true;
          // "args..." is stored as "args", a bare "..." as "__VA_ARGS__".
          param = param.length() > 3 ? param.substring(0, param.length() - 3).trim() : "__VA_ARGS__";
        }
        parameters.add(param);
      }
      pos = close + 1;
    }
    // Lines are joined first, so a "//" comment drops everything after it, continued lines
    // included.
    String substitution = stripComments(text.substring(pos)).trim();
    Project project = file != null ? file.getProject() : null;
    return new OCMacroSymbol(project, InclusionContext.getVirtualFile(file), offset, name, null, substitution, parameters, variadic);
  }

  static int skipSpaces(String text, int pos) {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    return pos;
  }

  @Nullable
  static String readIdentifier(String text, int pos) {
    int end = pos;
    while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_' || text.charAt(end) == '$')) end++;
    // Checking end == pos first keeps charAt from reading past the end; a leading digit is not an
    // identifier.
    if (end == pos || Character.isDigit(text.charAt(pos))) return null;
    return text.substring(pos, end);
  }

  /**
   * Removes comments outside string and character literals.
   */
  private static String stripComments(String text) {
    StringBuilder result = new StringBuilder(text.length());
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '"' || c == '\'') {
        int end = i + 1;
        while (end < text.length() && text.charAt(end) != c) {
          // A backslash skips the next character, so an escaped quote does not close the literal.
          if (text.charAt(end) == '\\') end++;
          end++;
        }
        // An unterminated literal runs to the end of the text.
        end = Math.min(end + 1, text.length());
        result.append(text, i, end);
        i = end;
      }
      else if (text.startsWith("/*", i)) {
        int end = text.indexOf("*/", i + 2);
        i = end < 0 ? text.length() : end + 2;
        result.append(' ');
      }
      else if (text.startsWith("//", i)) {
        break;
      }
      else {
        result.append(c);
        i++;
      }
    }
    return result.toString();
  }

  @Override
  public boolean equals(Object o) {
    // Equality also needs the same body; parameters and variadic flag are not compared.
    return super.equals(o) && mySubstitution.equals(((OCMacroSymbol)o).mySubstitution);
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + mySubstitution.hashCode();
  }

  /** The names of the parameters of a function-like macro; empty for another. */
  @NotNull
  public List<String> getParameterNames() {
    return myParameters != null ? myParameters : java.util.Collections.<String>emptyList();
  }

  /** Whether the macro takes parentheses after its name, even with no parameters in them. */
  public boolean hasParameterList() {
    return myParameters != null;
  }

  /** A macro whose parameters end with "...". */
  public boolean isVararg() {
    return myVariadic;
  }

  /**
   * "NAME" or, for a function-like macro, "NAME(a, b)".
   */
  public String getPresentableSignature() {
    // A function-like macro without parameters shows as "F()"; a bare "..." shows as __VA_ARGS__.
    return myParameters == null ? getName() : getName() + "(" + String.join(", ", myParameters) + ")";
  }
}
