package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the declaration of a symbol of the kind that a usage names: the subclass writes it, and
 * it goes before the top-level declaration that holds the usage.
 */
public abstract class OCCreateDefinitionIntentionAction extends OCQuickFix {
  protected final OCSymbolKind myKind;
  protected final SmartPsiElementPointer<PsiElement> myUsagePtr;
  @Nullable protected final OCSymbol myParent;

  protected OCCreateDefinitionIntentionAction(OCSymbolKind kind, PsiElement usage, @Nullable OCSymbol parent) {
    myKind = kind;
    myUsagePtr = SmartPointerManager.getInstance(usage.getProject()).createSmartPsiElementPointer(usage);
    myParent = parent;
  }

  /**
   * The declaration to add, or null when there is none to write.
   */
  @Nullable
  protected abstract OCDeclaration getDefinition(Project project, Editor editor, PsiFile file);

  @Override
  protected String getTextInternal() {
    return "Create " + myKind.getNameLowercase();
  }

  @NotNull
  public String getFamilyName() {
    return "Create " + myKind.getNameLowercase();
  }

  @Override
  protected boolean isAvailable() {
    return myUsagePtr.getElement() != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement usage = myUsagePtr.getElement();
    OCDeclaration definition = usage == null ? null : getDefinition(project, editor, file);
    if (definition == null) return;
    PsiElement anchor = usage;
    while (anchor.getParent() != null && !(anchor.getParent() instanceof PsiFile)) {
      anchor = anchor.getParent();
    }
    OCChangeUtil.addHandlingMacros(anchor.getParent(), definition, anchor);
  }

  @Override
  protected void invoke(PsiFile file) {
    invoke(file.getProject(), null, file);
  }
}
