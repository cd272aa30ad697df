package com.jetbrains.objc.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCLanguageKind;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;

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

  /** A declaration still in its tree whose symbol the tables hold. */
  public static boolean isValid(@org.jetbrains.annotations.Nullable com.jetbrains.objc.psi.OCSymbolDeclarator<?> declarator) {
    return declarator != null && declarator.isValid() && declarator.getSymbol() != null;
  }
}
