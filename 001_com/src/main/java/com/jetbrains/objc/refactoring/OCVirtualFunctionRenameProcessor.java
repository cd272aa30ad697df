package com.jetbrains.objc.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.search.OCFunctionAncestorsQuery;
import com.jetbrains.objc.search.OCSearchUtil;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Renames a C++ virtual member function with its family: the virtual functions it overrides, the
 * functions of the classes below theirs that override them (of the same parameters), and the
 * definitions of each; each with its calls, as the platform's rename of a named element does.
 */
public class OCVirtualFunctionRenameProcessor extends RenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(PsiElement element) {
    OCFunctionSymbol function = memberFunction(element);
    return function != null && OCFunctionAncestorsQuery.isVirtual(function);
  }

  @Override
  public void renameElement(PsiElement element, String newName, UsageInfo[] usages, RefactoringElementListener listener) {
    DEFAULT.renameElement(element, newName, usages, listener);
  }

  @Override
  public void prepareRenaming(PsiElement element, final String newName, final Map<PsiElement, String> allRenames) {
    OCFunctionSymbol function = memberFunction(element);
    List<OCFunctionSymbol> roots = new ArrayList<OCFunctionSymbol>(OCFunctionAncestorsQuery.getVirtualAncestorsQuery(function, false).findAll());
    roots.add(function);
    for (OCFunctionSymbol root : roots) {
      OCSearchUtil.processMembersHierarchy(root, new Processor<OCFunctionSymbol>() {
        public boolean process(OCFunctionSymbol each) {
          PsiElement declarator = each.locateDefinition();
          if (declarator != null && declarator.getManager().isInProject(declarator)) allRenames.put(declarator, newName);
          return true;
        }
      }, false, true, true);
    }
  }

  /** The member function the element declares or defines in its class. */
  @Nullable
  private static OCFunctionSymbol memberFunction(PsiElement element) {
    OCSymbol symbol = element instanceof OCDeclarator && element.getParent() instanceof OCFunctionPredefinition ? ((OCDeclarator)element).getSymbol() : null;
    return symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)symbol).getParent() instanceof OCStructSymbol ? (OCFunctionSymbol)symbol : null;
  }
}
