package com.jetbrains.objc.dfa;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the control flow graph: a declaration, write or read of one symbol at an element, with
 * the instructions that may run next.
 */
public class OCInstruction {
  public enum InstructionKind {
    /** A declaration without initializer: the variable holds what the language gives it. */
    DECLARATOR,
    /** A value is stored: the element is the value (an initializer or the right side of "="). */
    WRITE,
    /** The variable's value is used: the element is the reference. */
    READ
  }

  private final InstructionKind myKind;
  private final OCSymbol mySymbol;
  private final PsiElement myElement;
  private OCInstruction myAssociatedInstruction;
  private final List<OCInstruction> mySuccessors = new ArrayList<OCInstruction>();

  public OCInstruction(@NotNull InstructionKind kind, @NotNull OCSymbol symbol, @Nullable PsiElement element) {
    myKind = kind;
    mySymbol = symbol;
    // The element may be null, as for "=" without a right side.
    myElement = element;
  }

  @NotNull
  public InstructionKind getKind() {
    return myKind;
  }

  @NotNull
  public OCSymbol getSymbol() {
    return mySymbol;
  }

  @Nullable
  public PsiElement getElement() {
    return myElement;
  }

  /**
   * The other half of a compound access, as the read and the write of "x += 1" or "x++".
   */
  @Nullable
  public OCInstruction getAssociatedInstruction() {
    return myAssociatedInstruction;
  }

  void associateWith(@NotNull OCInstruction other) {
    myAssociatedInstruction = other;
    // The link goes both ways, so either half finds the other.
    other.myAssociatedInstruction = this;
  }

  @NotNull
  public List<OCInstruction> getSuccessors() {
    // The list itself, not a copy; the graph builder adds to it while building.
    return mySuccessors;
  }

  void addSuccessor(@NotNull OCInstruction next) {
    // Control can reach the same instruction along several joined paths, as after an if without
    // else; one edge is kept per pair.
    if (!mySuccessors.contains(next)) mySuccessors.add(next);
  }
}
