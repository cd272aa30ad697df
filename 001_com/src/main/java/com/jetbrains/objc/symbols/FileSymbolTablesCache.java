package com.jetbrains.objc.symbols;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.ASTStructure;
import com.intellij.util.Processor;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.preprocessor.OCPreprocessingLexer;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.impl.OCFileImpl;
import com.jetbrains.objc.psi.impl.OCParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The symbol tables of a project's files. A header read under different macro definitions gives
 * different symbols, so a file may have several tables, each with the signature of the macros its
 * preprocessing looked at; a table serves every context that agrees with its signature.
 */
public class FileSymbolTablesCache {
  /**
   * Set to true on a project whose parsed files must not put their tables here.
   */
  public static final Key<Boolean> SYMBOL_CACHE_NOT_ALLOWED = Key.create("SYMBOL_CACHE_NOT_ALLOWED");

  /**
   * Per thread, the files whose tables are being built on it; a nested build of one of them gets
   * null instead of recursing.
   */
  private static final ThreadLocal<Set<VirtualFile>> ourBuilding = new ThreadLocal<Set<VirtualFile>>() {
    @Override
    protected Set<VirtualFile> initialValue() {
      return new java.util.HashSet<VirtualFile>();
    }
  };

  private final Project myProject;
  /**
   * Guarded by this; callers get the lists only as copies.
   */
  private final Map<VirtualFile, List<FileSymbolTable>> myTables = new HashMap<VirtualFile, List<FileSymbolTable>>();

  public FileSymbolTablesCache(Project project) {
    myProject = project;
  }

