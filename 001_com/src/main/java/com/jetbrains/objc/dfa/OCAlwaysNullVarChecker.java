/*
 * Finds reads of Objective-C object-pointer variables that the inherited multi-symbol traversal
 * leaves unreached, which this class reports as reads that only see null. Only local and closure
 * symbols whose resolved type is pointer-to-object compatible are tracked; the constructor
 * collects them once, and every overridden hook ignores other symbols. process may seed closure
 * symbols before running the inherited pass.
 */
package com.jetbrains.objc.dfa;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.cidr.actions.intentions.utils.OCParenthesesUtils;
import com.jetbrains.objc.lang.OCExpressionEvaluator;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class OCAlwaysNullVarChecker extends OCMultiSymbolAlgorithm {

  /**
   * Matched against the exact element text, so case matters.
   */
  private static final List<String> NULL_NAMES = Arrays.asList("nil", "Nil", "NULL");

  private Set<OCSymbol> myObjectSymbols = new HashSet<OCSymbol>();

  protected OCAlwaysNullVarChecker(OCControlFlowGraph cfg) {
    super(cfg);

    for (OCSymbol symbol : myCfg.getLocalSymbols()) {
      if (symbol.getResolvedType().isPointerToObjectCompatible()) {
        myObjectSymbols.add(symbol);
      }
    }
    for (OCSymbol symbol : myCfg.getClosureSymbols()) {
      if (symbol.getResolvedType().isPointerToObjectCompatible()) {
        myObjectSymbols.add(symbol);
      }
    }
  }

  @Override
  public void process() {
    // Closure symbols are seeded only when processClosureSymbols allows it: every one when ARC is
    // off, otherwise just parameters.
    if (processClosureSymbols()) {
      for (OCSymbol symbol : myCfg.getClosureSymbols()) {
        if (OCCompilerSettings.isArcDisabled(myCfg.getCodeFragment().getContainingFile())
          || symbol.getKind() == OCSymbolKind.PARAMETER) {
          traverseFromStart(symbol);
        }
      }
    }
    super.process();
  }

  @Override
  protected boolean isStartInstruction(OCInstruction instruction) {
    if (!myObjectSymbols.contains(instruction.getSymbol())) return false;

    // A declarator also starts a path when ARC is off or the symbol is not a local variable, so
    // under ARC a local's declaration alone does not.
    return super.isStartInstruction(instruction) ||
           (instruction.getKind() == OCInstruction.InstructionKind.DECLARATOR &&
            (OCCompilerSettings.isArcDisabled(myCfg.getCodeFragment().getContainingFile())
             || instruction.getSymbol().getKind() != OCSymbolKind.LOCAL_VARIABLE));
  }

  @Override
  protected boolean isGoodRead(OCInstruction instruction) {
    // Reads of untracked symbols always count as good, so they are never reported.
    return !myObjectSymbols.contains(instruction.getSymbol()) || super.isGoodRead(instruction);
  }

  @Override
  protected boolean isEndInstruction(OCInstruction instruction) {
    OCSymbol symbol = instruction.getSymbol();
    if (!myObjectSymbols.contains(symbol)) return false;

    if (super.isEndInstruction(instruction)) {
      // Static declarators never end a path.
      if (symbol instanceof OCDeclaratorSymbol && ((OCDeclaratorSymbol)symbol).isStatic()) {
        return false;
      }

      final OCInstruction associatedInstruction = instruction.getAssociatedInstruction();
      // An end instruction paired with a write does not end the path; one with no associated
      // instruction does.
      return associatedInstruction == null || associatedInstruction.getKind() != OCInstruction.InstructionKind.WRITE;
    }

    return false;
  }

  @Override
  protected boolean isGoodWrite(PsiElement element) {
    // a literal that evaluates to 0 is a nil assignment
    element = OCParenthesesUtils.diveIntoParenthesesAndCasts(element);
    // nil and NULL stay names where the preprocessor does not expand them
    if (element instanceof OCReferenceExpression && NULL_NAMES.contains(element.getText())) return false;
    // For example `(id)0` dives to the literal `0`, evaluates to Integer 0 and is not a good
    // write; `5` or any non-literal other than the names above is good.
    return !(element instanceof OCLiteralExpression) ||
           !new Integer(0).equals(OCExpressionEvaluator.evaluate((OCExpression)element));
  }

  /**
   * Each pair holds the symbol and the element of its reported read.
   */
  public List<Pair<OCSymbol, PsiElement>> getAlwaysNullReads() {
    return getNonReachableElements();
  }
}
