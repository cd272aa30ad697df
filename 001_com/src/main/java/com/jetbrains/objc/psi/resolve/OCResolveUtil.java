package com.jetbrains.objc.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCResolveUtil {
  private OCResolveUtil() {
  }

  /**
   * Visits the top-level symbols of the name that the context's file sees: its own and those of
   * the files it includes.
   */
  public static boolean processGlobalSymbols(@NotNull String name, @Nullable PsiElement context, @NotNull Processor<OCSymbol> processor) {
    PsiFile file = context != null ? context.getContainingFile() : null;
    return !(file instanceof OCFile) || processGlobalSymbols(name, null, (OCFile)file, -1, processor);
  }

  /**
   * The same, for a place of the file: the file's own symbols count only when declared before the
   * offset (all of them for -1). The parent, when given, limits the symbols to its members.
   */
  public static boolean processGlobalSymbols(@NotNull final String name,
                                             @Nullable final OCSymbolWithQualifiedName parent,
                                             @NotNull final OCFile file,
                                             final int offset,
                                             @NotNull final Processor<OCSymbol> processor) {
    return file.processSymbols(new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        if (!OCSymbolWithQualifiedName.WITHOUT_QUALIFIER.value(symbol)) return true;
        if (parent != null && !(symbol instanceof OCSymbolWithQualifiedName && parent.equals(((OCSymbolWithQualifiedName)symbol).getParent()))) {
          return true;
        }
        if (offset >= 0 && file.getVirtualFile() != null && file.getVirtualFile().equals(symbol.getContainingFile()) &&
            symbol.getOffset() > offset) {
          return true;
        }
        return processor.process(symbol);
      }
    }, name);
  }
}
