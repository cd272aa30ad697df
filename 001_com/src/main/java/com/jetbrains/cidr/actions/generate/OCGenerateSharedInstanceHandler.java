/*
 * Builds the text of a lazily created singleton accessor and places it in two spots: a declaration
 * in the class's interface and a definition in its implementation. The context offers no member
 * candidates and nothing is ever selected, so the action goes ahead with an empty member list.
 * What gets inserted depends only on the owner element passed to getInsertText. The class name
 * comes from the context's interface symbol.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCInterface;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a class method "sharedInstance" that creates the class's one instance on its first call:
 * its declaration in the interface and its definition in the implementation. It asks nothing.
 */
public class OCGenerateSharedInstanceHandler extends OCObjCClassTextActionHandlerBase<OCMemberSymbol, OCClassActionContext<OCMemberSymbol>> {
  /**
   * The one selector that isValid searches for and that getInsertText writes, so renaming it
   * changes both the check and the generated code.
   */
  private static final String NAME = "sharedInstance";

  @Override
  protected String getActionTitle() {
    return "Generate Shared Instance";
  }

  @Override
  protected String getChooserTitle() {
    return getActionTitle();
  }

  @Override
  protected boolean allowEmptySelection() {
    // No candidates are ever offered or selected, so an empty selection has to be accepted for the
    // action to proceed.
    return true;
  }

  /** Valid for a class with an implementation that has no class method of that name yet. */
  @NotNull
  @Override
  protected OCClassActionContext<OCMemberSymbol> evaluateActionContext(OCSymbolDeclarator<OCClassSymbol> classDeclaration) {
    return new OCClassActionContext<OCMemberSymbol>(classDeclaration.getSymbol(), classDeclaration) {
      @Override
      public boolean isValid() {
        // Without an implementation the definition has nowhere to go, so the context is invalid.
        if (!super.isValid() || getImplementationSymbol() == null) return false;
        // Only class ("+") methods count, so an instance method with the same selector does not
        // block the action.
        CommonProcessors.FindFirstProcessor<OCMethodSymbol> existing = new CommonProcessors.FindFirstProcessor<OCMethodSymbol>() {
          @Override
          protected boolean accept(OCMethodSymbol method) {
            return method.isStatic();
          }
        };
        // Feeds the interface's methods of that name to the processor, which stops at the first
        // static one.
        getInterfaceSymbol().processMembers(NAME, OCMethodSymbol.class, existing);
        return !existing.isFound();
      }

      @NotNull
      @Override
      public Collection<OCMemberSymbol> getMemberCandidates() {
        return Collections.emptyList();
      }
    };
  }

  @Override
  protected Collection<OCMemberSymbol> getSelectedCandidates(OCClassActionContext<OCMemberSymbol> context, Editor editor, PsiFile file,
                                                            List<OCMemberSymbol> candidates) {
    // The user picks nothing here, so the member list handed on stays empty.
    return Collections.emptyList();
  }

  @Override
  protected String getInsertText(PsiElement owner, List<OCMemberSymbol> members, OCClassActionContext<OCMemberSymbol> context) {
    String className = context.getInterfaceSymbol().getName();
    // For a class Foo this gives "+ (Foo *)sharedInstance".
    String signature = "+ (" + className + " *)" + NAME;
    if (owner instanceof OCInterface) return signature + ";\n";
    // Any owner other than an interface or an implementation gets null, so no text is produced for
    // it.
    if (!(owner instanceof OCImplementation)) return null;
    // The static local starts as nil, and @synchronized on self keeps two concurrent first calls
    // from both allocating, so every call returns the same pointer.
    return signature + " {\n" +
           "    static " + className + " *instance = nil;\n" +
           "    @synchronized (self) {\n" +
           "        if (instance == nil) instance = [[self alloc] init];\n" +
           "    }\n" +
           "    return instance;\n" +
           "}\n";
  }
}
