/*
 * Specializes the shared C++ functions handler for implementing: it supplies the chooser title and
 * builds each action context with its boolean flag set to true, where the override handler passes
 * false.
 */
package com.jetbrains.cidr.actions.generate.implement;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.symbols.OCStructSymbol;

import java.util.List;

class OCImplementCppFunctionsHandler extends OCOverrideImplementCppFunctionsHandler {

  @Override
  protected String getChooserTitle() {
    return "Choose Functions to Implement";
  }

  @Override
  protected OCOverrideImplementCppActionContext createActionContext(List<OCStructSymbol> parents, PsiElement context) {
    return new OCOverrideImplementCppActionContext(parents, context, true);
  }
}
