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

  /**
   * Replaces the table that findSymbol(element, ...) reads; null makes that lookup return null.
   */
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
    // Without a table the lookup gives null; it does not build one.
    FileSymbolTable table = getSymbolTable();
    return table == null ? null : table.findSymbol(element, symbolClass);
  }

  /**
   * The first symbol of the name and class that the file's table holds.
   */
  @Nullable
  default <T extends OCSymbol> T findSymbol(@NotNull String name, @NotNull final Class<T> symbolClass) {
    // The processor stops at the first symbol of the wanted class, so found holds at most one.
    // Symbols of the name but of other classes are passed over.
    final List<T> found = new ArrayList<T>();
    // The file and its includes are visited in text order, so the first match in that order wins.
    processSymbols(new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        if (!symbolClass.isInstance(symbol)) return true;
        found.add(symbolClass.cast(symbol));
        return false;
      }
    }, name);
    return found.isEmpty() ? null : found.get(0);
  }

  /** The #import and #include directives of the file, in their order. */
  @NotNull
  java.util.Collection<OCImportDirective> findImportDirectives();

  /** The directive of the file that imports the file, or a file that imports it; null when none does. */
  @Nullable
  OCImportDirective findImportDirective(@Nullable com.intellij.openapi.vfs.VirtualFile file);

  /** The superclasses the interfaces of the headers the file imports name, which nothing declares: each name with the interface and its header. */
  @NotNull
  java.util.Map<String, com.intellij.openapi.util.Pair<OCSymbol, com.intellij.openapi.vfs.VirtualFile>> getUndefinedClasses();

  /** The protocols the classes of the headers the file imports adopt, which nothing declares. */
  @NotNull
  java.util.Map<String, com.intellij.openapi.util.Pair<OCSymbol, com.intellij.openapi.vfs.VirtualFile>> getUndefinedProtocols();

  /** Whether the file uses what the imported file (or a file it imports) declares. */
  boolean isImportUsed(@Nullable com.intellij.openapi.vfs.VirtualFile importedFile);

  /** Whether the file imports, directly or through another header, the file that declares the symbol. */
  boolean isSymbolImported(@Nullable OCSymbol symbol);

  /** Records that the file uses the symbol, so that the import of its header counts as used. */
  void markSymbolAsUsed(@Nullable OCSymbol symbol);

  /** Records that the file needs the class's header imported, as a message to it needs its interface. */
  void markImportNeeded(@Nullable OCSymbol symbol);
}
