package com.jetbrains.objc.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.objc.OCFileType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCExpressionOrStatementsCodeFragmentType;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.impl.OCCodeFragmentImpl;
import com.jetbrains.objc.psi.impl.OCParsing;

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
    return codeFragment(text, project, context, physical, OCElementTypes.TYPE_CODE_FRAGMENT);
  }

  /**
   * A fragment holding one expression, read at the context: what the debugger's evaluate editor edits.
   */
  @NotNull
  public static OCCodeFragment expressionCodeFragment(@NotNull String text, @NotNull Project project, @Nullable PsiElement context) {
    return codeFragment(text, project, context, true, EXPRESSION_CODE_FRAGMENT);
  }

  /**
   * A fragment holding an expression or statements, read at the context: a debugger code fragment.
   */
  @NotNull
  public static OCCodeFragment expressionOrStatementsCodeFragment(@NotNull String text, @NotNull Project project, @Nullable PsiElement context) {
    return codeFragment(text, project, context, true, OCElementTypes.EXPRESSION_CODE_FRAGMENT);
  }

  private static final IFileElementType EXPRESSION_CODE_FRAGMENT = new OCExpressionOrStatementsCodeFragmentType("EXPRESSION_ONLY_CODE_FRAGMENT") {
    @Override
    protected ASTNode doParse(ASTNode chameleon, PsiBuilder builder) {
      return new OCParsing(builder, chameleon.getElementType(), true, builder.getProject()).parseExpressionText();
    }
  };

  @NotNull
  private static OCCodeFragment codeFragment(@NotNull String text, @NotNull Project project, @Nullable PsiElement context, boolean physical,
                                             @NotNull IFileElementType type) {
    LightVirtualFile file = new LightVirtualFile("fragment.h", OCFileType.INSTANCE, text);
    OCCodeFragmentImpl fragment = new OCCodeFragmentImpl(new SingleRootFileViewProvider(PsiManager.getInstance(project), file, physical), physical, type);
    fragment.setContext(context);
    return fragment;
  }

  @NotNull
  public static OCCodeFragment typeCodeFragment(@NotNull String text, @NotNull PsiElement context) {
    return typeCodeFragment(text, context.getProject(), context, false);
  }

  /**
   * The type element the text reads as at the context, or null when it reads as none.
   */
  @Nullable
  public static OCTypeElement typeElementFromTextOrNull(@NotNull String text, @NotNull PsiElement context) {
    return com.intellij.psi.util.PsiTreeUtil.findChildOfType(typeCodeFragment(text, context), OCTypeElement.class);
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

  /**
   * A method declaration of an interface parsed from its text, as "- (int)length;".
   */
  @NotNull
  public static OCMethod methodDeclarationFromText(@NotNull String text, @NotNull PsiElement context) {
    PsiElement method = find(parse("@interface __Dummy\n" + text + "\n@end\n", context), OCElementTypes.METHOD);
    if (!(method instanceof OCMethod)) throw new IllegalArgumentException("Not a method declaration: " + text);
    return (OCMethod)method;
  }

  /**
   * An #import directive of the path, with the line break that ends it.
   */
  @NotNull
  public static PsiElement importDirectiveFromText(@NotNull String path, @NotNull PsiElement context) {
    PsiElement directive = find(parse("#import \"" + path + "\"\n", context), OCElementTypes.IMPORT_DIRECTIVE);
    if (directive == null) throw new IllegalArgumentException("Not an import: " + path);
    return directive;
  }

  /**
   * A reference to a class or protocol by its name.
   */
  @NotNull
  public static OCReferenceElement referenceElementFromText(@NotNull String name, @NotNull PsiElement context) {
    return PsiTreeUtil.findChildrenOfType(protocolListFromText(name, context), OCReferenceElement.class).iterator().next();
  }

  /**
   * A protocol list of the comma-separated names, as "<A, B>".
   */
  @NotNull
  public static OCProtocolList protocolListFromText(@NotNull String names, @NotNull PsiElement context) {
    PsiElement list = find(parse("@interface __Dummy <" + names + ">\n@end\n", context), OCElementTypes.PROTOCOL_LIST);
    if (!(list instanceof OCProtocolList)) throw new IllegalArgumentException("Not a protocol list: " + names);
    return (OCProtocolList)list;
  }
}
