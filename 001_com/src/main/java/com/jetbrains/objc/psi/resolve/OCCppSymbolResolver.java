/*
 * Finds C++ template parameters visible at a place by climbing the enclosing declarations and
 * checking their template parameter lists, first the value parameters and then the type
 * parameters. The first match is handed to the processor, and the processor's answer becomes the
 * result. A null name matches any parameter. It returns true, meaning keep searching, when the
 * place is outside a C++ file or nothing matches.
 */
package com.jetbrains.objc.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCCppUsingStatement;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCParameterDeclaration;
import com.jetbrains.objc.psi.OCTemplateParameterList;
import com.jetbrains.objc.psi.OCTypeParameterDeclaration;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCTypeParameterSymbol;

public class OCCppSymbolResolver {
  public static boolean processTemplateSymbols(String name, final PsiElement place, final Processor<OCSymbol> processor) {
    // Passing false lets the place itself count when it is a declaration or a using statement.
    OCElement root = PsiTreeUtil.getContextOfType(place, false, OCDeclaration.class, OCCppUsingStatement.class);
    if (root == null) return true;
    if (!root.getContainingOCFile().isCpp()) return true;

    // walk up the enclosing declarations, looking at their template parameter lists
    while (root != null) {
      final OCTemplateParameterList[] templateParameterLists = PsiTreeUtil.getChildrenOfType(root, OCTemplateParameterList.class);
      if (templateParameterLists != null) {
        for (OCTemplateParameterList parameterList : templateParameterLists) {
          for (OCDeclaration declaration : parameterList.getParameterDeclarations()) {
            final OCParameterDeclaration parameterDeclaration = (OCParameterDeclaration)declaration;
            // Only the first declarator of each value parameter is checked.
            final OCDeclarator declarator = parameterDeclaration.getDeclarators().get(0);
            // The method stops at the first hit, so with a null name only the first parameter
            // found reaches the processor.
            if (name == null || name.equals(declarator.getName())) {
              return processor.process(declarator.getLocalSymbol());
            }
          }
          for (OCTypeParameterDeclaration d : parameterList.getTypeParameterDeclarations()) {
            if (name == null || name.equals(d.getName())) {
              final OCTypeParameterSymbol symbol = d.getLocalSymbol();
              // A type parameter without a local symbol is passed over, and the search goes on.
              if (symbol != null) {
                return processor.process(symbol);
              }
            }
          }
        }
      }
      // Passing true moves strictly outward. After the first step only declarations are followed,
      // and using statements are not.
      root = PsiTreeUtil.getContextOfType(root, true, OCDeclaration.class);
    }
    return true;
  }
}
