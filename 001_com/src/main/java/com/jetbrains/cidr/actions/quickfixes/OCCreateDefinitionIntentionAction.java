package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a definition for a name that is used before anything defines it: the definition given
 * by the subclass goes into the class when one is given (before its @end), else into the file of
 * the use, before the top-level declaration that holds the use.
 */
public abstract class OCCreateDefinitionIntentionAction extends OCQuickFix {
  protected final OCSymbolKind myKind;
  protected final PsiElement myUsage;
  @Nullable protected final OCClassSymbol myParent;

  protected OCCreateDefinitionIntentionAction(@NotNull OCSymbolKind kind, @NotNull PsiElement usage, @Nullable OCClassSymbol parent) {
    myKind = kind;
    myUsage = usage;
    myParent = parent;
  }

  /** The new definition, made as code of the file; null when there is none to make. */
  @Nullable
  protected abstract PsiElement getDefinition(Project project, Editor editor, PsiFile file);

  @Override
  protected String getTextInternal() {
    return getText();
  }

  @NotNull
  public String getFamilyName() {
    return "Create definition";
  }

  @Override
  protected boolean isAvailable() {
    // Offered while the use is in the code and, when a class is given, while its definition can be
    // found.
    return myUsage.isValid() && (myParent == null || myParent.locateDefinition() != null);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    // The definition is made for the use's file, not for the file passed in.
    PsiElement definition = getDefinition(project, editor, myUsage.getContainingFile());
    if (definition != null) insert(definition.getText());
  }

  /** Puts the definition's text into the class, or before the use. */
  protected void insert(@NotNull String text) {
    PsiElement container = myParent != null ? myParent.locateDefinition() : null;
    // The text goes before the class declaration's last child, its @end, on a line of its own. A
    // class whose definition is not a class declaration falls through to the use.
    if (container instanceof OCClassDeclaration) {
      PsiElement end = container.getLastChild();
      PsiFile target = container.getContainingFile();
      int offset = end.getTextRange().getStartOffset();
      OCChangeTextIntentionAction.replaceText(target, offset, offset, text + "\n");
      return;
    }
    PsiElement anchor = myUsage;
    while (anchor.getParent() != null && !(anchor.getParent() instanceof PsiFile)) anchor = anchor.getParent();
    int offset = anchor.getTextRange().getStartOffset();
    OCChangeTextIntentionAction.replaceText(anchor.getContainingFile(), offset, offset, text + "\n\n");
  }

  @Override
  protected void invoke(PsiFile file) {
    // No editor on this path: getDefinition receives a null editor.
    invoke(file.getProject(), null, file);
  }
}
