package com.jetbrains.cidr.execution.build;

import com.intellij.pom.Navigatable;

import org.jetbrains.annotations.NotNull;

/**
 * A symbol in an object file that the linker names. An object file has no source text to open, so
 * it does not navigate; it only tells where the symbol is.
 */
public class ObjectFileNavigatable implements Navigatable {
  @NotNull private final String myObjectFile;
  @NotNull private final String mySymbol;

  public ObjectFileNavigatable(@NotNull String objectFile, @NotNull String symbol) {
    myObjectFile = objectFile;
    mySymbol = symbol;
  }

  /**
   * Nothing to do, as canNavigate is false.
   */
  public void navigate(boolean requestFocus) {
  }

  public boolean canNavigate() {
    return false;
  }

  public boolean canNavigateToSource() {
    return false;
  }

  @Override
  public String toString() {
    // E.g. symbol "_main" in "main.o" reads "_main in main.o".
    return mySymbol + " in " + myObjectFile;
  }
}
