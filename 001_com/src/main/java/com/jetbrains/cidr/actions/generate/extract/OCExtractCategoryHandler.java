/*
 * Specializes the shared member-extraction flow to move chosen class members into a new category.
 * It supplies the dialog titles, limits the action to a class interface that is not itself a
 * category, and builds a new-category action whose member text comes from the inherited
 * getMembersText, which also records each copied definition in toRemove for later deletion.
 */
package com.jetbrains.cidr.actions.generate.extract;

import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPsiElementPointer;
import com.jetbrains.cidr.actions.generate.OCClassActionContext;
import com.jetbrains.cidr.actions.newFile.OCNewCategoryAction;
import com.jetbrains.cidr.actions.newFile.OCNewFileActionBase;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCExtractCategoryHandler extends OCExtractMembersHandler {
  @Override
  protected String getActionTitle() {
    return "Extract Category";
  }

  @Override
  protected String getChooserTitle() {
    return "Select Members to be extracted to the new Category";
  }

  @Override
  @NotNull
  protected OCClassActionContext evaluateActionContext(final OCSymbolDeclarator<OCClassSymbol> classDeclaration) {
    // Valid only for a class interface that is not itself a category
    OCClassActionContext actionContext = new OCClassActionContext(classDeclaration.getSymbol(), classDeclaration) {
      @Override
      public boolean isValid() {
        OCClassSymbol s = super.getInterfaceSymbol();
        // A non-null category name marks the symbol as a category, and a symbol that is not an
        // OCInterfaceSymbol is refused as well.
        return s instanceof OCInterfaceSymbol && s.getCategoryName() == null;
      }
    };
    return actionContext;
  }

  @Override
  protected OCNewFileActionBase getAction(final List<OCMemberSymbol> chosenCandidates,
                                      final List<SmartPsiElementPointer<PsiElement>> toRemove) {
    // The anonymous action captures chosenCandidates and toRemove, so the list filled while
    // generating member text is the very list that the post-creation step in performAction deletes
    // from.
    return new OCNewCategoryAction() {
      @Override
      protected String getMembersText(boolean isInInterface) {
        // isInInterface is passed through unchanged, so each part of the new file receives the
        // members found on the matching side.
        return OCExtractCategoryHandler.getMembersText(isInInterface, chosenCandidates, toRemove);
      }
    };
  }
}
