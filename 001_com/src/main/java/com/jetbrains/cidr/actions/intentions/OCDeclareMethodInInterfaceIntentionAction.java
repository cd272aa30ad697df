/*
 * Works from a method definition directly inside an @implementation and targets the @interface of
 * that class. isAvailable and invoke each recompute the candidate and the target from the caret
 * position. A declaration is built from the definition's own text and passed to insertDeclaration,
 * which parses it in a scratch file and moves the resulting nodes before the target's @end.
 * locateCandidate and getClassDeclaration are protected, so a subclass can choose a different
 * target. insertDeclaration, declares and findEnd are shared helpers that other intentions also
 * call.
 */
package com.jetbrains.cidr.actions.intentions;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.OCFileType;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares the method defined at the caret in its class's interface, before its "@end", when the
 * interface does not declare it yet. The annotator's fix for a message no interface declares gives
 * its own method and class.
 */
public class OCDeclareMethodInInterfaceIntentionAction implements IntentionAction {
  @NotNull
  public String getText() {
    return "Declare method in interface";
  }

  @NotNull
  public String getFamilyName() {
    return getText();
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    OCMethodSymbol candidate = locateCandidate(project, editor, file);
    // With no candidate the class lookup is skipped and declaration stays null, which makes the
    // action unavailable.
    OCClassDeclaration declaration = candidate == null ? null : getClassDeclaration(project, editor, file);
    // An @end must exist, because insertDeclaration places the new node before it and dereferences
    // findEnd's result.
    return declaration != null && findEnd(declaration) != null && !declares(declaration, candidate.getName());
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    OCMethodSymbol candidate = locateCandidate(project, editor, file);
    OCClassDeclaration declaration = candidate == null ? null : getClassDeclaration(project, editor, file);
    // The symbol's definition has to be an OCMethod PSI element; anything else ends the action
    // without changes.
    PsiElement definition = candidate == null ? null : candidate.locateDefinition();
    if (declaration == null || !(definition instanceof OCMethod)) return;
    String header = definition.getText();
    OCBlockStatement body = PsiTreeUtil.getChildOfType(definition, OCBlockStatement.class);
    // Cuts the text at the body's offset within the method, so "- (void)run { ... }" becomes "-
    // (void)run ", and trimming it and adding ";" gives "- (void)run;".
    if (body != null) header = header.substring(0, body.getStartOffsetInParent());
    insertDeclaration(project, declaration, header.trim() + ";", OCMethod.class);
  }

  /** Parses the declaration text and puts it on a line of its own before the class's "@end". */
  @Nullable
  static <T extends PsiElement> T insertDeclaration(Project project, OCClassDeclaration declaration, String text, Class<T> kind) {
    // Wrapping the text in a throwaway interface makes the parser read it as a member declaration,
    // and the ".m" name selects the language.
    PsiFile dummy = PsiFileFactory.getInstance(project).createFileFromText("dummy.m", OCFileType.INSTANCE, "@interface __Dummy\n" + text + "\n@end");
    // Null when the parsed text contains no element of the requested kind, and then nothing is
    // inserted.
    T element = PsiTreeUtil.findChildOfType(dummy, kind);
    if (element == null) return null;
    // In the scratch text the declaration is followed by "\n", so its next sibling is moved as
    // well to keep the line break.
    PsiElement lineEnd = element.getNextSibling();
    ASTNode end = findEnd(declaration).getNode();
    // Both nodes go in before @end in this order, which puts the declaration first and then its
    // line end.
    declaration.getNode().addChild(element.getNode(), end);
    declaration.getNode().addChild(lineEnd.getNode(), end);
    return element;
  }

  public boolean startInWriteAction() {
    // The action changes the PSI tree, so the platform runs it inside a write action.
    return true;
  }

  /** The method symbol of the definition at the caret, in an implementation. */
  @Nullable
  protected OCMethodSymbol locateCandidate(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    OCMethod method = PsiTreeUtil.getParentOfType(element, OCMethod.class);
    // Only a method whose direct parent is an implementation qualifies, so declarations inside an
    // interface give null.
    if (method == null || !(method.getParent() instanceof OCImplementation)) return null;
    OCSymbol symbol = method.getSymbol();
    return symbol instanceof OCMethodSymbol ? (OCMethodSymbol)symbol : null;
  }

  /** The interface of the class whose implementation holds the caret. */
  @Nullable
  protected OCClassDeclaration getClassDeclaration(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // Follows implementation, then its symbol, then the interface symbol, then the interface's
    // definition; a missing link anywhere gives null.
    OCImplementation implementation = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), OCImplementation.class);
    OCImplementationSymbol symbol = implementation == null ? null : implementation.getSymbol();
    OCInterfaceSymbol interfaceSymbol = symbol == null ? null : symbol.getInterface();
    PsiElement definition = interfaceSymbol == null ? null : interfaceSymbol.locateDefinition();
    return definition instanceof OCClassDeclaration ? (OCClassDeclaration)definition : null;
  }

  protected static boolean declares(OCClassDeclaration declaration, String selector) {
    // Checks only the direct OCMethod children of the declaration and compares each selector with
    // the given string.
    for (OCMethod method : PsiTreeUtil.getChildrenOfTypeAsList(declaration, OCMethod.class)) {
      if (selector.equals(method.getSelector())) return true;
    }
    return false;
  }

  @Nullable
  static PsiElement findEnd(OCClassDeclaration declaration) {
    // Walks the direct children in order and returns the first @end token, or null if there is
    // none.
    for (PsiElement child = declaration.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (OCElementUtil.getElementType(child) == OCTokenTypes.END_KEYWORD) return child;
    }
    return null;
  }
}
