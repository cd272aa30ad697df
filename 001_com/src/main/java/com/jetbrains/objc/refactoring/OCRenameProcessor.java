package com.jetbrains.objc.refactoring;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.rename.RenameDialog;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.objc.lang.OCDeclarationKind;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCSelectorExpression;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.impl.OCQualifiedExpressionImpl;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeSignatureUsageProcessor;
import com.jetbrains.objc.search.OCFunctionAncestorsQuery;
import com.jetbrains.objc.search.OCSearchUtil;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolHolderVirtualPsiElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Renames Objective-C methods: the selector's parts in each declaration and definition of the
 * selector and in each message that sends it, through the project's files. A C++ virtual member
 * function is renamed with its family: the virtual functions it overrides, the functions of the
 * classes below theirs that override them (of the same parameters), and the definitions of each;
 * each with its calls, as the platform's rename of a named element does. An instance variable that a
 * property generates is renamed with a "@synthesize" of the property to the new name. A "@selector(...)"
 * that the usages found names the new selector.
 */
public class OCRenameProcessor extends RenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(PsiElement element) {
    // Methods, messages and symbol holders are always taken; a C++ member function only when it is
    // virtual.
    if (element instanceof OCMethod || element instanceof OCSendMessageExpression || element instanceof OCSymbolHolderVirtualPsiElement) return true;
    OCFunctionSymbol function = memberFunction(element);
    return function != null && OCFunctionAncestorsQuery.isVirtual(function);
  }

  /** A message is renamed as the method of its selector: the first that the project declares. */
  @Override
  public PsiElement substituteElementToRename(PsiElement element, Editor editor) {
    if (!(element instanceof OCSendMessageExpression)) return element;
    String selector = ((OCSendMessageExpression)element).getMessageSelector();
    // Returns the first method in the order findUsages gives; null when the project declares none.
    for (List<OCElement> inFile : OCChangeSignatureUsageProcessor.findUsages(element.getProject(), selector)) {
      for (OCElement usage : inFile) {
        if (usage instanceof OCMethod) return usage;
      }
    }
    return null;
  }

  public RenameDialog createRenameDialog(Project project, PsiElement element, PsiElement nameSuggestionContext, Editor editor) {
    return new RenameDialog(project, element, nameSuggestionContext, editor);
  }

  @Override
  public void renameElement(PsiElement element, String newName, UsageInfo[] usages, RefactoringElementListener listener) {
    if (!(element instanceof OCMethod)) {
      // Everything that is not a method goes through the platform's default rename.
      DEFAULT.renameElement(element, newName, usages, listener);
      OCSymbol symbol = element instanceof OCSymbolHolderVirtualPsiElement ? ((OCSymbolHolderVirtualPsiElement)element).getSymbol() : null;
      // An instance variable with no definition of its own is one a property generates, so it
      // needs the "@synthesize".
      if (symbol instanceof OCInstanceVariableSymbol && symbol.locateDefinition() == null) synthesize((OCInstanceVariableSymbol)symbol, newName);
      return;
    }
    String selector = ((OCMethod)element).getSelector();
    String[] newParts = newName.split(":");
    Project project = element.getProject();
    // The part counts and the trailing colon must match: "setX:y:" to "setA:b:" passes, "setA:"
    // does not. A selector that already has usages is refused as well.
    String message = newParts.length != selector.split(":").length || selector.endsWith(":") != newName.endsWith(":")
                     ? "The new selector must have the parts of '" + selector + "'"
                     : !OCChangeSignatureUsageProcessor.findUsages(project, newName).isEmpty() ? "Selector '" + newName + "' is already used" : null;
    if (message != null) {
      Messages.showErrorDialog(project, message, "Rename");
      return;
    }
    // each "@selector(...)" among the usages takes the new selector, from the end of its file; committed
    // before the declarations and messages are found anew
    List<OCSelectorExpression> selectors = new ArrayList<OCSelectorExpression>();
    for (UsageInfo usage : usages) {
      if (usage.getElement() instanceof OCSelectorExpression) selectors.add((OCSelectorExpression)usage.getElement());
    }
    // Latest start first, so within a file each replacement leaves the offsets of the ones still
    // to come valid.
    selectors.sort((a, b) -> b.getTextRange().getStartOffset() - a.getTextRange().getStartOffset());
    List<Document> changed = new ArrayList<Document>();
    for (OCSelectorExpression each : selectors) {
      // The selector range is relative to the expression and is shifted to a file offset.
      TextRange range = each.getSelectorRange().shiftRight(each.getTextRange().getStartOffset());
      Document document = PsiDocumentManager.getInstance(project).getDocument(each.getContainingFile());
      document.replaceString(range.getStartOffset(), range.getEndOffset(), newName);
      changed.add(document);
    }
    // The search below reads PSI, which sees only committed documents.
    for (Document document : changed) PsiDocumentManager.getInstance(project).commitDocument(document);
    // Searched by the old selector.
    for (List<OCElement> inFile : OCChangeSignatureUsageProcessor.findUsages(project, selector)) {
      List<PsiElement> names = new ArrayList<PsiElement>();
      for (OCElement usage : inFile) {
        if (usage instanceof OCMethod) {
          // The first child of each selector part is its name token.
          for (OCMethodSelectorPart part : PsiTreeUtil.getChildrenOfType(usage, OCMethodSelectorPart.class)) names.add(part.getFirstChild());
        }
        else if (usage instanceof OCQualifiedExpressionImpl) {
          names.add(((OCQualifiedExpressionImpl)usage).getNameIdentifier());
        }
        else {
          for (OCMessageArgument argument : ((OCSendMessageExpression)usage).getArguments()) {
            // Expects each argument to have a selector with an identifier token.
            names.add(argument.getArgumentSelector().getNode().findChildByType(OCTokenTypes.IDENTIFIER).getPsi());
          }
        }
      }
      // each usage's parts take the new selector's parts in order; replaced from the end of the file
      // (the usages come methods first), so the ranges still to replace keep their offsets
      Map<TextRange, String> parts = new HashMap<TextRange, String>();
      // Each usage gives as many names as the selector has parts, so the index cycles through the
      // new parts: with "a:b:" and two usages, the names take a, b, a, b. Keying by range keeps a
      // name found twice only once.
      for (int i = 0; i < names.size(); i++) parts.put(names.get(i).getTextRange(), newParts[i % newParts.length]);
      List<TextRange> ranges = new ArrayList<TextRange>(parts.keySet());
      ranges.sort((a, b) -> b.getStartOffset() - a.getStartOffset());
      // All usages of one group lie in one file, so the first usage gives the document.
      Document document = PsiDocumentManager.getInstance(project).getDocument(inFile.get(0).getContainingFile());
      for (TextRange range : ranges) document.replaceString(range.getStartOffset(), range.getEndOffset(), parts.get(range));
    }
    // Commits every edit made through documents so the PSI matches again.
    PsiDocumentManager.getInstance(project).commitAllDocuments();
  }

  /** The instance variable a property generates takes the new name in "@synthesize p = name;" in the class's implementation. */
  private static void synthesize(OCInstanceVariableSymbol ivar, String name) {
    // Without a main implementation, or one with no definition, nothing is inserted.
    OCImplementationSymbol implementation = ivar.getParent().getMainImplementation();
    PsiElement element = implementation == null ? null : implementation.locateDefinition();
    if (element == null) return;
    Document document = PsiDocumentManager.getInstance(element.getProject()).getDocument(element.getContainingFile());
    // The default rename leaves PSI changes pending on the document; they must be applied and the
    // document unblocked before it can be edited.
    PsiDocumentManager.getInstance(element.getProject()).doPostponedOperationsAndUnblockDocument(document);
    // Inserted after the implementation's existing "@synthesize" declarations.
    document.insertString(OCDeclarationKind.Synthesize.getChildrenEndOffset(element), "@synthesize " + ivar.getGeneratedFromProperty() + " = " + name + ";\n");
    PsiDocumentManager.getInstance(element.getProject()).commitDocument(document);
  }

  @Override
  public void prepareRenaming(PsiElement element, final String newName, final Map<PsiElement, String> allRenames) {
    OCFunctionSymbol function = memberFunction(element);
    if (function == null) return;
    // The function itself is added to its virtual ancestors, so the family is collected from every
    // root.
    List<OCFunctionSymbol> roots = new ArrayList<OCFunctionSymbol>(OCFunctionAncestorsQuery.getVirtualAncestorsQuery(function, false).findAll());
    roots.add(function);
    for (OCFunctionSymbol root : roots) {
      OCSearchUtil.processMembersHierarchy(root, new Processor<OCFunctionSymbol>() {
        public boolean process(OCFunctionSymbol each) {
          PsiElement declarator = each.locateDefinition();
          // Only definitions inside the project are renamed; library ones are left as they are.
          if (declarator != null && declarator.getManager().isInProject(declarator)) allRenames.put(declarator, newName);
          return true;
        }
      }, false, true, true);
    }
  }

  /** The member function the element declares or defines in its class. */
  @Nullable
  private static OCFunctionSymbol memberFunction(PsiElement element) {
    // Only a declarator directly under a function predefinition; any other element gives null.
    OCSymbol symbol = element instanceof OCDeclarator && element.getParent() instanceof OCFunctionPredefinition ? ((OCDeclarator)element).getSymbol() : null;
    // A member function only: a free function, whose parent is not a struct, gives null.
    return symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)symbol).getParent() instanceof OCStructSymbol ? (OCFunctionSymbol)symbol : null;
  }
}
