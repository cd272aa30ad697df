/*
 * Holds the symbols collected for one Objective-C/C++ file under one preprocessor context
 * signature, and answers lookups over them both for one file and across the project. For one file,
 * processSymbols walks the list in order and, in place of each include, walks the included file's
 * table fetched from FileSymbolTablesCache. As it goes it updates the shared InclusionContext
 * (macros and typedef scope), so later includes are looked up under the state built so far. Across
 * the project, a per-project cached Symbols index is built from every table reachable from the
 * cache's file list, following includes; the static process methods read that index, after any aux
 * files and a single-file mode set as project user data. Instances are serializable, and the file
 * and cache are attached again by init.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.MultiValuesMap;
import com.intellij.openapi.util.NotNullLazyKey;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.CommonProcessors;
import com.intellij.util.NotNullFunction;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.OCCommonProcessors;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.preprocessor.OCTypedefsScope;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.psi.impl.symbols.OCFileGlobalSymbolsCache;
import com.jetbrains.objc.ui.OCMostlySingularMultiUniqueMap;

import gnu.trove.THashSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ordered symbol list of one file for one context signature, plus the static entry points that
 * search all files of a project.
 */
public class FileSymbolTable implements Serializable, ProjectAndVirtualFileOwner {
  public static final int VERSION_FOR_SERIALIZATION = 166;
  private static final long serialVersionUID = 2200851707993246580L;
  
  /**
   * Symbols in file order, include symbols among them; processSymbols replays macros and includes
   * in exactly this sequence.
   */
  public final ArrayList<OCSymbol> myContents = new ArrayList<OCSymbol>();
  
  /**
   * Preprocessor context signature this table was built for; one file can own several tables, one
   * per signature, as allTablesForFile in buildGlobalSymbolsCache shows.
   */
  public ContextSignature mySignature;
  
  /**
   * Not serialized: after loading, both stay null until init is called, and updateContext
   * dereferences myFile. myCache is also filled on demand in processSymbols.
   */
  public transient OCFile myFile;
  public transient FileSymbolTablesCache myCache;

  /**
   * Leaves every field at its default; init then attaches the file and cache.
   */
  public FileSymbolTable() {
    
  }
  
  public FileSymbolTable(OCFile file,
                         ContextSignature signature,
                         FileSymbolTablesCache cache) {
    myFile = file;
    mySignature = signature;
    myCache = cache;
  }
  
  /**
   * Shrinks the signature and the backing array of the contents to their current sizes; an append
   * after this may grow the array again.
   */
  public void compact() {
    mySignature.compact();
    myContents.trimToSize();
  }
  
  public ContextSignature getSignature() {
    return mySignature;
  }
  
  public OCFile getFile() {
    return myFile;
  }

  /**
   * Passes an edit to every symbol: the edited range start..end and the change in text length, so
   * stored offsets can follow the document.
   */
  public void updateOffsets(int start, int end, int lengthShift) {
    for (Object symbol : myContents) {
      if (symbol instanceof OCSymbol) {
        ((OCSymbol)symbol).updateOffset(start, end, lengthShift);
      }
    }
  }

  @Override
  public void init(Project project, VirtualFile file) {
    // The cast assumes the PSI file for this virtual file is an OCFile; when findFile finds no PSI
    // file, myFile stays null.
    myFile = (OCFile) PsiManager.getInstance(project).findFile(file);
    myCache = FileSymbolTablesCache.getInstance(project);
  }

  @Nullable 
  public static FileSymbolTable forFile(OCFile file, InclusionContext context) {
    // getOriginalFile maps a PSI copy to the file it was copied from, so the cache is asked for
    // the real file's table; the result is null when the cache has none for this context.
    file = (OCFile) file.getOriginalFile();
    FileSymbolTablesCache cache = FileSymbolTablesCache.getInstance(file.getProject());
    return cache.forFile(file, context);
  }
  
