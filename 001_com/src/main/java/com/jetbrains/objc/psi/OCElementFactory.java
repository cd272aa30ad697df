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
  /**
   * Only static helpers; no instances.
   */
  private OCElementFactory() {
  }

  @NotNull
  private static PsiFile parse(@NotNull String text, @NotNull PsiElement context) {
    // Each call parses a fresh file. The ".mm" name makes the text read with both C++ and
    // Objective-C syntax, since a file's kind goes by its extension. The context supplies only the
    // project.
    return PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.mm", OCFileType.INSTANCE, text);
  }

  @Nullable
  private static PsiElement find(@NotNull PsiElement root, @NotNull IElementType type) {
    // Depth-first and in text order, so the first match anywhere in the tree wins. Any wrapper
    // text put before the wanted element must not contain an element of the same type.
    for (PsiElement child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode() != null && child.getNode().getElementType() == type) return child;
      PsiElement found = find(child, type);
      if (found != null) return found;
    }
    return null;
  }

  @NotNull
  public static PsiElement createIdentifier(@NotNull String name, @NotNull PsiElement context) {
    // The first identifier of "int name;" is taken, which is the name's token because "int" is a
    // keyword.
    PsiElement identifier = find(parse("int " + name + ";", context), OCTokenTypes.IDENTIFIER);
    if (identifier == null) throw new IllegalArgumentException("Not an identifier: " + name);
    return identifier;
  }

  /**
   * A qualifier like "A::B::", parsed from a use of a qualified name.
   */
  @NotNull
  public static OCCppNamespaceQualifier createNamespaceQualifier(@NotNull String qualifierName, @NotNull PsiElement context) {
    // The qualifier is found in the initializer "A::B::x"; the first qualifier in the file is
    // returned.
    PsiFile file = parse("int x = " + qualifierName + "::x;", context);
    OCCppNamespaceQualifier qualifier = PsiTreeUtil.findChildOfType(file, OCCppNamespaceQualifier.class);
    if (qualifier == null) throw new IllegalArgumentException("Not a qualifier: " + qualifierName);
    return qualifier;
  }

  @NotNull
  public static ASTNode createColon2x(@NotNull PsiElement context) {
    // A global-scope "::x" holds a lone "::" token, which is returned as a node.
    PsiElement colons = find(parse("int x = ::x;", context), OCTokenTypes.COLON2X);
    assert colons != null;
    return colons.getNode();
  }

  /**
   * White space like that after the source element; a single space when there is none.
   */
  @NotNull
  public static PsiElement spaceFromText(@NotNull PsiElement source) {
    // The white space after the source element is copied, so a new element keeps the same spacing,
    // line breaks included.
    PsiElement next = source.getNextSibling();
    String text = next instanceof PsiWhiteSpace ? next.getText() : " ";
    // The white space sits between "int" and "x" so that the parser yields one whitespace element
    // with exactly that text.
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
    // This passes the class's own EXPRESSION_CODE_FRAGMENT, which reads a single expression. The
    // next method passes the OCElementTypes constant of the same name, which also accepts
    // statements.
    return codeFragment(text, project, context, true, EXPRESSION_CODE_FRAGMENT);
  }

  /**
   * A fragment holding an expression or statements, read at the context: a debugger code fragment.
   */
  @NotNull
  public static OCCodeFragment expressionOrStatementsCodeFragment(@NotNull String text, @NotNull Project project, @Nullable PsiElement context) {
    return codeFragment(text, project, context, true, OCElementTypes.EXPRESSION_CODE_FRAGMENT);
  }

  /**
   * Only the parse is overridden, so the fragment keeps the rest of the type's behaviour.
   */
  private static final IFileElementType EXPRESSION_CODE_FRAGMENT = new OCExpressionOrStatementsCodeFragmentType("EXPRESSION_ONLY_CODE_FRAGMENT") {
    @Override
    protected ASTNode doParse(ASTNode chameleon, PsiBuilder builder) {
      return new OCParsing(builder, chameleon.getElementType(), true, builder.getProject()).parseExpressionText();
    }
  };

  @NotNull
  private static OCCodeFragment codeFragment(@NotNull String text, @NotNull Project project, @Nullable PsiElement context, boolean physical,
                                             @NotNull IFileElementType type) {
    // physical goes to both the view provider and the fragment, so the two agree.
    LightVirtualFile file = new LightVirtualFile("fragment.h", OCFileType.INSTANCE, text);
    OCCodeFragmentImpl fragment = new OCCodeFragmentImpl(new SingleRootFileViewProvider(PsiManager.getInstance(project), file, physical), physical, type);
    // The context makes names in the fragment resolve as they would at that element; null gives no
    // context.
    fragment.setContext(context);
    return fragment;
  }

  @NotNull
  public static OCCodeFragment typeCodeFragment(@NotNull String text, @NotNull PsiElement context) {
    // A non-physical fragment in the context's project.
    return typeCodeFragment(text, context.getProject(), context, false);
  }

  /**
   * The type element the text reads as at the context, or null when it reads as none.
   */
  @Nullable
  public static OCTypeElement typeElementFromTextOrNull(@NotNull String text, @NotNull PsiElement context) {
    // The first type element anywhere in the fragment is taken, so text holding several types
    // yields the first.
    return com.intellij.psi.util.PsiTreeUtil.findChildOfType(typeCodeFragment(text, context), OCTypeElement.class);
  }

  /**
   * An expression parsed from its text, as a statement of a function body.
   */
  @NotNull
  public static OCExpression expressionFromText(@NotNull String text, @NotNull PsiElement context) {
    // The text is wrapped as a statement of a function body so that it parses in statement
    // position.
    PsiElement statement = find(parse("void __dummy() {\n" + text + ";\n}", context), OCElementTypes.EXPRESSION_STATEMENT);
    // a lone name reads as a declaration where a statement starts: it is read as what a return gives
    if (statement == null) statement = find(parse("void __dummy() {\nreturn " + text + ";\n}", context), OCElementTypes.RETURN_STATEMENT);
    // The statement's direct expression child: in the return form, the returned value.
    OCExpression expression = statement == null ? null : PsiTreeUtil.getChildOfType(statement, OCExpression.class);
    if (expression == null) throw new IllegalArgumentException("Not an expression: " + text);
    return expression;
  }

  /**
   * A method declaration of an interface parsed from its text, as "- (int)length;".
   */
  @NotNull
  public static OCMethod methodDeclarationFromText(@NotNull String text, @NotNull PsiElement context) {
    // The text is placed inside an empty interface "__Dummy"; the first METHOD element found is
    // returned.
    return (OCMethod)findIn("@interface __Dummy\n" + text + "\n@end\n", OCElementTypes.METHOD, context, "Not a method declaration: " + text);
  }

  /**
   * An #import directive of the path, with the line break that ends it.
   */
  @NotNull
  public static PsiElement importDirectiveFromText(@NotNull String path, @NotNull PsiElement context) {
    // The line break is part of the text, so the directive ends there.
    return findIn("#import \"" + path + "\"\n", OCElementTypes.IMPORT_DIRECTIVE, context, "Not an import: " + path);
  }

  /**
   * The type element the text reads as at the context.
   */
  @NotNull
  public static OCTypeElement typeElementFromText(@NotNull String text, @NotNull PsiElement context) {
    // Reads the text as typeElementFromTextOrNull does, but refuses text that reads as no type.
    OCTypeElement result = typeElementFromTextOrNull(text, context);
    if (result == null) throw new IllegalArgumentException("Not a type: " + text);
    return result;
  }

  /**
   * A method of an implementation, with its body, parsed from its text.
   */
  @NotNull
  public static OCMethod methodDefinitionFromText(@NotNull String text, @NotNull PsiElement context) {
    return (OCMethod)findIn("@implementation __Dummy\n" + text + "\n@end\n", OCElementTypes.METHOD, context, "Not a method definition: " + text);
  }

  /**
   * The parameter list of a function declared with the parameters' text, "int x, char *name".
   */
  @NotNull
  public static PsiElement parameterListFromText(@NotNull String text, @NotNull PsiElement context) {
    // Parsed at the context, so parameter types named in its namespaces and headers read as types.
    PsiElement result = find(declarationFromTextAt("void __dummy(" + text + ");", context), OCElementTypes.PARAMETER_LIST);
    if (result == null) throw new IllegalArgumentException("Not a parameter list: " + text);
    return result;
  }

  /** The first element of the type in the text parsed as a file; refused with the message when there is none. */
  @NotNull
  private static PsiElement findIn(@NotNull String fileText, @NotNull IElementType type, @NotNull PsiElement context, @NotNull String message) {
    PsiElement result = find(parse(fileText, context), type);
    if (result == null) throw new IllegalArgumentException(message);
    return result;
  }

  /**
   * A statement parsed from its text, as the first statement of a function body.
   */
  @NotNull
  public static OCStatement statementFromText(@NotNull String text, @NotNull PsiElement context) {
    // Only the first statement of the body is returned; any further statements are parsed and
    // dropped.
    PsiElement block = find(parse("void __dummy() {\n" + text + "\n}", context), OCElementTypes.BLOCK_STATEMENT);
    OCStatement statement = block == null ? null : PsiTreeUtil.getChildOfType(block, OCStatement.class);
    if (statement == null) throw new IllegalArgumentException("Not a statement: " + text);
    return statement;
  }

  /** A declaration parsed from its text at the top level of a file, as "int f(int x);" or "@interface A\n@end". */
  @NotNull
  public static OCDeclaration declarationFromText(@NotNull String text, @NotNull PsiElement context) {
    // A ";" is added unless the trimmed text already ends with ";", "}" or "@end": "int x" gains
    // one, but "struct S {}" and "@interface A\n@end" do not.
    PsiFile file = parse(text.trim().endsWith(";") || text.trim().endsWith("}") || text.trim().endsWith("@end") ? text : text + ";", context);
    // Only top-level children are checked; a declaration nested inside another element is not
    // returned.
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof OCDeclaration) return (OCDeclaration)child;
    }
    throw new IllegalArgumentException("Not a declaration: " + text);
  }

  /**
   * A declaration parsed from its text as it stands at the context: in the blocks of the context's namespaces, which know
   * the names of their types (a class of the namespace), in a fragment of the context's file, which knows the names of its
   * own and its headers' types.
   */
  @NotNull
  public static OCDeclaration declarationFromTextAt(@NotNull String text, @NotNull PsiElement context) {
    // For the namespaces A then B, "int x" becomes "namespace A { namespace B { int x; } }".
    String namespaces = "";
    for (String each : com.jetbrains.objc.psi.impl.OCCallableUtil.namespacesAt(context)) namespaces += "namespace " + each + " { ";
    // The closing text removes every character but '{' and turns each '{' into " }": "namespace A
    // { namespace B { " gives " } }", one brace per opened namespace.
    OCDeclaration result = PsiTreeUtil.findChildOfType(typeCodeFragment(namespaces + text + (text.trim().endsWith(";") ? "" : ";") +
                                                                        namespaces.replaceAll("[^{]", "").replace("{", " }"), context), OCDeclaration.class);
    if (result == null) throw new IllegalArgumentException("Not a declaration: " + text);
    return result;
  }

  /** An @interface, @implementation or @protocol parsed from its text. */
  @NotNull
  public static OCClassDeclaration classDeclarationFromText(@NotNull String text, @NotNull PsiElement context) {
    // The first class declaration anywhere in the parsed text is returned.
    OCClassDeclaration declaration = PsiTreeUtil.findChildOfType(parse(text, context), OCClassDeclaration.class);
    if (declaration == null) throw new IllegalArgumentException("Not a class declaration: " + text);
    return declaration;
  }

  /**
   * A reference to a class or protocol by its name.
   */
  @NotNull
  public static OCReferenceElement referenceElementFromText(@NotNull String name, @NotNull PsiElement context) {
    // The name is parsed inside a protocol list so that it reads as a reference; the first
    // reference is returned.
    return PsiTreeUtil.findChildrenOfType(protocolListFromText(name, context), OCReferenceElement.class).iterator().next();
  }

  /**
   * A protocol list of the comma-separated names, as "<A, B>".
   */
  @NotNull
  public static OCProtocolList protocolListFromText(@NotNull String names, @NotNull PsiElement context) {
    // The instanceof test also covers a null result, so a missing list is refused before the cast.
    PsiElement list = find(parse("@interface __Dummy <" + names + ">\n@end\n", context), OCElementTypes.PROTOCOL_LIST);
    if (!(list instanceof OCProtocolList)) throw new IllegalArgumentException("Not a protocol list: " + names);
    return (OCProtocolList)list;
  }

  /** The text of a declaration "prefix type name = initializer" (without the ";"), as "__weak NSString *name". */
  @NotNull
  public static String declarationText(@Nullable String prefix, @NotNull String name, @NotNull com.jetbrains.objc.psi.types.OCType type,
                                       @Nullable String initializer, @NotNull PsiElement context) {
    // No space is added after a type ending in "*": a type named "NSString *" and the name "name"
    // give "NSString *name", while "int" and "x" give "int x".
    String typeText = type.getName(context);
    return (prefix != null ? prefix + " " : "") + typeText + (typeText.endsWith("*") ? "" : " ") + name +
           (initializer != null ? " = " + initializer : "");
  }
}
