/*
 * Offers a quick fix on a member function declared without a body inside a struct or class and
 * still lacking a definition, and writes an empty implementation for it elsewhere. isAvailable
 * checks those conditions on the symbol. invoke repeats them, then picks where to insert: after
 * the out-of-class definition of another member, else inside the associated source file of a
 * header, else right after the struct itself. It then builds the definition text for that spot,
 * inserts it, opens the target file and selects the new body.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.codeInsight.CodeInsightUtilBase;
import com.intellij.ide.util.EditorHelper;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCFunctionDefinition;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCStruct;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.impl.OCCallableUtil;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCNamespaceSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

import org.jetbrains.annotations.NotNull;

public class OCCppImplementFunctionIntentionAction extends OCPsiElementQuickFix<OCFunctionPredefinition> {
  public OCCppImplementFunctionIntentionAction(OCFunctionPredefinition elementPtr) {
    super(elementPtr);
  }

  @Override
  protected boolean isAvailable(@NotNull OCFunctionPredefinition predefinition) {
    // A declaration that already has a body is itself a definition, so there is nothing to
    // implement.
    if (predefinition.getBody() != null) return false;

    OCFunctionSymbol function = predefinition.getSymbol();
    if (function == null) return false;
    OCSymbolWithQualifiedName parent = function.getParent();
    // Only members of a struct or class qualify; free functions are left out.
    if (parent == null || parent.getKind() != OCSymbolKind.STRUCT) return false;

    final OCSymbol definition = function.getDefinitionSymbol();
    // If a definition symbol already exists, an implementation is present somewhere.
    if (definition != null) return false;

    return true;
  }

  @Override
  protected String getTextInternal() {
    final OCFunctionPredefinition predefinition = myElementPtr.getElement();
    return "Implement the " + predefinition.getSymbol().getNameWithKindLowercase();
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return "Implement the function";
  }

  @Override
  protected void invoke(PsiFile curFile, @NotNull OCFunctionPredefinition predefinition) {
    if (predefinition.getBody() != null) return;
    OCStruct parentElement = (OCStruct)PsiTreeUtil.getContextOfType(predefinition, OCStruct.class);
    if (parentElement == null) return;
    OCFunctionSymbol function = predefinition.getSymbol();
    if (function == null) return;
    OCSymbolWithQualifiedName parent = function.getParent();
    if (parent == null || parent.getKind() != OCSymbolKind.STRUCT) return;
    OCStructSymbol parentStruct = (OCStructSymbol)parent;

    // One-element array so the anonymous processor can hand its result back, since captured locals
    // must be final.
    final PsiElement[] foundMemberImplementation = new PsiElement[1];

    parentStruct.processMembers(null, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        // Members are visited in processMembers order; once this function is reached with an
        // anchor already found, the scan stops, so the anchor is the last earlier member with an
        // outside definition. If none precedes it, the scan goes on and each later hit overwrites
        // the anchor, leaving the last one.
        if (symbol == function && foundMemberImplementation[0] != null) return false;
        if (!symbol.isPredefinition()) return true;

        final OCSymbol definition = symbol.getDefinitionSymbol();
        if (definition == null) return true;

        PsiElement definitionElement = definition.locateDefinition();
        // A located declarator is raised to its parent so insertion goes after the whole
        // definition, not inside it.
        if (definitionElement instanceof OCDeclarator) {
          definitionElement = definitionElement.getParent();
        }
        if (definitionElement == null) return true;

        // Definitions written inline in the struct body are skipped; only out-of-class ones serve
        // as anchors.
        if (PsiTreeUtil.isAncestor(parentElement, definitionElement, true)) return true;

        foundMemberImplementation[0] = definitionElement;

        return true;
      }
    });

    PsiElement anchor = foundMemberImplementation[0];
    PsiElement ownerAnchor = null;

    if (anchor == null) {
      final OCFile file = parent.getContainingOCFile();
      if (file != null && file.isHeader()) {
        final OCFile associated = file.getAssociatedFile();
        if (associated != null) {
          OCSymbolWithQualifiedName current = parent.getParent();
          // Walks outward through the enclosing namespaces and takes the first one found by name
          // in the associated file, so the code lands inside a matching namespace block.
          while (current instanceof OCNamespaceSymbol) {
            final OCNamespaceSymbol possibleParent = associated.findSymbol(current.getName(), OCNamespaceSymbol.class);
            if (possibleParent != null) {
              ownerAnchor = possibleParent.locateDefinition();
              break;
            }
            current = current.getParent();
          }
          // With no matching namespace, the new definition is appended to the associated file
          // itself.
          if (ownerAnchor == null) {
            ownerAnchor = associated;
          }
        }
      }
      if (ownerAnchor == null) {
        anchor = parentElement;
        // For a form like `struct S {...};` the struct sits in a type element inside a
        // declaration; climbing to that declaration puts the new code after the whole statement.
        if (anchor.getParent() instanceof OCTypeElement && anchor.getParent().getParent() instanceof OCDeclaration) {
          anchor = anchor.getParent().getParent();
        }
      }
    }

    // Exactly one of the two is set at this point, so the context always points at the insertion
    // site.
    PsiElement context = anchor != null ? anchor : ownerAnchor;
    if (!CodeInsightUtilBase.prepareFileForWrite(context.getContainingFile())) return;

    // Signature and body text are built relative to the insertion context, so the names fit where
    // the code is placed.
    String signature = OCCallableUtil.functionSignature(function, function.getParent(), false, context);
    String implementationText = OCCallableUtil.overridingFunctionText(function, signature, context);
    OCDeclaration implementation = OCElementFactory.declarationFromText(implementationText, context);
    // An anchor means the code goes in as its next sibling; otherwise it is appended at the end of
    // the namespace or file.
    if (anchor != null) {
      implementation = (OCDeclaration)anchor.getParent().addAfter(implementation, anchor);
    }
    else {
      implementation = (OCDeclaration)ownerAnchor.add(implementation);
    }

    final Editor openedEditor = EditorHelper.openInEditor(context);
    if (openedEditor != null) {
      // Selecting the body lets the user start typing the implementation at once.
      if (implementation instanceof OCFunctionDefinition) {
        OCCodeInsightUtil.selectBody(openedEditor, ((OCFunctionDefinition)implementation).getBody());
      }
    }
  }
}