  /**
   * Finds the symbol that declares element by walking top-level entries at the element's text
   * offset and the members of namespaces, structs and classes. A symbol of the right class at that
   * offset with a matching name and complex offset ends the search; otherwise the last same-offset
   * candidate of the right class is returned, or null. For example, two such symbols at offset 40,
   * the first with another complex offset and the second with the same, return the second; if
   * neither matched, the second still wins as the latest candidate.
   */
  @Nullable
  public <T extends OCSymbol> T findSymbol(@NotNull final OCElement element, @NotNull final Class<T> symbolClass) {
    final int textOffset = element.getTextOffset();
    final List<? super OCSymbol> content = myContents;
    T possibleSymbol = null;
    
    // One-element arrays let the anonymous processor hand its findings back to this method.
    final OCSymbol[] result = new OCSymbol[1];
    final OCSymbol[] possible = new OCSymbol[1];
    
    // Struct-like elements are matched by their type name, not getName; elements with no name
    // match on offset and class alone.
    final String name;
    if (element instanceof OCStructLike) {
      name = ((OCStructLike)element).getTypeName();
    }
    else if (element instanceof PsiNamedElement) {
      name = ((PsiNamedElement)element).getName();
    }
    else {
      name = null;
    }
    
    final Processor<OCSymbol> processor = new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        // A symbol is matched by its declaration offset and, when the element has a name, by that
        // name; an entry at another offset is only searched into when it is a namespace, a struct
        // or a class; a destructor's symbol has its name with the "~" before it.
        if (symbol.getOffset() == textOffset) {
          if (name != null && !Comparing.equal(name, symbol.getName()) && !Comparing.equal("~" + name, symbol.getName())) {
            return true;
          }
          if (symbolClass.isAssignableFrom(symbol.getClass())) {
            if (symbol.getComplexOffset() == element.getComplexOffset()) {
              result[0] = symbol;
              return false;
            } else {
              possible[0] = symbol;
            }
          }
        } else if (symbol instanceof OCNamespaceSymbol) {
          // The same processor is reused, so nested namespaces and structs are searched to any
          // depth; a false return stops the whole walk once an exact match is found.
          return ((OCNamespaceSymbol)symbol).processMembers(null, this);
        } else if (symbol instanceof OCStructSymbol) {
          return ((OCStructSymbol)symbol).processMembers(null, this);
        } else if (symbol instanceof OCClassSymbol) {
          final Processor<OCSymbol> outerProcessor = this;
          // Class members are first filtered by name (null means all) and then passed to the outer
          // processor, which checks offset and class.
          return ((OCClassSymbol)symbol).processMembers(name, new Processor<OCMemberSymbol>() {
            public boolean process(OCMemberSymbol symbol) {
              return outerProcessor.process(symbol); 
            }
          });
        }
        return true;
      }
    };

    // Only this table's own entries are walked; included files' tables are not searched.
    ContainerUtil.process(myContents, processor);
    if (result[0] != null) {
      return (T)result[0];
    } else {
      return (T)possible[0];
    }
  }
  
  /**
   * Visits the entries in file order, include symbols among them, without following includes;
   * stops and returns false as soon as the processor does.
   */
  public boolean processFile(Processor<OCSymbol> processor) {
    return ContainerUtil.process(myContents, processor);
  }
  
  /**
   * Visits only the include entries, in file order; returns false if the processor stopped the
   * walk.
   */
  public boolean processIncludes(Processor<OCIncludeSymbol> processor) {
    for (Object object : myContents) {
      if (object instanceof OCIncludeSymbol) {
        OCIncludeSymbol include = (OCIncludeSymbol)object;
        if (!processor.process(include)) {
          return false;
        }
      }
    }
    return true;
  }
  
  /**
   * Starts the recursive walk below with a fresh visited set, no first-import link and no breakOn
   * file.
   */
  public boolean processSymbols(@NotNull Processor<OCSymbol> processor,
                                @Nullable String name, 
                                @Nullable Map<OCSymbol,VirtualFile> importsMap, 
                                InclusionContext preprocessorContext) {
    return processSymbols(processor, name, new THashSet<FileSymbolTable>(), importsMap, null, preprocessorContext, null);
  }

  /**
   * Visits this table's own entries in order, without following includes, filtering by name or
   * touching the context.
   */
  public boolean shallowProcessSymbols(@NotNull Processor<OCSymbol> processor) {
    for (Object symbol : myContents) {
      if (symbol instanceof OCSymbol && !processor.process((OCSymbol)symbol)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Visits this table's symbols and, in place of each include, the symbols of the included file's
   * table for the same context, depth first and in file order. processedTables holds the tables
   * already visited, so each table is walked at most once even with cyclic includes.
   * firstImportLink is the target of the include in the outermost table that led here, and every
   * symbol reached through it is mapped to that file in importsMap. Returns false if the processor
   * stopped or an include of breakOn was met.
   */
  public boolean processSymbols(@NotNull final Processor<OCSymbol> processor,
                                @Nullable String name,
                                @NotNull Set<FileSymbolTable> processedTables,
                                @Nullable final Map<OCSymbol,VirtualFile> importsMap,
                                @Nullable final VirtualFile firstImportLink,
                                @NotNull final InclusionContext context,
                                @Nullable final VirtualFile breakOn) {
    // An empty table returns before it is added to processedTables.
    if (isEmpty()) {
      return true;
    }
    
    // The table is marked before it is walked, so an include cycle that comes back here returns at
    // once.
    if (!processedTables.add(this)) {
      return true;
    }
    
    // Walks one table's entries. It carries the typedef scope that names are defined into: the
    // context's own scope at the top, a nested namespace scope for namespace members.
    class Builder implements Processor<OCSymbol> {
      private boolean done = false;
      private OCTypedefsScope myTypedefScope;

      Builder(OCTypedefsScope typedefScope) {
        myTypedefScope = typedefScope;
      }
      
      public boolean process(OCSymbol symbol) {
        if (symbol instanceof OCIncludeSymbol) {
          OCIncludeSymbol include = (OCIncludeSymbol)symbol;
          ProgressManager.checkCanceled();
          if (done) {
            return true;
          }
          // Keeps the link from the outermost include: at the top level it is this include's
          // target, deeper down the one passed in.
          VirtualFile link = firstImportLink == null ? include.getTargetFile() : firstImportLink;
          // myCache is transient and may be null on a table loaded without init; it is then taken
          // from the project.
          if (myCache == null) {
            myCache = FileSymbolTablesCache.getInstance(myFile.getProject());
          }
          // The included table is looked up under the current context, which already holds the
          // macros defined by earlier entries; a null table means the include is skipped.
          final FileSymbolTable table = myCache.forFile(include.getTargetFile(), context);
          if (processedTables.contains(table)) {
            return true;
          }
          // An include of breakOn ends the whole walk with false, before any of that file's
          // symbols are visited.
          if (breakOn != null && Comparing.equal(include.getTargetFile(), breakOn)) {
            return false;
          }
          if (table != null && !table.processSymbols(processor, name, processedTables, importsMap, link, context, breakOn)) {
            return false;
          }
        } else {
          ProgressManager.checkCanceled();
          if (done) {
            return true;
          }
          // With a name filter, symbols of other names neither reach the processor nor update the
          // context, so their macros and type names are not recorded.
          if (name != null && !name.equals(symbol.getName())) {
            return true;
          }
          // The context is updated first, so when the processor sees a symbol its own definition
          // is already in effect.
          updateContext(symbol);
          if (!processor.process(symbol)) {
            return false;
          }
        }
        return true;
      }
      
      /**
       * Records what a visited symbol adds to the preprocessing state: its import link, a macro
       * define or undef, and, through the typedef scope, the names later code needs in order to be
       * parsed. In C++ files this covers namespaces, every type kind, unqualified template
       * functions and using declarations; otherwise only classes, typedefs and compatibility
       * aliases.
       */
      private void updateContext(OCSymbol symbol) {
        if (importsMap != null && firstImportLink != null) {
          importsMap.put(symbol, firstImportLink); 
        }
        if (symbol instanceof OCMacroSymbol) {
          context.define((OCMacroSymbol) symbol);
        } else if (symbol instanceof OCUndefMacroSymbol) {
          context.undef(symbol.getName());
        } else {
          OCSymbolKind kind = symbol.getKind();

          // Each included table walks with its own Builder, so this is the file the symbol itself
          // comes from.
          if (myFile.isCpp()) {
            // namespaces
            if (symbol instanceof OCNamespaceSymbol && ((OCNamespaceSymbol)symbol).getMembers() != null) {
              // Members of a namespace are recorded in a nested scope named after it, through a
              // Builder bound to that scope; they are only recorded, not passed to the processor.
              OCTypedefsScope inner = myTypedefScope.defineNamespace(symbol.getName());
              final Builder innerProcessor = new Builder(inner);
              ((OCNamespaceSymbol)symbol).processMembers(null, new Processor<OCSymbol>() {
                @Override
                public boolean process(OCSymbol symbol) {
                  innerProcessor.updateContext(symbol);
                  return true;
                }
              });
            }
            // type names
            if (kind.isType()) {
              // Classes and compatibility aliases become interface names; every other type kind
              // becomes a typedef, flagged as a template when it is a template struct-like symbol.
              if (kind.isClass() || kind == OCSymbolKind.COMPATIBILITY_ALIAS) {
                myTypedefScope.defineInterface(symbol.getName());
              } else {
                boolean isTemplate = kind.isStructLike() && ((OCStructSymbol)symbol).isTemplateSymbol(); 
                myTypedefScope.defineTypedef(symbol.getName(), isTemplate);
              }
            }
            // global functions
            else if (symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol) symbol).getQualifiedName().getQualifier() == null) {
              // Only unqualified functions that are templates are recorded, as template values.
              if (((OCFunctionSymbol)symbol).isTemplateSymbol()) {
                myTypedefScope.defineValue(symbol.getName(), true);
              }
            }
            else if (symbol instanceof OCUsingSymbol) {
              // A namespace using-directive and a using-declaration of one symbol are recorded by
              // different calls, both with the flattened qualified name they refer to.
              if (symbol.getKind() == OCSymbolKind.NAMESPACE_USING_SYMBOL) {
                myTypedefScope.defineNamespaceUsing(((OCUsingSymbol)symbol).getSymbolReference().getQualifiedName().flatten());
              } else {
                myTypedefScope.defineSymbolUsing(((OCUsingSymbol)symbol).getSymbolReference().getQualifiedName().flatten());
              }
            }
          } else if (kind.isClassOrTypedef() || kind == OCSymbolKind.COMPATIBILITY_ALIAS) {
            // Outside C++ only classes, typedefs and compatibility aliases are recorded, and never
            // as templates.
            if (kind.isClass() || kind == OCSymbolKind.COMPATIBILITY_ALIAS) {
              myTypedefScope.defineInterface(symbol.getName());
            } else {
              myTypedefScope.defineTypedef(symbol.getName(), false);
            }
          }
        }
      }
    }

    // Starts from the context's own typedef scope; the walk itself is processFile over this
    // table's entries.
    return processFile(new Builder(context.getTypedefsScope()));
  }
  
  
  /**
   * Project-wide index filled by feeding it every symbol of every reachable table. Unqualified
   * symbols go in as top level. Qualified ones, together with namespace and struct members, go in
   * as C++ members, and class members go in a map of their own. It also keeps classes by category
   * name, typedef and alias names by the canonical name of the type they stand for, and include
   * symbols by target file.
   */
  private static class Symbols implements Processor<OCSymbol> {
    private final OCMostlySingularMultiUniqueMap<String, OCSymbol> myCategoryToClass = new OCMostlySingularMultiUniqueMap<String, OCSymbol>();
    private final OCMostlySingularMultiUniqueMap<String, OCSymbol> myTopLevelSymbols = new OCMostlySingularMultiUniqueMap<String, OCSymbol>();
    private final OCMostlySingularMultiUniqueMap<String, OCSymbol> myMemberSymbols = new OCMostlySingularMultiUniqueMap<String, OCSymbol>();
    private final OCMostlySingularMultiUniqueMap<String, OCSymbol> myCppMemberSymbols = new OCMostlySingularMultiUniqueMap<String, OCSymbol>();
    private final OCMostlySingularMultiUniqueMap<String, String> myTypeAliases = new OCMostlySingularMultiUniqueMap<String, String>();
    private final OCMostlySingularMultiUniqueMap<VirtualFile, OCIncludeSymbol> myIncludes = new OCMostlySingularMultiUniqueMap<VirtualFile, OCIncludeSymbol>();
    
    @Override
    public boolean process(OCSymbol symbol) {
      if (symbol instanceof OCIncludeSymbol) {
        OCIncludeSymbol includeSymbol = (OCIncludeSymbol)symbol;
        VirtualFile target = includeSymbol.getTargetFile();
        if (target != null) {
          myIncludes.add(target, includeSymbol);
        }
      } else {
        String name = symbol.getName();
        // Symbols without a qualifier are top level; all others go into the C++ member map.
        if (OCSymbolWithQualifiedName.WITHOUT_QUALIFIER.value(symbol)) {
          myTopLevelSymbols.add(name, symbol);
        }
        else {
          myCppMemberSymbols.add(name, symbol);
        }
        if (symbol instanceof OCClassSymbol) {
          OCClassSymbol classSymbol = (OCClassSymbol)symbol;
          // Only classes whose category name is non-empty are indexed by category.
          if (classSymbol.getCategoryName() != null && !classSymbol.getCategoryName().isEmpty()) {
            myCategoryToClass.add(classSymbol.getCategoryName(), classSymbol);
          }
          classSymbol.processMembers(OCMemberSymbol.class, new Processor<OCMemberSymbol>() {
            @Override
            public boolean process(OCMemberSymbol ocMemberSymbol) {
              myMemberSymbols.add(ocMemberSymbol.getName(), ocMemberSymbol);
              return true;
            }
          });
        }
        else if (symbol instanceof OCNamespaceSymbol) {
          OCNamespaceSymbol namespaceSymbol = (OCNamespaceSymbol)symbol;
          // The processor passes itself down, so namespaces inside namespaces, and the structs in
          // them, are indexed to any depth.
          namespaceSymbol.processMembers(null, new Processor<OCSymbol>() {
            @Override
            public boolean process(OCSymbol ocSymbol) {
              myCppMemberSymbols.add(ocSymbol.getName(), ocSymbol);
              if (ocSymbol instanceof OCNamespaceSymbol) {
                ((OCNamespaceSymbol)ocSymbol).processMembers(null, this);
              }
              else if (ocSymbol instanceof OCStructSymbol) {
                // the members of a namespace's struct, as of a top-level one
                ((OCStructSymbol)ocSymbol).processMembers(null, this);
              }
              return true;
            }
          });
        } else if (symbol instanceof OCStructSymbol) {
          ((OCStructSymbol)symbol).processMembers(null, new Processor<OCSymbol>() {
            @Override
            public boolean process(OCSymbol member) {
              myCppMemberSymbols.add(member.getName(), member);
              return true;
            }
          });
        } else if (symbol.getKind().isTypedefOrAlias()) {
          // Keyed by the canonical spelling of the aliased type, so one lookup of a type name
          // yields every alias name for it.
          String refName = symbol.getType().getCanonicalName(false, false);
          myTypeAliases.add(refName, symbol.getName());
        }
      }
      return true;
    }
    
    public boolean processIncludeSymbols(@NotNull VirtualFile file, @NotNull Processor<OCIncludeSymbol> processor) {
      return myIncludes.processForKey(file, processor);
    }

    public boolean processAliasNamesForType(@NotNull String name, @NotNull Processor<String> processor) {
      return myTypeAliases.processForKey(name, processor);
    }

    public boolean processTopLevel(Processor<OCSymbol> processor, String name) {
      return processMap(processor, name, myTopLevelSymbols);
    }

    /**
     * A null name visits every value in the map; otherwise only the values under that key.
     */
    private static boolean processMap(Processor<OCSymbol> processor, String name, MostlySingularMultiMap<String, OCSymbol> map) {
      if (name != null) {
        return map.processForKey(name, processor);
      } else {
        return map.processAllValues(processor);
      }
    }
    
    /**
     * Walks top-level, then class-member, then C++ member symbols; the && chain stops at the first
     * map whose walk returns false.
     */
    public boolean processAllSymbols(Processor<OCSymbol> processor, String name) {
      return processMap(processor, name, myTopLevelSymbols) &&
             processMap(processor, name, myMemberSymbols) &&
             processMap(processor, name, myCppMemberSymbols);
    }
    
    public boolean processSymbolsByCategory(Processor<OCSymbol> processor, String name) {
      return processMap(processor, name, myCategoryToClass);
    }

    public Set<String> getAllCategoryNames() {
      return myCategoryToClass.keySet();
    }
    
    /**
     * Tests only the class-member map; the global cache uses this to choose its dependencies in
     * unit-test mode.
     */
    public boolean isEmpty() {
      return myMemberSymbols.isEmpty();
    }
  }

  /**
   * Plain counter used as a dependency of the global symbols cache; raising it makes that cached
   * value stale.
   */
  private static class MyModificationTracker implements ModificationTracker {
    private long timestamp;

    @Override
    public long getModificationCount() {
      return timestamp;
    }
    
    public void incModificationCount() {
      timestamp += 1;
    }
  }
  
  /**
   * Raises the project's counter when a tracker exists; the first call only installs a tracker
   * that starts at zero.
   */
  public static void invalidateGlobalSymbols(Project project) {
    MyModificationTracker tracker = (MyModificationTracker)project.getUserData(GLOBAL_SYMBOLS_MODIFICATION_TRACKER);
    if (tracker != null) {
      tracker.incModificationCount();
    } else {
      project.putUserData(GLOBAL_SYMBOLS_MODIFICATION_TRACKER, new MyModificationTracker());
    }
  }

  private static final Key<ModificationTracker> GLOBAL_SYMBOLS_MODIFICATION_TRACKER =
           new Key<ModificationTracker>("GLOBAL_SYMBOLS_MODIFICATION_TRACKER");
  /**
   * Lazily created per project: a cached Symbols index that is rebuilt when the tracker changes.
   * Outside unit-test mode, or when the build found no class members, it is also rebuilt when the
   * PSI out-of-code-block count changes.
   */
  private static final NotNullLazyKey<CachedValue<Symbols>, Project> GLOBAL_SYMBOLS_CACHE =
           NotNullLazyKey.create("GLOBAL_SYMBOLS_CACHE", new NotNullFunction<Project, CachedValue<Symbols>>() {
             @NotNull
             public CachedValue<Symbols> fun(final Project project) {
               return CachedValuesManager.getManager(project).createCachedValue(new CachedValueProvider<Symbols>() {
                 @Override
                 public Result<Symbols> compute() {
                   // Makes sure the tracker exists before it is read as a dependency below; when
                   // it already exists its count is raised first, and the result records the
                   // raised value.
                   invalidateGlobalSymbols(project);
                   Symbols symbols = buildGlobalSymbolsCache(project);
                   // Publishes the include map of the newest build, so processIncludeSymbols can
                   // read it without starting a build.
                   GLOBAL_INCLUDES_CACHE.set(project, symbols.myIncludes);
                   if (ApplicationManager.getApplication().isUnitTestMode() && !symbols.isEmpty()) {
                     return new Result<Symbols>(symbols, project.getUserData(GLOBAL_SYMBOLS_MODIFICATION_TRACKER));
                   }
                   return new Result<Symbols>(
                     symbols, project.getUserData(GLOBAL_SYMBOLS_MODIFICATION_TRACKER), PsiModificationTracker.OUT_OF_CODE_BLOCK_MODIFICATION_COUNT);
                 }
               }, false);
             }
           });

  /**
   * Holds the include map last published by a build of the global index; before any build it is an
   * empty map.
   */
  private static final NotNullLazyKey<OCMostlySingularMultiUniqueMap<VirtualFile, OCIncludeSymbol>, Project> GLOBAL_INCLUDES_CACHE =
           NotNullLazyKey.create("GLOBAL_INCLUDES_CACHE", new NotNullFunction<Project, OCMostlySingularMultiUniqueMap<VirtualFile,OCIncludeSymbol>>() {
    @NotNull
    @Override
    public OCMostlySingularMultiUniqueMap<VirtualFile, OCIncludeSymbol> fun(Project project) {
      return new OCMostlySingularMultiUniqueMap<VirtualFile, OCIncludeSymbol>();
    }
  });

  /**
   * Builds the index by a depth-first walk over files. It starts from the cache's file list and
   * visits each file once. Each table of a file, one per context, is fed to the Symbols processor,
   * and each include target not yet visited is pushed. Tables of the file set as
   * SEARCH_IN_FILE_INSTEAD_OF_ALL_FILES are skipped, so that file's symbols come only from the
   * single-file path of the readers.
   */
  static Symbols buildGlobalSymbolsCache(Project project) {
    OCFile file = project.getUserData(SEARCH_IN_FILE_INSTEAD_OF_ALL_FILES);
    Symbols answer = new Symbols();
    FileSymbolTablesCache cache = FileSymbolTablesCache.getInstance(project);
    Stack<VirtualFile> workset = new Stack<VirtualFile>();
    Set<VirtualFile> processed = new HashSet<VirtualFile>();
    workset.addAll(Arrays.asList(cache.getFilesToBuildTablesFor(true, false)));
    while (!workset.isEmpty()) {
      VirtualFile vfile = workset.pop();
      // A file can be pushed several times before it is popped; the set turns every later pop into
      // a no-op.
      if (!processed.add(vfile)) {
        continue;
      }
      for (FileSymbolTable table : cache.allTablesForFile(vfile)) {
        if (file != null && table.getFile() == file) {
          continue;
        }
        for (Object content : table.myContents) {
          if (content instanceof OCIncludeSymbol) {
            VirtualFile targetFile = ((OCIncludeSymbol)content).getTargetFile();
            if (!processed.contains(targetFile)) {
              workset.add(targetFile);
            }
          }
          // Include symbols are indexed too, into the include map, after their target has been
          // queued.
          answer.process((OCSymbol)content);
        }
      }
    }
    return answer;
  }
  
  /**
   * Per-project map from each symbol name to all top-level and member symbols of that name,
   * rebuilt on out-of-code-block PSI changes.
   */
  private static final NotNullLazyKey<CachedValue<MultiValuesMap<String, OCSymbol>>, Project> GLOBAL_SHORT_NAMES_CACHE =
           NotNullLazyKey.create("GLOBAL_SHORT_NAMES_CACHE", new NotNullFunction<Project, CachedValue<MultiValuesMap<String, OCSymbol>>>() {
             @NotNull
             public CachedValue<MultiValuesMap<String, OCSymbol>> fun(final Project project) {
               return CachedValuesManager.getManager(project).createCachedValue(new CachedValueProvider<MultiValuesMap<String, OCSymbol>>() {
                 @Override
                 public Result<MultiValuesMap<String, OCSymbol>> compute() {
                   final MultiValuesMap<String, OCSymbol> result = new MultiValuesMap<String, OCSymbol>();
                   processTopLevelAndMemberSymbols(project, new Processor<OCSymbol>() {
                     @Override
                     public boolean process(OCSymbol symbol) {
                       result.put(symbol.getName(), symbol);
                       return true;
                     }
                   }, null);
                   return new Result<MultiValuesMap<String, OCSymbol>>(result, PsiModificationTracker.OUT_OF_CODE_BLOCK_MODIFICATION_COUNT);
                 }
               }, false);
             }
           });

  /**
   * Returns one top-level symbol with the given name (null means any) that passes condition,
   * choosing by closeness to contextFile. Candidates go to an ordered processor with conditions
   * from narrowest to widest: same file, same directory, same Xcode project as contextFile, then
   * any symbol. The finder receives the symbol passed on. With a null contextFile the first two
   * conditions never hold.
   */
  @Nullable
  public static OCSymbol findNearestTopLevelSymbol(Project project,
                                                   @Nullable String name,
                                                   @Nullable final Condition<OCSymbol> condition,
                                                   @Nullable final VirtualFile contextFile) {
    final XcodeMetaData metaData = XcodeMetaData.getInstance(project);
    final PBXProjectFile containingProject = metaData.findContainingProject(contextFile);
    CommonProcessors.FindFirstProcessor<OCSymbol> finder = new CommonProcessors.FindFirstProcessor<OCSymbol>();
    final OCCommonProcessors.OrderedProcessor<OCSymbol> orderedProcessor =
      new OCCommonProcessors.OrderedProcessor<OCSymbol>(finder,
                                                        true,
                                                        new Condition<OCSymbol>() {
                                                          @Override
                                                          public boolean value(OCSymbol symbol) {
                                                            return contextFile != null &&
                                                                   Comparing.equal(symbol.getContainingFile(), contextFile);
                                                          }
                                                        },
                                                        new Condition<OCSymbol>() {
                                                          @Override
                                                          public boolean value(OCSymbol symbol) {
                                                            VirtualFile file = symbol.getContainingFile();
                                                            return contextFile != null && file != null &&
                                                                   Comparing.equal(file.getParent(), contextFile.getParent());
                                                          }
                                                        },
                                                        new Condition<OCSymbol>() {
                                                          @Override
                                                          public boolean value(OCSymbol symbol) {
                                                            VirtualFile file = symbol.getContainingFile();
                                                            return file != null && Comparing.equal(containingProject, metaData.findContainingProject(file));
                                                          }
                                                        },
                                                        Condition.TRUE);
    processTopLevelAndMemberSymbols(project, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        // The caller's condition is applied before ranking, so rejected symbols never compete.
        if (condition != null && !condition.value(symbol)) {
          return true;
        }
        return orderedProcessor.process(symbol);
      }
    }, name, true);
    // Called once, after every symbol has been offered and before the finder's result is read.
    orderedProcessor.finish();
    return finder.getFoundValue();
  }

  /**
   * Project user data: when set, this file's own table is walked with its includes, and its tables
   * are left out of the global index.
   */
  public static final Key<OCFile> SEARCH_IN_FILE_INSTEAD_OF_ALL_FILES = new Key<OCFile>("SEARCH_IN_FILE_INSTEAD_OF_ALL_FILES");
  /**
   * Project user data: these files are walked before any other source by the alias and symbol
   * lookups.
   */
  public static final Key<OCFile[]> SEARCH_IN_AUX_FILES = new Key<OCFile[]>("SEARCH_IN_AUX_FILES");
  
  /**
   * Visits unqualified symbols only, without their members.
   */
  public static boolean processTopLevelSymbols(@NotNull Project project, Processor<OCSymbol> processor, @Nullable String name) {
    return processTopLevelAndMemberSymbols(project, processor, name, true);
  }
  
  public static boolean processTopLevelAndMemberSymbols(Project project, Processor<OCSymbol> processor, @Nullable String name) {
    return processTopLevelAndMemberSymbols(project, processor, name, false);
  }
  
  /**
   * Looks name up among the keys of the short-name cache, which are getName values; returns true
   * when no symbol has that name, otherwise the result of processing them.
   */
  public static boolean processByQualifiedName(Project project, Processor<OCSymbol> processor, @NotNull String name) {
    MultiValuesMap<String, OCSymbol> map = GLOBAL_SHORT_NAMES_CACHE.getValue(project).getValue();
    Collection<OCSymbol> iterable = map.get(name);
    return iterable == null || ContainerUtil.process(iterable, processor);
  }
  
  /**
   * Reports the names of typedefs and aliases whose aliased type has the canonical name name. Aux
   * files are scanned first, and their result never ends the search. In single-file mode only that
   * file is scanned; otherwise the global index answers from its alias map.
   */
  public static boolean processAliasNamesForType(@NotNull Project project, @NotNull final String name, @NotNull final Processor<String> processor) {
    final Processor<OCSymbol> fileProcessor = new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        if (symbol.getKind().isTypedefOrAlias()) {
          String refName = symbol.getType().getCanonicalName(false, false);
          if (name.equals(refName)) {
            if (!processor.process(symbol.getName())) {
              return false;
            }
          }
        }
        return true;
      }
    };

    OCFile[] auxFiles = project.getUserData(SEARCH_IN_AUX_FILES);
    if (auxFiles != null) {
      for (OCFile auxFile : auxFiles) {
        auxFile.processSymbols(fileProcessor, null);
      }
    }

    OCFile file = project.getUserData(SEARCH_IN_FILE_INSTEAD_OF_ALL_FILES);
    if (file != null) {
      return file.processSymbols(fileProcessor, null);
    }
    // Every read of the global index in these methods is preceded by this call.
    FileSymbolTablesCache.getInstance(project).ensurePendingFilesProcessed();
    Symbols symbols = GLOBAL_SYMBOLS_CACHE.getValue(project).getValue();
    return symbols.processAliasNamesForType(name, processor);
  }

  public static boolean processSymbolsByCategory(Project project, Processor<OCSymbol> processor, String name) {
    FileSymbolTablesCache.getInstance(project).ensurePendingFilesProcessed();
    Symbols symbols = GLOBAL_SYMBOLS_CACHE.getValue(project).getValue();
    return symbols.processSymbolsByCategory(processor, name);
  }

  /**
   * Visits the include symbols that target name. With ensurePendingFilesProcessed the index is
   * brought up to date first; without it the include map of the last build is used, which may be
   * older or empty but never starts a build.
   */
  public static boolean processIncludeSymbols(Project project, Processor<OCIncludeSymbol> processor, VirtualFile name, boolean ensurePendingFilesProcessed) {
    if (ensurePendingFilesProcessed) {
      FileSymbolTablesCache.getInstance(project).ensurePendingFilesProcessed();
      Symbols symbols = GLOBAL_SYMBOLS_CACHE.getValue(project).getValue();
      return symbols.processIncludeSymbols(name, processor);
    }
    OCMostlySingularMultiUniqueMap<VirtualFile, OCIncludeSymbol> includes = GLOBAL_INCLUDES_CACHE.getValue(project);
    return includes.processForKey(name, processor);
  }

  /**
   * Visits symbols named name (null means all) from three sources in order: aux files, the
   * single-file table with its includes, then the global index. With topLevelOnly only unqualified
   * symbols are given; otherwise class members filtered by name and namespace members are added.
   */
  public static boolean processTopLevelAndMemberSymbols(@NotNull Project project,
                                                        @NotNull final Processor<OCSymbol> processor,
                                                        @Nullable final String name, 
                                                        final boolean topLevelOnly) {
    OCFile file = project.getUserData(SEARCH_IN_FILE_INSTEAD_OF_ALL_FILES);
    OCFile[] auxFiles = project.getUserData(SEARCH_IN_AUX_FILES);

    final Processor<OCSymbol> fileProcessor = new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        // In top-level mode qualified symbols are skipped together with their members.
        if (topLevelOnly && !OCSymbolWithQualifiedName.WITHOUT_QUALIFIER.value(symbol)) {
          return true;
        }

        // members are still visited when the symbol itself does not match the name
        if ((name == null || Comparing.equal(name, symbol.getName())) && !processor.process(symbol)) {
          return false;
        }
        
        if (topLevelOnly) {
          return true;
        }
        
        if (symbol instanceof OCClassSymbol) {
          // Class members are filtered by name inside processMembers; namespace members run
          // through this processor again, so each one gets the same name and top-level checks.
          return ((OCClassSymbol) symbol).processMembers(name, OCMemberSymbol.class, processor);
        }
        else if (symbol instanceof OCNamespaceSymbol) {
          return ((OCNamespaceSymbol)symbol).processMembers(null, this);
        }

        return true;
      }
    };

    if (auxFiles != null) {
      for (OCFile auxFile : auxFiles) {
        // The result of walking aux files is ignored, so a false return there does not stop the
        // later sources.
        auxFile.processSymbols(fileProcessor, null);
      }
    }

    if (file != null) {
      // The file's table is walked from its initial inclusion context, following includes, so the
      // symbols of headers it includes are found too.
      InclusionContext inclusionContext = InclusionContext.initialForFile(file);
      FileSymbolTable table = forFile(file, inclusionContext);
      if (table != null) {
        if (!table.processSymbols(fileProcessor, null, null, inclusionContext)) {
          return false;
        }
      }
      // In ExcludePch index mode the single-file walk is the whole answer; otherwise the global
      // index is visited as well.
      if (project.getUserData(OCFileGlobalSymbolsCache.INDEX_MODE) == OCFileGlobalSymbolsCache.IndexMode.ExcludePch) {
        return true;
      }
    }


    FileSymbolTablesCache.getInstance(project).ensurePendingFilesProcessed();
    Symbols symbols = GLOBAL_SYMBOLS_CACHE.getValue(project).getValue();
    if (topLevelOnly) {
      return symbols.processTopLevel(processor, name);
    }
    return symbols.processAllSymbols(processor, name);
  }

  /**
   * Returns the keys of the short-name cache, that is the names of top-level and member symbols.
   */
  public static Set<String> getAllSymbolNames(Project project, boolean topLevelOnly) {
    final CachedValue<MultiValuesMap<String, OCSymbol>> cachedValue = GLOBAL_SHORT_NAMES_CACHE.getValue(project);
    return cachedValue.getValue().keySet();
  }

  /**
   * Category names of indexed classes, read from the global index without first processing pending
   * files.
   */
  public static Set<String> getAllCategoryNames(Project project) {
    return GLOBAL_SYMBOLS_CACHE.getValue(project).getValue().getAllCategoryNames();
  }
  
  /**
   * True when nothing has been appended, include symbols counted.
   */
  public boolean isEmpty() {
    return myContents.isEmpty();
  }
  
  /**
   * Entries are kept in append order, which processSymbols treats as file order when replaying
   * macros and includes.
   */
  public void append(OCSymbol symbol) {
    myContents.add(symbol);
  }
}
