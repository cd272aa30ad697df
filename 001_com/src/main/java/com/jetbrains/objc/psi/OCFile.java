package com.jetbrains.objc.psi;

import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A C, C++ or Objective-C source or header file.
 */
public interface OCFile extends PsiFile {
  /**
   * The dialect the file is read in: by its extension, and for a header by the project's sources.
   */
  @NotNull
  OCLanguageKind getKind();

  boolean isHeader();

  boolean isCpp();

  /**
   * A header without extension, as the C++ standard library's "vector".
   */
  boolean isStlLikeHeader();

  /**
   * True when the file says "#pragma once": it is read once per translation unit, as if imported.
   */
  boolean isPragmaOnce();

  /**
   * The other file of a header and source pair: Foo.m for Foo.h and the reverse; null when there
   * is none next to it.
   */
  @Nullable
  OCFile getAssociatedFile();

  /**
   * The symbol table built when the file was last parsed.
   */
  @Nullable
  FileSymbolTable getSymbolTable();

  void setSymbolTable(@Nullable FileSymbolTable table);

  /**
   * Visits the symbols of the file and of the files it includes, in text order; a null name
   * visits all.
   */
  boolean processSymbols(@NotNull Processor<OCSymbol> processor, @Nullable String name);

  /**
   * The symbol of the class that the element declares in the file's table.
   */
  @Nullable
  default <T extends OCSymbol> T findSymbol(@NotNull OCElement element, @NotNull Class<T> symbolClass) {
    FileSymbolTable table = getSymbolTable();
    return table == null ? null : table.findSymbol(element, symbolClass);
  }

  /**
   * The first symbol of the name and class that the file's table holds.
   */
  @Nullable
  default <T extends OCSymbol> T findSymbol(@NotNull String name, @NotNull final Class<T> symbolClass) {
    final List<T> found = new ArrayList<T>();
    processSymbols(new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        if (!symbolClass.isInstance(symbol)) return true;
        found.add(symbolClass.cast(symbol));
        return false;
      }
    }, name);
    return found.isEmpty() ? null : found.get(0);
  }
}
