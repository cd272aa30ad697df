/*
 * Makes a function or method visible to a use that comes before it. getDefinition yields either a
 * new method declaration or the function's whole top-level definition. invoke then deletes that
 * definition when it is a function in the use's own file, and hands its text to the inherited
 * insert. Insert places it before the class's last child when a class is given, otherwise before
 * the top-level declaration that holds the use.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares a function or method where its use can see it: a function's definition moves above the
 * use; a method is declared in the class interface.
 */
public class OCMoveDefinitionIntentionAction extends OCCreateDefinitionIntentionAction {
  private final OCSymbol mySymbol;
  /**
   * Appended to the title. With the short constructor it is " to interface", giving "Move " plus
   * the symbol's name with its kind, then " to interface".
   */
  private final String myWhere;

  public OCMoveDefinitionIntentionAction(@NotNull OCSymbolKind kind, @NotNull PsiElement usage, @Nullable OCClassSymbol parent,
                                         @NotNull OCSymbol symbol) {
    this(kind, usage, parent, symbol, " to interface");
  }

  public OCMoveDefinitionIntentionAction(@NotNull OCSymbolKind kind, @NotNull PsiElement usage, @Nullable OCClassSymbol parent,
                                         @NotNull OCSymbol symbol, @NotNull String where) {
    super(kind, usage, parent);
    mySymbol = symbol;
    myWhere = where;
  }

  @NotNull
  @Override
  public String getText() {
    return "Move " + mySymbol.getNameWithKindLowercase() + myWhere;
  }

  @Override
  protected boolean isAvailable() {
    return super.isAvailable() && mySymbol.locateDefinition() != null;
  }

  @Override
  protected PsiElement getDefinition(Project project, Editor editor, PsiFile file) {
    PsiElement definition = mySymbol.locateDefinition();
    if (definition == null) return null;
    // For a method, the text up to its first "{", trimmed and ending in ";", is parsed as a
    // declaration. For example, "- (void)run { ... }" becomes "- (void)run;". Text with no brace
    // is kept whole.
    if (definition instanceof OCMethod) {
      String text = definition.getText();
      int body = text.indexOf('{');
      return OCElementFactory.methodDeclarationFromText((body < 0 ? text : text.substring(0, body)).trim() + ";", file);
    }
    // For any other symbol, the search climbs to the element directly under the file, so the whole
    // declaration moves rather than just the name.
    PsiElement topLevel = definition;
    while (topLevel.getParent() != null && !(topLevel.getParent() instanceof PsiFile)) topLevel = topLevel.getParent();
    return topLevel;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement definition = getDefinition(project, editor, file);
    if (definition == null) return;
    // Only a non-method definition in the use's own file is removed. A method's declaration is a
    // newly parsed element, so nothing is deleted for it, and a definition in another file is
    // copied, not moved.
    boolean move = !(definition instanceof OCMethod) && definition.getContainingFile() == myUsage.getContainingFile();
    int start = definition.getTextRange().getStartOffset();
    int end = definition.getTextRange().getEndOffset();
    PsiFile definitionFile = definition.getContainingFile();
    // The text is read before the deletion, since the element no longer holds it once its range is
    // replaced with nothing.
    String text = definition.getText();
    if (move) OCChangeTextIntentionAction.replaceText(definitionFile, start, end, "");
    insert(text);
  }
}
