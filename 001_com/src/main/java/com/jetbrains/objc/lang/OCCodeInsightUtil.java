package com.jetbrains.objc.lang;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.openapi.util.text.StringUtil;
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
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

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
    return project != null && XcodeMetaData.getInstance(project).isInProject(symbol.getContainingFile());
  }

  /**
   * The setter of a property's getter: "name" gives "setName:".
   */
  @NotNull
  public static String getSetterFromGetter(@NotNull String getter) {
    return "set" + StringUtil.capitalize(getter) + ":";
  }

  /**
   * The getter of a property's setter: "setName:" gives "name"; null for a selector that is no setter.
   */
  @Nullable
  public static String getGetterFromSetter(@NotNull String setter) {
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
    for (PsiElement parent = element.getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      IElementType type = OCElementUtil.getElementType(parent);
      if (type == OCElementTypes.PARAMETER_DECLARATION || type == OCElementTypes.METHOD_SELECTOR_PART) {
        OCCallable callable = PsiTreeUtil.getParentOfType(parent, OCCallable.class);
        return Pair.<OCElement, OCSymbolKind>create(callable, OCSymbolKind.PARAMETER);
      }
      if (type == OCElementTypes.CATCH_SECTION) return Pair.create((OCElement)parent, OCSymbolKind.CATCH_EXCEPTION_VARIABLE);
      if (type == OCElementTypes.BLOCK_STATEMENT && parent instanceof OCElement) return Pair.create((OCElement)parent, OCSymbolKind.LOCAL_VARIABLE);
    }
    return Pair.create(null, null);
  }

  /**
   * True where evaluating the expression changes something: it calls a function, sends a message,
   * assigns, increments or decrements, or deletes.
   */
  public static boolean hasSideEffects(@NotNull OCExpression expression) {
    final boolean[] result = new boolean[1];
    expression.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        IElementType type = OCElementUtil.getElementType(element);
        if (element instanceof OCCallExpression || element instanceof OCSendMessageExpression || element instanceof OCAssignmentExpression ||
            element instanceof OCCppDeleteExpression || type == OCTokenTypes.PLUSPLUS || type == OCTokenTypes.MINUSMINUS) {
          result[0] = true;
        }
        if (!result[0]) super.visitElement(element);
      }
    });
    return result[0];
  }

  /**
   * Puts the caret into the body, after its first statement or else after its opening brace, for
   * the user to go on typing there.
   */
  public static void selectBody(@NotNull Editor editor, @Nullable OCBlockStatement body) {
    if (body == null) return;
    List<OCStatement> statements = body.getStatements();
    PsiElement anchor = statements.isEmpty() ? body.getOpeningBrace() : statements.get(0);
    if (anchor != null) editor.getCaretModel().moveToOffset(anchor.getTextRange().getEndOffset());
  }
}
