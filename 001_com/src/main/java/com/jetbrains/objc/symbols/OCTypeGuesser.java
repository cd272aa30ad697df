package com.jetbrains.objc.symbols;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.types.OCIntType;

import org.jetbrains.annotations.NotNull;

/**
 * Guesses what an integer type stands for where Cocoa declares its enumerations as an integer
 * typedef ("typedef NSInteger UITableViewStyle;") with the constants in an anonymous enum named
 * after it ("UITableViewStylePlain", ...).
 */
public class OCTypeGuesser {
  private OCTypeGuesser() {
  }

  /**
   * Passes to the processor the enum constants whose names start with the name the integer type
   * was written with; a type written without a typedef name gives none.
   */
  public static boolean processGuessedEnumConsts(@NotNull OCIntType type, @NotNull final Processor<OCSymbol> processor,
                                                 @NotNull PsiElement context, final boolean prefixOnly) {
    final String alias = type.getAliasName();
    PsiFile file = context.getContainingFile();
    // Returns true, so the caller keeps going, when the type has no alias or the file is not an OC
    // file.
    if (alias == null || !(file instanceof OCFile)) return true;
    return ((OCFile)file).processSymbols(new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        if (symbol.getKind() != OCSymbolKind.ENUM_CONST || symbol.getName() == null) return true;
        // A plain prefix test: alias "UITableViewStyle" takes "UITableViewStylePlain" and any
        // other constant that merely starts with it.
        boolean named = symbol.getName().startsWith(alias);
        // Other symbols pass through; the walk stops only when the processor returns false.
        return !named || processor.process(symbol);
      }
    }, null);
  }
}
