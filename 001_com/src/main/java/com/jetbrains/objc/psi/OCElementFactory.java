package com.jetbrains.objc.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.objc.OCFileType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.impl.OCCodeFragmentImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes elements by parsing small texts, to put into a file's tree.
 */
public class OCElementFactory {
  private OCElementFactory() {
  }

  @NotNull
  private static PsiFile parse(@NotNull String text, @NotNull PsiElement context) {
    return PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.mm", OCFileType.INSTANCE, text);
  }

  @Nullable
  private static PsiElement find(@NotNull PsiElement root, @NotNull IElementType type) {
    for (PsiElement child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode() != null && child.getNode().getElementType() == type) return child;
      PsiElement found = find(child, type);
      if (found != null) return found;
    }
    return null;
  }

  @NotNull
  public static PsiElement createIdentifier(@NotNull String name, @NotNull PsiElement context) {
    PsiElement identifier = find(parse("int " + name + ";", context), OCTokenTypes.IDENTIFIER);
    if (identifier == null) throw new IllegalArgumentException("Not an identifier: " + name);
    return identifier;
  }

  /**
   * A qualifier like "A::B::", parsed from a use of a qualified name.
   */
  @NotNull
  public static OCCppNamespaceQualifier createNamespaceQualifier(@NotNull String qualifierName, @NotNull PsiElement context) {
    PsiFile file = parse("int x = " + qualifierName + "::x;", context);
    OCCppNamespaceQualifier qualifier = PsiTreeUtil.findChildOfType(file, OCCppNamespaceQualifier.class);
    if (qualifier == null) throw new IllegalArgumentException("Not a qualifier: " + qualifierName);
    return qualifier;
  }

  @NotNull
  public static ASTNode createColon2x(@NotNull PsiElement context) {
    PsiElement colons = find(parse("int x = ::x;", context), OCTokenTypes.COLON2X);
    assert colons != null;
    return colons.getNode();
  }

  /**
   * White space like that after the source element; a single space when there is none.
   */
  @NotNull
  public static PsiElement spaceFromText(@NotNull PsiElement source) {
    PsiElement next = source.getNextSibling();
    String text = next instanceof PsiWhiteSpace ? next.getText() : " ";
    PsiElement whiteSpace = PsiTreeUtil.findChildOfType(parse("int" + text + "x;", source), PsiWhiteSpace.class);
    assert whiteSpace != null;
    return whiteSpace;
  }

  /**
   * A fragment holding one type, read at the context: what a dialog's class field edits.
   */
  @NotNull
  public static OCCodeFragment typeCodeFragment(@NotNull String text, @NotNull Project project, @Nullable PsiElement context, boolean physical) {
    LightVirtualFile file = new LightVirtualFile("fragment.h", OCFileType.INSTANCE, text);
    OCCodeFragmentImpl fragment =
      new OCCodeFragmentImpl(new SingleRootFileViewProvider(PsiManager.getInstance(project), file, physical), physical, OCElementTypes.TYPE_CODE_FRAGMENT);
    fragment.setContext(context);
    return fragment;
  }

  /**
   * An expression parsed from its text, as a statement of a function body.
   */
  @NotNull
  public static OCExpression expressionFromText(@NotNull String text, @NotNull PsiElement context) {
    PsiElement statement = find(parse("void __dummy() {\n" + text + ";\n}", context), OCElementTypes.EXPRESSION_STATEMENT);
    OCExpression expression = statement == null ? null : PsiTreeUtil.getChildOfType(statement, OCExpression.class);
    if (expression == null) throw new IllegalArgumentException("Not an expression: " + text);
    return expression;
  }
}
