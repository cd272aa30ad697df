/*
 * Specializes the shared member-extraction flow to move chosen class members into a new protocol
 * and have the class adopt it. It rejects implementation blocks and builds a new-protocol action
 * whose text always takes interface-side members. It also extends the post-creation step: the step
 * adds the new protocol's name to the class's protocol list and imports it, and only then does the
 * inherited step delete the moved originals.
 */
package com.jetbrains.cidr.actions.generate.extract;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;
import com.jetbrains.cidr.actions.generate.OCClassActionContext;
import com.jetbrains.cidr.actions.newFile.OCNewFileActionBase;
import com.jetbrains.cidr.actions.newFile.OCNewProtocolAction;
import com.jetbrains.cidr.actions.quickfixes.OCImportSymbolFix;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCSymbolGroupContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCExtractProtocolHandler extends OCExtractMembersHandler {
  @Override
  public boolean isValidFor(Editor editor, PsiFile file) {
    OCSymbolDeclarator<OCClassSymbol> clazz = getClassDeclaration(file.getProject(), editor, file);
    // Requires a valid class declaration that is not an implementation block.
    return OCCodeInsightUtil.isValid(clazz) && !((PsiElement)clazz instanceof OCImplementation);
  }

  @Override
  protected void auxAction(Project project,
                           Editor editor,
                           PsiFile file,
                           OCClassSymbol intfSymbol,
                           String selectedName,
                           List<SmartPsiElementPointer<PsiElement>> toRemove) {
    // The cast assumes the interface symbol is defined by a class declaration; when no definition
    // is found, only the inherited deletion runs.
    OCClassDeclaration definition = (OCClassDeclaration) intfSymbol.locateDefinition();
    if (definition != null) {
      // selectedName, the name entered for the new protocol, becomes a reference in the
      // declaration's protocol list, and the element returned by add is kept because that is the
      // one now in the tree.
      OCReferenceElement referenceElement = OCElementFactory.referenceElementFromText(selectedName, definition);
      referenceElement = OCChangeUtil.add(definition.getProtocolList(), referenceElement);
      if (editor != null) {
        // Commits the pending changes so the editor's document is unblocked before the import fix
        // edits it.
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      }
      OCImportSymbolFix importSymbolFix = new OCImportSymbolFix(referenceElement, (OCSymbolGroupContext)null, true);
      if (importSymbolFix.isAvailable(project, editor, file)) {
        // The class declaration may sit in a different file from the editor's, so that file's
        // document is unblocked too before the import is inserted.
        Document document = PsiDocumentManager.getInstance(project).getDocument(definition.getContainingFile());
        if (document != null) {
          PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document);
        }
        importSymbolFix.invoke(project, editor, file);
      }
    }
    // Deleting the moved originals comes last, after the reference and import are in place.
    super.auxAction(project, editor, file, intfSymbol, selectedName, toRemove);
  }

  @Override
  protected OCNewFileActionBase getAction(final List<OCMemberSymbol> chosenCandidates,
                                      final List<SmartPsiElementPointer<PsiElement>> toRemove) {
    return new OCNewProtocolAction() {
      @Override
      protected String getMembersText() {
        // Always true, so members picked on the implementation side are mapped to their
        // interface-side counterparts.
        return OCExtractMembersHandler.getMembersText(true, chosenCandidates, toRemove);
      }
    };
  }

  @Override
  @NotNull
  protected OCClassActionContext<OCMemberSymbol> evaluateActionContext(OCSymbolDeclarator<OCClassSymbol> classDeclaration) {
    OCClassActionContext<OCMemberSymbol> actionContext = new OCClassActionContext<OCMemberSymbol>(classDeclaration.getSymbol(), classDeclaration) {
      @Override
      public boolean isValid() {
        // Unlike category extraction, any non-null interface symbol is accepted, with no
        // category-name check.
        return getInterfaceSymbol() != null;
      }
    };
    return actionContext;
  }

  @Override
  protected String getActionTitle() {
    return "Extract Protocol";
  }

  @Override
  protected String getChooserTitle() {
    return "Select Members to be extracted to the new Protocol";
  }
}
