package com.jetbrains.objc.ui;

import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithParent;

/**
 * One entry of the member chooser: a member symbol, shown with its parent class.
 */
public class OCMemberChooserObject<M extends OCSymbolWithParent> {
  private final M mySymbol;

  public OCMemberChooserObject(M symbol) {
    mySymbol = symbol;
  }

  public M getSymbol() {
    return mySymbol;
  }

  public String getText() {
    return mySymbol.getPresentableName();
  }

  @Override
  public String toString() {
    // The parent's name follows in parentheses only when the symbol has one; a symbol without a
    // parent shows its text alone.
    return getText() + (mySymbol.getParent() != null ? " (" + mySymbol.getParent().getName() + ")" : "");
  }
}