  public static FileSymbolTablesCache getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, FileSymbolTablesCache.class);
  }

  public static boolean isAvailableInProject(@NotNull Project project) {
    return !project.isDisposed();
  }

  @NotNull
  public synchronized List<FileSymbolTable> allTablesForFile(@Nullable VirtualFile file) {
    List<FileSymbolTable> tables = file != null ? myTables.get(file) : null;
    // A copy, so callers may iterate while tables are added; a null file or a file without tables
    // gives an empty list.
    return tables != null ? new ArrayList<FileSymbolTable>(tables) : Collections.<FileSymbolTable>emptyList();
  }

  @NotNull
  public List<FileSymbolTable> allTablesForFile(@NotNull OCFile file) {
    return allTablesForFile(InclusionContext.getVirtualFile(file));
  }

  public synchronized void addTableForFile(@NotNull OCFile file, @NotNull FileSymbolTable table) {
    VirtualFile vFile = InclusionContext.getVirtualFile(file);
    if (vFile == null) return;
    // forFile still returns the table in that case but does not keep it, so the next lookup builds
    // it again.
    if (Boolean.TRUE.equals(myProject.getUserData(SYMBOL_CACHE_NOT_ALLOWED))) return;
    List<FileSymbolTable> tables = myTables.get(vFile);
    if (tables == null) {
      myTables.put(vFile, tables = new ArrayList<FileSymbolTable>());
    }
    // A file's tables are only ever appended; forFile takes the first one that fits, in the order
    // they were added.
    tables.add(table);
    // A new table may bring new global symbols, so the global symbols are invalidated, still under
    // this lock.
    FileSymbolTable.invalidateGlobalSymbols(myProject);
  }

  @Nullable
  public FileSymbolTable forFile(@Nullable VirtualFile file, @NotNull InclusionContext context) {
    if (file == null || !file.isValid()) return null;
    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
    return psiFile instanceof OCFile ? forFile((OCFile)psiFile, context) : null;
  }

  /**
   * The table of the file as the context reads it: a table whose signature the context agrees
   * with, or one built now by preprocessing and parsing the file in that context.
   */
  @Nullable
  public FileSymbolTable forFile(@NotNull OCFile file, @NotNull InclusionContext context) {
    for (FileSymbolTable table : allTablesForFile(file)) {
      // calcConformsTo is asked only when tryConformsTo gives false.
      if (context.tryConformsTo(table.getSignature()) || context.calcConformsTo(table.getSignature())) {
        return table;
      }
    }
    // A file that includes itself, directly or through others, gets no table inside its own build.
    VirtualFile vFile = InclusionContext.getVirtualFile(file);
    Set<VirtualFile> building = ourBuilding.get();
    // The set is per thread: two threads may build the same file at once, and both of their tables
    // are added.
    if (vFile != null && !building.add(vFile)) return null;
    try {
      FileSymbolTable table = buildTable(file, context);
      addTableForFile(file, table);
      return table;
    }
    finally {
      // This runs in finally, so a failed build does not leave the file marked on this thread.
      if (vFile != null) building.remove(vFile);
    }
  }

  @NotNull
  private FileSymbolTable buildTable(@NotNull OCFile file, @NotNull InclusionContext context) {
    InclusionContext parentContext = context.deriveButDontCopyTypes();
    ContextSignature signature = new ContextSignature(context.getLanguageKind());
    // The signature records what the preprocessing looks at, through the lexer's context, which is
    // derived from this one.
    parentContext.setSignatureBuilder(signature);
    InclusionContext lexerContext = parentContext.deriveButDontCopyTypes();
    lexerContext.setBaseFile(file);
    OCPreprocessingLexer lexer = new OCPreprocessingLexer(lexerContext);
    lexer.setFile(file);
    // The text as the file holds it; reading the PSI's text would parse the file once more.
    String text = file.getViewProvider().getContents().toString();
    PsiBuilder builder = new PsiBuilderImpl(myProject, OCTokenTypes.WHITESPACES, OCTokenTypes.COMMENTS, lexer, text);
    ASTNode root = new OCParser().parse(OCTokenTypes.OC_FILE, builder);
    // Recording stops once parsing is done; the symbol building below uses the original context.
    parentContext.setSignatureBuilder(null);

    final FileSymbolTable table = new FileSymbolTable(file, signature, this);
    // Symbols come from the tree parsed here, not from the file's PSI.
    new OCBuilderDriver<ASTNode>(file, context, text, new ASTStructure(root), OCBuilderDriver.AST_NAMED_NODE_STRUCTURE,
                                 new Processor<OCSymbol>() {
                                   @Override
                                   public boolean process(OCSymbol symbol) {
                                     table.append(symbol);
                                     return true;
                                   }
                                 }).processDeclarationsList(root);
    table.compact();
    return table;
  }

  /**
   * A file added to the project: its symbols join the project's global symbols.
   */
  public void addFile(@NotNull VirtualFile file) {
    FileSymbolTable.invalidateGlobalSymbols(myProject);
  }

  /**
   * A framework added to the project: its headers' symbols join the global symbols.
   */
  public void addFramework(@NotNull VirtualFile frameworkRoot) {
    FileSymbolTable.invalidateGlobalSymbols(myProject);
  }

  /**
   * A linked project added to the project: its files' symbols join the global symbols.
   */
  public void addLinkedProject(@NotNull PBXProjectFile linkedProject) {
    FileSymbolTable.invalidateGlobalSymbols(myProject);
  }

  /**
   * Drops the tables of the files of a linked project that was removed.
   */
  public void removeLinkedProject(@NotNull PBXProjectFile linkedProject) {
    // Handled like a framework rooted at its base directory; with no base directory, nothing is
    // dropped.
    VirtualFile baseDir = linkedProject.getBaseDir();
    if (baseDir != null) removeFramework(baseDir);
  }

  /**
   * Drops the tables of the files under a framework that was removed from the project.
   */
  public synchronized void removeFramework(@NotNull VirtualFile frameworkRoot) {
    boolean removed = false;
    for (java.util.Iterator<VirtualFile> it = myTables.keySet().iterator(); it.hasNext(); ) {
      VirtualFile file = it.next();
      // Not strict: a table keyed by the root itself goes too.
      if (VfsUtil.isAncestor(frameworkRoot, file, false)) {
        it.remove();
        removed = true;
      }
    }
    // Global symbols are invalidated only when a table was dropped.
    if (removed) FileSymbolTable.invalidateGlobalSymbols(myProject);
  }

  /**
   * The project's source files (.m, .mm, .c, C++), and with allProjectFiles its headers too; with
   * onlyWithoutTables, just the ones that have no table yet.
   */
  @NotNull
  public VirtualFile[] getFilesToBuildTablesFor(boolean allProjectFiles, boolean onlyWithoutTables) {
    Set<VirtualFile> result = new LinkedHashSet<VirtualFile>();
    for (VirtualFile file : XcodeMetaData.getInstance(myProject).getProjectFiles()) {
      // Without allProjectFiles only sources pass; with it, headers whose extension is in
      // HEADER_EXTENSIONS pass too, and other files never do.
      if (!allProjectFiles && !OCFileImpl.isSourceCodeFile(file.getName())) continue;
      if (!OCFileImpl.isSourceCodeFile(file.getName()) && !OCFileImpl.HEADER_EXTENSIONS.contains(file.getExtension())) continue;
      // The lock is held only for this lookup, not while the project's files are listed.
      synchronized (this) {
        if (onlyWithoutTables && myTables.containsKey(file)) continue;
      }
      result.add(file);
    }
    return result.toArray(new VirtualFile[result.size()]);
  }

  /**
   * Builds the tables of the project's sources that have none yet, so that project-wide lookups
   * see every file.
   */
  public void ensurePendingFilesProcessed() {
    for (VirtualFile file : getFilesToBuildTablesFor(false, true)) {
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
      if (psiFile instanceof OCFile) {
        // Each source is built in its initial context; a file that is not an OCFile is passed
        // over.
        forFile((OCFile)psiFile, InclusionContext.initialForFile((OCFile)psiFile));
      }
    }
  }

  /**
   * volatile, so a change made on one thread is seen on others without the lock.
   */
  private volatile boolean myTablesLoaded;

  /**
   * False while the tables are being built at project open, so that lookups know they are partial.
   */
  public void setTablesLoaded(boolean loaded) {
    myTablesLoaded = loaded;
  }

  /**
   * The tables live as long as the project: none are stored between runs, so there is none to read.
   */
  public void deserializeTables() {
  }

  /**
   * Keeps nothing on disk; the files' tables stay in memory (see deserializeTables).
   */
  public void serializeTables(@NotNull Set<VirtualFile> files, @Nullable ProgressIndicator indicator) {
  }

  public synchronized List<VirtualFile> getCachedFiles() {
    return new ArrayList<VirtualFile>(myTables.keySet());
  }

  /**
   * Drops the room left in the per-file lists once building is over.
   */
  public synchronized void compact() {
    for (List<FileSymbolTable> tables : myTables.values()) {
      if (tables instanceof ArrayList) ((ArrayList<FileSymbolTable>)tables).trimToSize();
    }
  }
}
