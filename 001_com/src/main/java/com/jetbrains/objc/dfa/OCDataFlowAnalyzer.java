package com.jetbrains.objc.dfa;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the data-flow checks on a function, method or block: the reads of object variables that
 * are always nil there. The findings go into the holder when one is given; an annotator that
 * starts the analysis (passing itself, with no holder) takes them from {@link #getAlwaysNullReads()}.
 */
public class OCDataFlowAnalyzer {
  private final OCCallable myCallable;
  private final ProblemsHolder myHolder;
  private OCControlFlowGraph myCfg;
  /**
   * Empty until analyze has run.
   */
  private List<Pair<OCSymbol, PsiElement>> myAlwaysNullReads = Collections.emptyList();

  public OCDataFlowAnalyzer(@NotNull OCCallable callable, @Nullable OCVisitor annotator, @Nullable ProblemsHolder holder) {
    myCallable = callable;
    myHolder = holder;
  }

  public void buildControlFlowGraph() {
    // Must run before analyze, which reads myCfg.
    myCfg = new OCControlFlowGraph(myCallable);
  }

  public void analyze() {
    OCAlwaysNullVarChecker checker = new OCAlwaysNullVarChecker(myCfg);
    checker.process();
    myAlwaysNullReads = checker.getAlwaysNullReads();
    // Without a holder the findings are only kept for getAlwaysNullReads.
    if (myHolder == null) return;
    for (Pair<OCSymbol, PsiElement> each : myAlwaysNullReads) {
      // One problem per read, placed on the reference itself.
      myHolder.registerProblem(each.getSecond(), each.getFirst().getNameWithKindUppercase() + " is always nil here",
                               ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
    }
  }

  @NotNull
  public List<Pair<OCSymbol, PsiElement>> getAlwaysNullReads() {
    return myAlwaysNullReads;
  }
}
