package com.jetbrains.objc.lang;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCCppDeleteExpression;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCLanguageKind;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCStatement;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCPostfixExpression;
import com.jetbrains.objc.psi.OCPrefixExpression;
import com.jetbrains.objc.psi.OCUnaryExpression;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class OCCodeInsightUtil {
  private OCCodeInsightUtil() {
  }

  /**
   * True for a symbol declared in a file of the open Xcode projects, false for one from an SDK or
   * other library.
   */
  public static boolean isInProject(@NotNull OCSymbol symbol) {
    Project project = symbol.getProject();
    // With no project, the symbol is not in one.
    return project != null && XcodeMetaData.getInstance(project).isInProject(symbol.getContainingFile());
  }

  /**
   * The setter of a property's getter: "name" gives "setName:".
   */
  @NotNull
  public static String getSetterFromGetter(@NotNull String getter) {
    // capitalize changes only the first letter: "URL" gives "setURL:".
    return "set" + StringUtil.capitalize(getter) + ":";
  }

  /**
   * The getter of a property's setter: "setName:" gives "name"; null for a selector that is no setter.
   */
  @Nullable
  public static String getGetterFromSetter(@NotNull String setter) {
    // There must be one colon, at the end, with at least one character between "set" and it, so
    // "set:" and "setA:b:" give null. The letter after "set" need not be uppercase here, so
    // "setup:" gives "up".
    if (!setter.startsWith("set") || !setter.endsWith(":") || setter.indexOf(':') != setter.length() - 1 || setter.length() < 5) return null;
    return StringUtil.decapitalize(setter.substring(3, setter.length() - 1));
  }

  /**
   * True in a plain C file, where neither Objective-C nor C++ words are keywords.
   */
  public static boolean isInPlainOldC(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file instanceof OCFile && ((OCFile)file).getKind() == OCLanguageKind.C;
  }

  /**
   * Where a local name declared by the element is visible, and what it declares: a parameter is
   * visible in its function or method, a local variable in its enclosing block. Null and null
   * outside these.
   */
  @NotNull
  public static Pair<OCElement, OCSymbolKind> getScopeAndKind(@NotNull PsiElement element) {
    // The nearest matching ancestor wins, so a block inside a method gives the block. The walk
    // stops below the file.
    for (PsiElement parent = element.getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      IElementType type = OCElementUtil.getElementType(parent);
      if (type == OCElementTypes.PARAMETER_DECLARATION || type == OCElementTypes.METHOD_SELECTOR_PART) {
        // A parameter's scope is the callable around it, or null when there is none.
        OCCallable callable = PsiTreeUtil.getParentOfType(parent, OCCallable.class);
        return Pair.<OCElement, OCSymbolKind>create(callable, OCSymbolKind.PARAMETER);
      }
      if (type == OCElementTypes.CATCH_SECTION) return Pair.create((OCElement)parent, OCSymbolKind.CATCH_EXCEPTION_VARIABLE);
      // A block node that is not an OCElement is passed over, and the walk goes on.
      if (type == OCElementTypes.BLOCK_STATEMENT && parent instanceof OCElement) return Pair.create((OCElement)parent, OCSymbolKind.LOCAL_VARIABLE);
    }
    // The walk reached the file, so there is no local scope.
    return Pair.create(null, null);
  }

  /** Whether the name is a property setter's: "setName:". */
  public static boolean isSetter(@Nullable String name) {
    // A length above 4 leaves at least one character between "set" and ":", and it must be
    // uppercase. "setA:" passes; "seta:" and "set:" do not.
    return name != null && name.length() > 4 && name.startsWith("set") && Character.isUpperCase(name.charAt(3))
           && name.endsWith(":") && name.indexOf(':') == name.length() - 1;
  }

  /** Whether the name may be a property getter's: one word without a colon. */
  public static boolean isGetter(@Nullable String name) {
    // Any non-empty name without a colon passes, setter-like ones included.
    return name != null && !name.isEmpty() && name.indexOf(':') < 0;
  }

  /** Whether the text is a null pointer: nil, Nil, NULL, nullptr or 0. */
  public static boolean isLikeNull(@Nullable String text) {
    if (text == null) return false;
    String trimmed = text.trim();
    // Only these exact spellings, after trimming, count; "0L" or "(void *)0" do not.
    return trimmed.equals("nil") || trimmed.equals("Nil") || trimmed.equals("NULL") || trimmed.equals("nullptr") || trimmed.equals("0");
  }

  /** Whether the element is still in its file and has no syntax error in it. */
  public static boolean isValid(@Nullable PsiElement element) {
    // findChildOfType looks through the whole subtree, so an error anywhere below makes the
    // element invalid.
    return element != null && element.isValid() && PsiTreeUtil.findChildOfType(element, com.intellij.psi.PsiErrorElement.class) == null;
  }

  /**
   * True where evaluating the expression changes something: it calls a function, sends a message,
   * assigns, increments or decrements, or deletes.
   */
  public static boolean hasSideEffects(@NotNull OCExpression expression) {
    // The array lets the anonymous visitor set the result.
    final boolean[] result = new boolean[1];
    expression.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        IElementType type = OCElementUtil.getElementType(element);
        // The ++ and -- tokens cover both the prefix and postfix forms.
        if (element instanceof OCCallExpression || element instanceof OCSendMessageExpression || element instanceof OCAssignmentExpression ||
            element instanceof OCCppDeleteExpression || type == OCTokenTypes.PLUSPLUS || type == OCTokenTypes.MINUSMINUS) {
          result[0] = true;
        }
        // Once an effect is found, no further subtree is entered.
        if (!result[0]) super.visitElement(element);
      }
    });
    return result[0];
  }

  /**
   * Puts the caret into the body, after its first statement or else after its opening brace, for
   * the user to go on typing there.
   */
  public static void selectBody(@Nullable Editor editor, @Nullable OCBlockStatement body) {
    if (editor == null || body == null) return;
    List<OCStatement> statements = body.getStatements();
    // The caret goes to the end of the first statement or of "{"; when neither exists, it stays
    // where it is.
    PsiElement anchor = statements.isEmpty() ? body.getOpeningBrace() : statements.get(0);
    if (anchor != null) editor.getCaretModel().moveToOffset(anchor.getTextRange().getEndOffset());
  }

  /** A conversion of a format string, as "%5.2f": where it is in the literal, how long, and its name ("%f"). */
  public static class SpecifierUsage {
    private final int myOffset;
    private final int myLengthWithFormat;
    private final String myName;

    public SpecifierUsage(int offset, int lengthWithFormat, @NotNull String name) {
      myOffset = offset;
      myLengthWithFormat = lengthWithFormat;
      myName = name;
    }

    /** The offset in the format string's expression. */
    public int getOffset() {
      return myOffset;
    }

    public int getLengthWithFormat() {
      return myLengthWithFormat;
    }

    /** The conversion with its length modifier and without flags, width and precision, as "%ld". */
    public String getName() {
      return myName;
    }
  }

  /**
   * The groups are: 1 flags, 2 width, 4 precision, 5 length modifier, 6 conversion. "%-5.2ld"
   * gives flags "-", width 5, precision 2, length "l" and conversion "d".
   */
  private static final Pattern FORMAT_SPECIFIER = Pattern.compile("%([-+ #0']*)(\\*|\\d+)?(\\.(\\*|\\d+))?(hh|h|ll|l|L|q|z|t|j)?([@diouxXeEfgGaAcsSpn%])");

  /**
   * The conversions of a format string literal ("%%" is none); null when the expression is not a
   * string literal.
   */
  @Nullable
  public static List<SpecifierUsage> collectFormatSpecifiers(@NotNull OCExpression formatString, @Nullable String functionName) {
    if (!(formatString instanceof OCLiteralExpression)) return null;
    String text = formatString.getText();
    // A literal not ending in '"', such as a character literal, gives null.
    if (!text.endsWith("\"")) return null;
    List<SpecifierUsage> result = new java.util.ArrayList<SpecifierUsage>();
    Matcher matcher = FORMAT_SPECIFIER.matcher(text);
    while (matcher.find()) {
      // "%%" is still matched so that the pair is consumed; "%%d" thus yields nothing rather than
      // a "%d".
      if (matcher.group(6).equals("%")) continue;
      String length = matcher.group(5) != null ? matcher.group(5) : "";
      // Offsets count from the literal's start, prefix and quote included. In @"x=%5.2f" the match
      // starts at 4, is 5 long and is named "%f".
      result.add(new SpecifierUsage(matcher.start(), matcher.end() - matcher.start(), "%" + length + matcher.group(6)));
    }
    return result;
  }

  /** A declaration still in its tree whose symbol the tables hold. */
  public static boolean isValid(@org.jetbrains.annotations.Nullable com.jetbrains.objc.psi.OCSymbolDeclarator<?> declarator) {
    // This needs both a live element and a symbol the tables resolve.
    return declarator != null && declarator.isValid() && declarator.getSymbol() != null;
  }
}
