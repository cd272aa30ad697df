/*
 * PSI file for Objective-C, C and C++ sources and headers. Its language kind comes from the
 * extension and falls back to the project kind in the Xcode metadata. A symbol table set from
 * outside is kept in a volatile field, along with a set of symbols marked as used. Import
 * questions are answered by walking include symbols of FileSymbolTables recursively from this
 * file's initial inclusion context, and by matching names the file writes. Any edit clears the
 * used marks, so they hold only until the tree changes.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.OCFileType;
import com.jetbrains.objc.lang.OCLanguage;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCImportDirective;
import com.jetbrains.objc.psi.OCLanguageKind;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.FileSymbolTablesCache;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCIncludeSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFileImpl extends PsiFileBase implements OCFile {
  /**
   * Extensions read as C++; isSourceCodeFile and getKind consult them.
   */
  public static final Set<String> CPP_EXTENSIONS = new HashSet<String>(Arrays.asList("cpp", "cc", "cxx", "c++", "cp"));
  /**
   * Header extensions; isHeader uses them, and getAssociatedFile tries them as a source file's
   * headers.
   */
  public static final Set<String> HEADER_EXTENSIONS = new HashSet<String>(Arrays.asList("h", "hpp", "hh", "hxx", "pch"));
  private static final Pattern PRAGMA_ONCE = Pattern.compile("(?m)^\\s*#\\s*pragma\\s+once\\b");

  /**
   * Null until setSymbolTable stores one; volatile so a table written on one thread is seen by
   * readers on others.
   */
  @Nullable private volatile FileSymbolTable mySymbolTable;

  public OCFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, OCLanguage.getInstance());
  }

  @NotNull
  public FileType getFileType() {
    return OCFileType.INSTANCE;
  }

  /**
   * A file that is compiled on its own: .m, .mm, .c and the C++ sources.
   */
  public static boolean isSourceCodeFile(@NotNull String fileName) {
    String extension = FileUtil.getExtension(fileName);
    return "m".equals(extension) || "mm".equals(extension) || "c".equals(extension) || CPP_EXTENSIONS.contains(extension);
  }

  @NotNull
  public OCLanguageKind getKind() {
    // Checked in order: ".m" gives OBJ_C, ".mm" OBJ_CPP, ".c" C, a C++ extension or no extension
    // CPP. Anything else, ".h" included, takes the project's kind; "vector" gives CPP, "Foo.h" the
    // project kind.
    String extension = FileUtil.getExtension(getName());
    if ("m".equals(extension)) return OCLanguageKind.OBJ_C;
    if ("mm".equals(extension)) return OCLanguageKind.OBJ_CPP;
    if ("c".equals(extension)) return OCLanguageKind.C;
    if (CPP_EXTENSIONS.contains(extension) || isStlLikeHeader()) return OCLanguageKind.CPP;
    return XcodeMetaData.getInstance(getProject()).getProjectKind();
  }

  public boolean isHeader() {
    String extension = FileUtil.getExtension(getName());
    // A name with no extension, such as "vector", counts as a header, as isStlLikeHeader also
    // assumes.
    return HEADER_EXTENSIONS.contains(extension) || extension.isEmpty();
  }

  public boolean isCpp() {
    return getKind().isCpp();
  }

  public boolean isStlLikeHeader() {
    return FileUtil.getExtension(getName()).isEmpty();
  }

  public boolean isPragmaOnce() {
    // Reads the whole contents on every call; nothing is cached.
    return PRAGMA_ONCE.matcher(getViewProvider().getContents()).find();
  }

  @Nullable
  public OCFile getAssociatedFile() {
    VirtualFile file = getVirtualFile();
    // A file with no virtual file, or one at the root, has no directory to search, so the result
    // is null.
    VirtualFile dir = file != null ? file.getParent() : null;
    if (dir == null) return null;
    String name = FileUtil.getNameWithoutExtension(file.getName());
    // A header looks for same-named sources, a source for same-named headers: "Foo.h" tries
    // "Foo.m", "Foo.mm" and so on. The sets are HashSets, so when several candidates exist the one
    // returned depends on iteration order.
    Set<String> extensions = isHeader() ? new HashSet<String>(Arrays.asList("m", "mm", "c", "cpp", "cc", "cxx")) : HEADER_EXTENSIONS;
    for (String extension : extensions) {
      VirtualFile other = dir.findChild(name + "." + extension);
      PsiFile psi = other != null ? getManager().findFile(other) : null;
      if (psi instanceof OCFile) return (OCFile)psi;
    }
    return null;
  }

  @Nullable
  public FileSymbolTable getSymbolTable() {
    return mySymbolTable;
  }

  public void setSymbolTable(@Nullable FileSymbolTable table) {
    mySymbolTable = table;
  }

  /**
   * True once the file was parsed and its symbol table built.
   */
  public boolean isContentsLoaded() {
    return mySymbolTable != null;
  }

  public boolean processSymbols(@NotNull Processor<OCSymbol> processor, @Nullable String name) {
    InclusionContext context = InclusionContext.initialForFile(this);
    FileSymbolTable table = FileSymbolTable.forFile(this, context);
    // No table means nothing to process, and true is returned as if processing ran to the end;
    // false means the processor stopped it.
    return table == null || table.processSymbols(processor, name, null, context);
  }

  @Override
  public String toString() {
    return "OCFile:" + getName();
  }

  /**
   * Filled by markSymbolAsUsed and read by isImportUsed, which iterates it under the set's own
   * lock as a synchronized set requires; subtreeChanged empties it.
   */
  private final Set<OCSymbol> myUsedSymbols = java.util.Collections.synchronizedSet(new HashSet<OCSymbol>());

  @NotNull
  public java.util.Collection<OCImportDirective> findImportDirectives() {
    // Collects every descendant import directive, not only top-level ones, into a fresh list.
    return new java.util.ArrayList<OCImportDirective>(PsiTreeUtil.findChildrenOfType(this, OCImportDirective.class));
  }

  @Nullable
  public OCImportDirective findImportDirective(@Nullable VirtualFile file) {
    if (file == null) return null;
    for (OCImportDirective directive : findImportDirectives()) {
      VirtualFile imported = ((OCImportDirectiveImpl)directive).getImportedVirtualFile();
      // Matches a directive that imports the file directly or reaches it through its own imports.
      // The closure is recomputed for each directive.
      if (imported != null && (imported.equals(file) || importedFiles(imported).contains(file))) return directive;
    }
    return null;
  }

  @Nullable
  public <T extends OCSymbol> T findSymbol(@NotNull String name, @NotNull final Class<T> symbolClass) {
    final Ref<T> result = Ref.create(null);
    processSymbols(new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        // Skipping other symbol kinds and returning false on the first match stops processing, so
        // the first symbol of the class with that name wins; null when none.
        if (!symbolClass.isInstance(symbol)) return true;
        result.set(symbolClass.cast(symbol));
        return false;
      }
    }, name);
    return result.get();
  }

  @NotNull
  public Map<String, Pair<OCSymbol, VirtualFile>> getUndefinedClasses() {
    return getUndefined(true);
  }

  @NotNull
  public Map<String, Pair<OCSymbol, VirtualFile>> getUndefinedProtocols() {
    return getUndefined(false);
  }

  /**
   * The superclasses (or protocols) that interfaces of other files name and no file the file sees
   * declares. With an include that resolves to nothing, nothing can be told undefined.
   */
  private Map<String, Pair<OCSymbol, VirtualFile>> getUndefined(final boolean classes) {
    // Linked so names come out in the order they were first found.
    final Map<String, Pair<OCSymbol, VirtualFile>> result = new java.util.LinkedHashMap<String, Pair<OCSymbol, VirtualFile>>();
    final Set<String> declared = new HashSet<String>();
    final List<OCInterfaceSymbol> interfaces = new java.util.ArrayList<OCInterfaceSymbol>();
    // A one-element array so the anonymous processor can set the flag.
    final boolean[] unresolvedInclude = {false};
    processSymbols(new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        if (symbol instanceof OCIncludeSymbol && ((OCIncludeSymbol)symbol).getTargetFile() == null) unresolvedInclude[0] = true;
        if (symbol instanceof OCClassSymbol && (classes ? symbol instanceof OCInterfaceSymbol : symbol instanceof OCProtocolSymbol)) {
          declared.add(symbol.getName());
        }
        // Only interfaces declared in other files are checked for the names they use.
        if (symbol instanceof OCInterfaceSymbol && symbol.getContainingFile() != null && !symbol.getContainingFile().equals(getVirtualFile())) {
          interfaces.add((OCInterfaceSymbol)symbol);
        }
        return true;
      }
    }, null);
    // Any include without a target file gives an empty map, since the missing file might declare
    // the names.
    if (unresolvedInclude[0]) return result;
    for (OCInterfaceSymbol each : interfaces) {
      // Classes check the single superclass name; protocols check each protocol the interface
      // adopts.
      List<String> names = classes ? java.util.Collections.singletonList(each.getSuperType().getName(null)) : each.getProtocolNames();
      for (String name : names) {
        // Null, empty, declared and already reported names are skipped, so the first interface
        // naming a type is the one kept. For example, "Foo : Bar" in "a.h" with no Bar interface
        // seen gives Bar mapped to Foo's symbol and "a.h".
        if (name != null && !name.isEmpty() && !declared.contains(name) && !result.containsKey(name)) {
          result.put(name, Pair.<OCSymbol, VirtualFile>create(each, each.getContainingFile()));
        }
      }
    }
    return result;
  }

  /**
   * An import is used when a name the file writes (an identifier, a selector of a message or
   * method) is declared by the imported file or a file it imports, or when the file marked a
   * symbol of those files as used.
   */
  public boolean isImportUsed(@Nullable VirtualFile importedFile) {
    // An import whose file is not resolved counts as used.
    if (importedFile == null) return true;
    final Set<VirtualFile> files = importedFiles(importedFile);
    // importedFiles returns a new set, so adding the imported file itself leaves no shared state
    // changed.
    files.add(importedFile);
    // Symbols marked as used settle it at once when they come from the imported file or its
    // closure.
    synchronized (myUsedSymbols) {
      for (OCSymbol symbol : myUsedSymbols) {
        if (files.contains(symbol.getContainingFile())) return true;
      }
    }
    final Set<String> names = new HashSet<String>();
    accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        // Returning without calling super skips the directive's subtree, so the path text inside
        // an import never counts as a use.
        if (element instanceof OCImportDirective) return;
        if (element.getNode() != null && element.getNode().getElementType() == OCTokenTypes.IDENTIFIER) names.add(element.getText());
        if (element instanceof OCSendMessageExpression) names.add(((OCSendMessageExpression)element).getMessageSelector());
        if (element instanceof OCMethod) names.add(((OCMethod)element).getSelector());
        super.visitElement(element);
      }
    });
    FileSymbolTablesCache cache = FileSymbolTablesCache.getInstance(getProject());
    InclusionContext context = InclusionContext.initialForFile(this);
    for (VirtualFile file : files) {
      FileSymbolTable table = cache.forFile(file, context);
      if (table != null && !table.processFile(new Processor<OCSymbol>() {
        public boolean process(OCSymbol symbol) {
          // Returning false stops processFile on the first non-include symbol whose name the file
          // writes. processFile then returns false, which marks the import as used.
          return !(symbol.getName() != null && !(symbol instanceof OCIncludeSymbol) && names.contains(symbol.getName()));
        }
      })) {
        return true;
      }
    }
    return false;
  }

  public boolean isSymbolImported(@Nullable OCSymbol symbol) {
    VirtualFile file = symbol == null ? null : symbol.getContainingFile();
    // A null symbol, one with no file, or one from this file needs no import and counts as
    // imported.
    if (file == null || file.equals(getVirtualFile())) return true;
    // An unsaved file with no virtual file sees no imports, so a symbol from elsewhere is reported
    // as not imported.
    return getVirtualFile() != null && importedFiles(getVirtualFile()).contains(file);
  }

  public void markSymbolAsUsed(@Nullable OCSymbol symbol) {
    if (symbol != null) myUsedSymbols.add(symbol);
  }

  public void markImportNeeded(@Nullable OCSymbol symbol) {
    // Recorded as a used symbol, so isImportUsed keeps the import that declares it.
    markSymbolAsUsed(symbol);
  }

  @Override
  public void subtreeChanged() {
    super.subtreeChanged();
    // Any edit drops every mark; until symbols are marked again, isImportUsed relies on its name
    // scan alone.
    myUsedSymbols.clear();
  }

  /** The files the file imports, directly and through the files it imports. */
  private Set<VirtualFile> importedFiles(@NotNull VirtualFile file) {
    Set<VirtualFile> result = new HashSet<VirtualFile>();
    // The closure is always built with this file's initial inclusion context, even when it starts
    // from another file.
    collectImportedFiles(file, FileSymbolTablesCache.getInstance(getProject()), InclusionContext.initialForFile(this), result);
    return result;
  }

  private static void collectImportedFiles(@NotNull VirtualFile file, @NotNull final FileSymbolTablesCache cache,
                                           @NotNull final InclusionContext context, @NotNull final Set<VirtualFile> result) {
    FileSymbolTable table = cache.forFile(file, context);
    if (table == null) return;
    table.processIncludes(new Processor<OCIncludeSymbol>() {
      public boolean process(OCIncludeSymbol include) {
        VirtualFile target = include.getTargetFile();
        // result.add returns false for a file already seen, so cycles such as "a.h" importing
        // "b.h" importing "a.h" end. Includes without a target are skipped.
        if (target != null && result.add(target)) collectImportedFiles(target, cache, context, result);
        return true;
      }
    });
  }

  @Nullable
  public <T extends OCSymbol> T findSymbol(@NotNull OCElement element, @NotNull Class<T> symbolClass) {
    FileSymbolTable table = FileSymbolTable.forFile(this, InclusionContext.initialForFile(this));
    // Looks the element's symbol up in this file's table from its initial context; null when no
    // table exists.
    return table == null ? null : table.findSymbol(element, symbolClass);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // OCVisitors get visitOCFile; other visitors get the default file dispatch.
    if (visitor instanceof OCVisitor) ((OCVisitor)visitor).visitOCFile(this);
    else super.accept(visitor);
  }
}
