/*
 * Runs the shared flow for moving chosen members of an Objective-C class into a newly created
 * file. performAction asks a subclass for a new-file action whose member text comes from
 * getMembersText; as a side effect, that method records every copied definition in a toRemove
 * list. Two auxiliary steps are registered on the action in order: one fixes imports in the
 * created elements, the other calls auxAction, which by default deletes the recorded originals.
 * getCandidatesFilter decides which methods and properties the chooser offers.
 */
package com.jetbrains.cidr.actions.generate.extract;

import com.intellij.codeInsight.CodeInsightUtilBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.jetbrains.cidr.actions.generate.OCClassActionContext;
import com.jetbrains.cidr.actions.generate.OCClassActionHandlerBase;
import com.jetbrains.cidr.actions.newFile.OCNewFileActionBase;
import com.jetbrains.cidr.actions.quickfixes.OCImportSymbolFix;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCNormalizeUtil;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCProperty;
import com.jetbrains.objc.psi.OCSynthesizeProperty;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCSynthesizeSymbol;

import java.util.ArrayList;
import java.util.List;

public abstract class OCExtractMembersHandler extends OCClassActionHandlerBase<OCClassSymbol, OCMemberSymbol, OCClassActionContext<OCMemberSymbol>> {
  @Override
  protected void performAction(final Project project,
                               final Editor editor,
                               final PsiFile file,
                               final OCClassActionContext<OCMemberSymbol> context,
                               final List<OCMemberSymbol> chosenCandidates) {
    // Stops before any change if the file cannot be made writable.
    if (!CodeInsightUtilBase.prepareFileForWrite(file)) {
      return;
    }

    // Starts empty and is filled while the new file's text is generated; the second aux step reads
    // the same list, so both must share this one reference.
    final List<SmartPsiElementPointer<PsiElement>> toRemove = new ArrayList<>();
    final OCNewFileActionBase action = getAction(chosenCandidates, toRemove);
    action.addAuxAction(new Runnable() {
      public void run() {
        // getCreatedElements is read when the step runs, not when it is registered, so it sees
        // what performAction created.
        for (PsiElement element : action.getCreatedElements()) {
          OCImportSymbolFix.fixAllSymbolsRecursively(element);
        }
      }
    });
    action.addAuxAction(new Runnable() {
      public void run() {
        auxAction(project, editor, file, context.getInterfaceSymbol(), action.getSelectedName(), toRemove);
      }
    });
    // The new file goes into the source file's parent directory.
    action.performAction(project, file.getParent(), file, null);
  }

  protected void auxAction(Project project,
                           Editor editor,
                           PsiFile file,
                           OCClassSymbol intfSymbol,
                           String selectedName,
                           List<SmartPsiElementPointer<PsiElement>> toRemove) {
    // Entries whose element no longer exists resolve to null and are skipped.
    for (SmartPsiElementPointer<PsiElement> definition : toRemove) {
      PsiElement element = definition.getElement();
      if (element != null) {
        OCChangeUtil.delete(element);
      }
    }
  }

  protected abstract OCNewFileActionBase getAction(List<OCMemberSymbol> chosenCandidates, List<SmartPsiElementPointer<PsiElement>> toRemove);

  /**
   * forInterface chooses which side's symbols are gathered for each chosen member. Definitions are
   * joined with blank lines, and a pointer to each emitted one is appended to toRemove.
   */
  protected static String getMembersText(final boolean forInterface,
                                         final List<OCMemberSymbol> chosenCandidates,
                                         final List<SmartPsiElementPointer<PsiElement>> toRemove) {
    StringBuilder result = new StringBuilder();

    final List<SmartPsiElementPointer<PsiElement>> elements = new ArrayList<>();

    for (OCMemberSymbol member : chosenCandidates) {
      processAssociatedMembers(member, forInterface, new Processor<OCMemberSymbol>() {
        @Override
        public boolean process(OCMemberSymbol member) {
          PsiElement definition = member.locateDefinition();
          // A member with no located definition is dropped; returning true keeps the remaining
          // symbols flowing.
          if (definition != null) {
            elements.add(SmartPointerManager.getInstance(member.getProject()).createSmartPsiElementPointer(definition));
          }
          return true;
        }
      });
    }

    for (final SmartPsiElementPointer<PsiElement> pointer : elements) {
      PsiElement definition = pointer.getElement();
      // A declarator is widened through its normalized declaration to the enclosing property, so
      // the whole property statement is copied and removed; with no enclosing property the null
      // check skips it.
      if (definition instanceof OCDeclarator) {
        OCDeclarator declarator = (OCDeclarator)definition;
        OCDeclaration declaration = OCNormalizeUtil.normalizeDeclarator(declarator);
        definition = PsiTreeUtil.getParentOfType(declaration, OCProperty.class);
      }
      else if (definition instanceof OCSynthesizeProperty) {
        definition = OCNormalizeUtil.normalizeSynthesizeStatement((OCSynthesizeProperty)definition);
      }
      if (definition == null) continue;
      // Separators go only between entries: A, B and C give A, a blank line, B, a blank line, C.
      if (result.length() > 0) result.append("\n\n");
      result.append(definition.getText());
      toRemove.add(SmartPointerManager.getInstance(definition.getProject()).createSmartPsiElementPointer(definition));
    }

    return result.toString();
  }

  /**
   * Returns false as soon as the processor does; otherwise true.
   */
  private static boolean processAssociatedMembers(OCMemberSymbol member, final boolean forInterface, Processor<OCMemberSymbol> processor) {
    // Example: an interface method with forInterface true is processed as is; with forInterface
    // false it is swapped below for getAssociatedSymbol(), and a null association yields true with
    // nothing processed.
    if ((member.getParent() instanceof OCInterfaceSymbol) == forInterface) {
      return processor.process(member);
    }
    if (member instanceof OCPropertySymbol) {
      // A property on the other side is covered through its accessor methods and then its
      // synthesize statements; the second pass runs only if the first returned true.
      return ((OCPropertySymbol)member).processAccessorMethods(processor, false) && ((OCPropertySymbol)member).processSynthesizes(processor);
    }
    member = member.getAssociatedSymbol();
    return member == null || processor.process(member);
  }

  @Override
  protected boolean allowEmptySelection() {
    // An empty selection gives empty member text and an empty toRemove, so nothing is deleted.
    return true;
  }

  @Override
  protected Condition<OCMemberSymbol> getCandidatesFilter(final OCClassActionContext context){
    return new Condition<OCMemberSymbol>() {
      @Override
      public boolean value(OCMemberSymbol member) {
        if (member instanceof OCMethodSymbol) {
          OCMethodSymbol method = (OCMethodSymbol)member;
          OCMethodSymbol associate = method.getAssociatedSymbol();
          // Accessors generated from a property, on either side, are hidden here; they are reached
          // through the property's accessor processing.
          return method.getGeneratedFromProperty() == null && (associate == null || associate.getGeneratedFromProperty() == null);
        }
        else if (member instanceof OCPropertySymbol) {
          // Handlers other than OCExtractCategoryHandler always offer properties; category
          // extraction offers one only when processSynthesizes meets no symbol whose
          // isSynthesize() is true.
          return !(OCExtractMembersHandler.this instanceof OCExtractCategoryHandler) ||
                 ((OCPropertySymbol)member).processSynthesizes(new Processor<OCSynthesizeSymbol>() {
                   @Override
                   public boolean process(OCSynthesizeSymbol symbol) {
                     return !symbol.isSynthesize();
                   }
                 });
        }
        else {
          // Any other member kind is never offered.
          return false;
        }
      }
    };
  }
}
