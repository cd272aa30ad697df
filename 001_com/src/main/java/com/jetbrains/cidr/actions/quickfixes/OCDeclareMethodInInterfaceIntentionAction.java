package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares a method that an implementation defines in a class declaration, e.g. the interface of
 * the class: the method's header as the definition writes it, ending in ";", goes before the
 * declaration's "@end". Which method and which declaration is up to the place that offers it.
 */
public abstract class OCDeclareMethodInInterfaceIntentionAction implements IntentionAction {
  @Nullable
  protected abstract OCClassDeclaration getClassDeclaration(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file);

  @Nullable
  protected abstract OCMethodSymbol locateCandidate(@NotNull Project project, Editor editor, PsiFile file);

  @NotNull
  public String getText() {
    return getFamilyName();
  }

  @NotNull
  public String getFamilyName() {
    return "Declare method in interface";
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Always offered; invoke does nothing when either the method or the declaration is missing.
    return true;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    OCMethodSymbol candidate = locateCandidate(project, editor, file);
    OCClassDeclaration declaration = getClassDeclaration(project, editor, file);
    PsiElement definition = candidate == null ? null : candidate.locateDefinition();
    // The definition must be a method element, not just any element, and a declaration must be
    // found.
    if (!(definition instanceof OCMethod) || declaration == null) return;

    // The header is taken from the definition's own text, so parameter names and types stay as
    // written.
    OCMethod method = OCElementFactory.methodDeclarationFromText(getHeaderText((OCMethod)definition) + ";", declaration);
    ASTNode end = declaration.getNode().getLastChildNode();
    while (end != null && !"@end".equals(end.getText())) end = end.getTreePrev();
    // The line break after the new method is read before the method is added, while both still sit
    // in the tree made from text.
    ASTNode lineBreak = method.getNextSibling() != null ? method.getNextSibling().getNode() : null;
    declaration.getNode().addChild(method.getNode(), end);
    if (lineBreak != null) declaration.getNode().addChild(lineBreak, end);
  }

  /** The text of the method up to its body. */
  @NotNull
  private static String getHeaderText(@NotNull OCMethod method) {
    StringBuilder header = new StringBuilder();
    // Children up to the first block statement, the body; a method with no body gives its whole
    // text. The trim drops the whitespace before the body.
    for (PsiElement child = method.getFirstChild(); child != null && !(child instanceof OCBlockStatement); child = child.getNextSibling()) {
      header.append(child.getText());
    }
    return header.toString().trim();
  }

  public boolean startInWriteAction() {
    return true;
  }
}
