/*
 * Takes a readonly property at the caret and looks for a class extension in the file that holds
 * its class's implementation. If that extension has an @end and no property with the same name,
 * the property's text is copied with readonly changed to readwrite. The copy is inserted before
 * @end by the shared insertDeclaration. Its text range in the extension's document becomes a range
 * marker, which is passed to selectResult; that method does nothing here and a subclass may
 * override it.
 */
package com.jetbrains.cidr.actions.intentions;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCInterface;
import com.jetbrains.objc.psi.OCProperty;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Redeclares the readonly property at the caret as readwrite in the class extension
 * ("@interface Name ()") of the file of its class's implementation, so that the implementation
 * may set it while the public interface keeps it readonly.
 */
public class OCDeclarePropertyInPrivateCategoryIntentionAction implements IntentionAction {
  @NotNull
  public String getText() {
    return "Declare property readwrite in private category";
  }

  @NotNull
  public String getFamilyName() {
    return getText();
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    OCPropertySymbol candidate = locateCandidate(project, editor, file);
    // A property that is not readonly short-circuits to null, so the action is unavailable.
    OCInterface extension = candidate == null || !candidate.isReadonly() ? null : findClassExtension(candidate);
    // Insertion goes before the extension's @end, so an extension without one rules the action
    // out.
    if (extension == null || OCDeclareMethodInInterfaceIntentionAction.findEnd(extension) == null) return false;
    for (OCProperty property : PsiTreeUtil.getChildrenOfTypeAsList(extension, OCProperty.class)) {
      // A property in the extension that already declares this name means the property has been
      // redeclared, so the action is not offered.
      if (declares(property, candidate.getName())) return false;
    }
    return true;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    OCPropertySymbol candidate = locateCandidate(project, editor, file);
    OCInterface extension = candidate == null ? null : findClassExtension(candidate);
    PsiElement definition = candidate == null ? null : candidate.locateDefinition();
    // With strict set to false, the definition itself counts when it is an OCProperty; otherwise
    // its nearest enclosing property is used.
    OCProperty property = PsiTreeUtil.getParentOfType(definition, OCProperty.class, false);
    if (extension == null || property == null) return;
    // Word boundaries replace only the first whole word, so "@property (nonatomic, readonly) int
    // count;" becomes "@property (nonatomic, readwrite) int count;".
    String text = property.getText().replaceFirst("\\breadonly\\b", "readwrite");
    OCProperty added = OCDeclareMethodInInterfaceIntentionAction.insertDeclaration(project, extension, text, OCProperty.class);
    // Null when the copied text did not parse into a property, and then there is nothing to
    // select.
    if (added == null) return;
    PsiFile extensionFile = extension.getContainingFile();
    // The range refers to the extension's document, which can be a different file from the one
    // holding the caret.
    selectResult(extensionFile, PsiDocumentManager.getInstance(project).getDocument(extensionFile)
      .createRangeMarker(added.getTextRange().getStartOffset(), added.getTextRange().getEndOffset()));
  }

  public boolean startInWriteAction() {
    // The action edits the PSI tree, so the platform runs it inside a write action.
    return true;
  }

  /** The property declared at the caret. */
  @Nullable
  protected OCPropertySymbol locateCandidate(@NotNull Project project, Editor editor, PsiFile file) {
    OCProperty property = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), OCProperty.class);
    OCDeclaration declaration = property == null ? null : property.getDeclaration_2();
    if (declaration == null || declaration.getDeclarators().isEmpty()) return null;
    // Only the first declarator is used, so "@property int a, b;" yields the symbol for a, and an
    // empty declarator list yields null.
    OCSymbol symbol = declaration.getDeclarators().get(0).getSymbol();
    return symbol instanceof OCPropertySymbol ? (OCPropertySymbol)symbol : null;
  }

  /** Shows the new declaration: an editor of the file selects the range; nothing without one. */
  protected void selectResult(@NotNull PsiFile file, RangeMarker rangeMarker) {
  }

  @Nullable
  private static OCInterface findClassExtension(@NotNull OCPropertySymbol property) {
    // The property's parent is its class, and the class's implementation determines which file is
    // searched for the extension.
    OCImplementationSymbol implementation = property.getParent().getImplementation();
    PsiElement definition = implementation == null ? null : implementation.locateDefinition();
    // Searches the implementation's file for an extension with the class's name.
    return definition == null ? null :
           OCDeclareMethodInPrivateCategoryIntentionAction.findClassExtension(definition.getContainingFile(), property.getParent().getName());
  }

  private static boolean declares(OCProperty property, String name) {
    OCDeclaration declaration = property.getDeclaration_2();
    if (declaration == null) return false;
    // Compares the name only against declarators that are named elements; any other declarators
    // are skipped.
    for (OCDeclarator declarator : declaration.getDeclarators()) {
      if (declarator instanceof PsiNamedElement && name.equals(((PsiNamedElement)declarator).getName())) return true;
    }
    return false;
  }
}
