package com.jetbrains.objc.dfa;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reachability of the reads of each symbol from its start instructions (by default the good
 * writes) along the control flow, a path ending at the next end instruction of the symbol (by
 * default any write). Reads no path reaches, and that are not good reads, are the result.
 */
public abstract class OCMultiSymbolAlgorithm {
  protected final OCControlFlowGraph myCfg;
  private final Set<OCInstruction> myReached = new HashSet<OCInstruction>();

  protected OCMultiSymbolAlgorithm(OCControlFlowGraph cfg) {
    myCfg = cfg;
  }

  public void process() {
    for (OCInstruction instruction : myCfg.getInstructions()) {
      // The traversal starts at the successors, so the starting write is not an end for its own
      // path.
      if (isStartInstruction(instruction)) traverse(instruction.getSymbol(), instruction.getSuccessors());
    }
  }

  /** Symbols declared outside the code fragment are analyzed only when some exist. */
  protected boolean processClosureSymbols() {
    return !myCfg.getClosureSymbols().isEmpty();
  }

  /** Reaches the symbol's reads from the start of the code fragment, as if it began with a good value. */
  protected void traverseFromStart(OCSymbol symbol) {
    traverse(symbol, myCfg.getEntries());
  }

  private void traverse(OCSymbol symbol, List<OCInstruction> from) {
    // Visited is per traversal, so a read reached from one write is still walked from another;
    // reached reads collect across all traversals.
    Set<OCInstruction> visited = new HashSet<OCInstruction>();
    Deque<OCInstruction> queue = new ArrayDeque<OCInstruction>(from);
    while (!queue.isEmpty()) {
      OCInstruction each = queue.pop();
      // Back edges of loops stop here.
      if (!visited.add(each)) continue;
      if (each.getSymbol() == symbol) {
        // Instructions of other symbols are passed through; only this symbol's own instructions
        // count.
        if (each.getKind() == OCInstruction.InstructionKind.READ) myReached.add(each);
        // A later declaration or write of the symbol ends the path; what follows belongs to that
        // instruction's value.
        if (isEndInstruction(each)) continue;
      }
      queue.addAll(each.getSuccessors());
    }
  }

  protected boolean isStartInstruction(OCInstruction instruction) {
    return instruction.getKind() == OCInstruction.InstructionKind.WRITE && isGoodWrite(instruction.getElement());
  }

  protected boolean isEndInstruction(OCInstruction instruction) {
    return instruction.getKind() != OCInstruction.InstructionKind.READ;
  }

  /** A read that is never reported, reached or not: the base counts every read. */
  protected boolean isGoodRead(OCInstruction instruction) {
    return instruction.getKind() != OCInstruction.InstructionKind.READ;
  }

  protected abstract boolean isGoodWrite(PsiElement element);

  protected List<Pair<OCSymbol, PsiElement>> getNonReachableElements() {
    List<Pair<OCSymbol, PsiElement>> result = new ArrayList<Pair<OCSymbol, PsiElement>>();
    for (OCInstruction instruction : myCfg.getInstructions()) {
      // Non-read instructions are good reads by default, so only unreached reads make the result.
      if (!myReached.contains(instruction) && !isGoodRead(instruction)) {
        result.add(Pair.create(instruction.getSymbol(), instruction.getElement()));
      }
    }
    return result;
  }
}
