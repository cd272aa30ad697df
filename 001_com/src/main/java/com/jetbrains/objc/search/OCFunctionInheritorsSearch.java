/*
 * Finds function symbols declared in structs that inherit from a given parent struct, matched by
 * name and optionally by resolved type. Callers build SearchParameters through the factory methods
 * or getParameters, then search() hands them to the one executor registered on INSTANCE. That
 * executor first gathers the qualified names of the inheriting structs, either from an optional
 * shared cache or from a struct inheritor search. It then walks the project symbols for the
 * function name and passes on each function whose qualifier is one of those structs. When an
 * ordering flag is set, matches are held per qualified name and delivered only after the walk.
 */
package com.jetbrains.objc.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.CollectionQuery;
import com.intellij.util.EmptyQuery;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.intellij.util.containers.HashMap;
import com.intellij.util.containers.HashSet;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.objc.OCSearchScope;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFunctionInheritorsSearch extends QueryFactory<OCFunctionSymbol, OCFunctionInheritorsSearch.SearchParameters> {
  public static final OCFunctionInheritorsSearch INSTANCE = new OCFunctionInheritorsSearch();

  static {
    // Runs once when the class loads, so every query created from INSTANCE is answered by
    // DefaultExecutor.
    INSTANCE.registerExecutor(new DefaultExecutor());
  }
  
  public static class SearchParameters {
    private GlobalSearchScope myScope;
    private Project myProject;
    private String myFunctionName;
    private OCType myType;
    private OCFile myContext;
    private OCQualifiedName myParentStruct;
    /**
     * Adds the parent struct itself to the searched structs and, in ordering mode, lets each later
     * match replace the stored one.
     */
    private boolean myIncludeSameSymbols;
    private boolean myIncludeOnlyDirectInheritors;
    /**
     * Setting either ordering flag switches the executor from streaming results to collecting them
     * per qualified name.
     */
    private boolean myPredefinitionsThenImplementations;
    private boolean myImplementationsThenPredefinitions;
    /**
     * Set only by search(), never by the factories; it maps a parent struct name to the names of
     * its inheriting structs.
     */
    private MultiMap<OCQualifiedName, OCQualifiedName> myInheritenceCache;

    public Project getProject() {
      return myProject;
    }

    public GlobalSearchScope getScope() {
      return myScope;
    }

    @Nullable
    public String getFunctionName() {
      return myFunctionName;
    }

    @Nullable
    public OCType getType() {
      return myType;
    }

    @Nullable
    public OCQualifiedName getParentStruct() {
      return myParentStruct;
    }

    public void setIncludeSameSymbols(boolean includeSameSymbols) {
      myIncludeSameSymbols = includeSameSymbols;
    }

    public void setIncludeOnlyDirectInheritors(boolean includeOnlyDirectInheritors) {      
      myIncludeOnlyDirectInheritors = includeOnlyDirectInheritors;
    }
    
    public void setPredefinitionsThenImplementations(boolean predefinitionsThenImplementations) {
      myPredefinitionsThenImplementations = predefinitionsThenImplementations;
    }

    public void setImplementationsThenPredefinitions(boolean implementationsThenPredefinitions) {
      myImplementationsThenPredefinitions = implementationsThenPredefinitions;      
    }
    
    /**
     * The type is left null, so the executor skips the signature comparison and matches on name
     * and parent only.
     */
    public static SearchParameters getSearchFunctionByNameParameters(@NotNull OCFile context,
                                                                     @NotNull GlobalSearchScope scope,
                                                                     @Nullable String name,
                                                                     @Nullable OCQualifiedName receiverType) {
      SearchParameters result = new SearchParameters();
      result.myProject = context.getProject();
      result.myContext = context;
      result.myScope = scope;
      result.myFunctionName = name;
      result.myParentStruct = receiverType;
      return result;
    }

    public static SearchParameters getSearchFunctionBySignatureParameters(@NotNull OCFile context,
                                                                          @NotNull GlobalSearchScope scope,
                                                                          @Nullable String name,
                                                                          @Nullable OCType type,
                                                                          @Nullable OCQualifiedName receiverType) {
      SearchParameters result = new SearchParameters();
      result.myProject = context.getProject();
      result.myContext = context;
      result.myScope = scope;
      result.myFunctionName = name;
      result.myType = type;
      result.myParentStruct = receiverType;
      return result;
    }
    
    /**
     * Every field keeps its default: all flags are false and the name is null, so search() on such
     * an object returns an EmptyQuery.
     */
    private SearchParameters() {}
  }
  
  @NotNull
  public static SearchParameters getParameters(@Nullable OCFunctionSymbol symbol, @NotNull OCFile context, boolean searchBySignature) {
    // A null symbol yields empty parameters, whose null name makes search() return an EmptyQuery.
    if (symbol == null)
      return new SearchParameters();
    OCQualifiedName qualifiedName = symbol.getResolvedQualifiedName();
    // The parent is the qualifier of the symbol's own resolved name; when that name does not
    // resolve, GLOBAL is used instead.
    OCQualifiedName parentName = qualifiedName != null ? qualifiedName.getQualifier() : OCQualifiedName.GLOBAL;
    // The scope always covers the whole project, whatever the context file is.
    GlobalSearchScope scope = OCSearchScope.allScope(symbol.getProject());
    if (searchBySignature)
      return SearchParameters.getSearchFunctionBySignatureParameters(context, scope, symbol.getName(), symbol.getType(), parentName);
    else
      return SearchParameters.getSearchFunctionByNameParameters(context, scope, symbol.getName(), parentName);
  }

  @NotNull
  public static SearchParameters getParameters(@NotNull OCFunctionPredefinition function, boolean searchBySignature) {
    return getParameters(function.getSymbol(), function.getContainingOCFile(), searchBySignature);
  }
  
  public static Query<OCFunctionSymbol> search(SearchParameters parameters) {
    return search(parameters, null);
  }

  public static Query<OCFunctionSymbol> search(SearchParameters parameters, @Nullable final MultiMap<OCQualifiedName, OCQualifiedName> inheritanceCache) {
    // Without a name there is nothing to look up, so the executor is never reached.
    if (parameters.getFunctionName() == null)
      return new EmptyQuery<OCFunctionSymbol>();
    // This writes into the caller's parameters object, so reusing that object later carries the
    // cache with it.
    parameters.myInheritenceCache = inheritanceCache;
    return INSTANCE.createQuery(parameters);
  }
  
  public static Query<OCFunctionSymbol> search(OCFunctionSymbol function, OCFile context, boolean searchBySignature) {
    return search(getParameters(function, context, searchBySignature));
  }

  private OCFunctionInheritorsSearch() {
  }

  private static class DefaultExecutor extends QueryExecutorBase<OCFunctionSymbol, SearchParameters> {
    private DefaultExecutor() {
    }

    @Override
    public void processQuery(@NotNull final SearchParameters parameters, @NotNull final Processor<OCFunctionSymbol> consumer) {
      final GlobalSearchScope scope = parameters.getScope();
      final HashSet<OCQualifiedName> substructs = new HashSet<OCQualifiedName>();
      final OCQualifiedName parentStruct = parameters.getParentStruct();
      // A cache hit skips the struct inheritor search entirely; only the presence of the key is
      // checked.
      if (parameters.myInheritenceCache != null && parameters.myInheritenceCache.containsKey(parentStruct)) {
        Collection<OCQualifiedName> cached = parameters.myInheritenceCache.get(parentStruct);
        // Copying into a fresh set keeps the cached collection unchanged when the parent is added
        // further down.
        substructs.addAll(cached);
      } else {
        Query<OCStructSymbol> search;
        // Direct mode looks only one level down; otherwise inheritors at every depth are
        // collected.
        if (parameters.myIncludeOnlyDirectInheritors)
          search = OCDirectStructInheritorsSearch.search(parentStruct, scope, parameters.myProject);
        else
          search = OCStructInheritorsSearch.search(parentStruct, scope, parameters.myProject);
        for (OCStructSymbol substruct : search.findAll()) {
          substructs.add(substruct.getResolvedQualifiedName());
        }
        if (parameters.myInheritenceCache != null)
          parameters.myInheritenceCache.putValues(parentStruct, substructs);
      }
      if (parameters.myIncludeSameSymbols) {
        substructs.add(parentStruct);
      }
      // Holds one symbol per resolved qualified name in ordering mode.
      final HashMap<OCQualifiedName, OCFunctionSymbol> map = new HashMap<OCQualifiedName, OCFunctionSymbol>();
      // When an ordering preference is set, results are collected per qualified name first and passed on at the end
      Processor<OCFunctionSymbol> processor = parameters.myImplementationsThenPredefinitions || parameters.myPredefinitionsThenImplementations ?
              new Processor<OCFunctionSymbol>() {
                @Override
                public boolean process(final OCFunctionSymbol symbol) {
                  OCFunctionSymbol old = map.get(symbol.getResolvedQualifiedName());
                  // Example with implementations preferred: a predefinition is stored, an
                  // implementation replaces it, and a later predefinition is rejected because the
                  // stored symbol is no longer a predefinition, so the implementation wins. The
                  // other flag reverses this. If both flags are set or includeSameSymbols is on,
                  // the last arrival wins.
                  if (parameters.myIncludeSameSymbols
                      || old == null
                      || (old.isPredefinition() && parameters.myImplementationsThenPredefinitions)
                      || (!old.isPredefinition() && parameters.myPredefinitionsThenImplementations)) {
                    map.put(symbol.getResolvedQualifiedName(), symbol);
                  }
                  // Always true, so collection never stops the symbol walk early.
                  return true;
                }
              } :
              consumer;
      // Resolved once against the context file rather than once per candidate; it is null for
      // name-only searches, which disables the type check below.
      final OCType resolved = parameters.myType != null ? parameters.myType.resolve(parameters.myContext) : null;
      // The function name is passed as the final argument; each symbol visited is filtered here.
      FileSymbolTable.processTopLevelAndMemberSymbols(parameters.getProject(), new Processor<OCSymbol>() {
        @Override
        public boolean process(final OCSymbol symbol) {
          // Checked for every symbol so that a long walk responds promptly to cancellation.
          ProgressManager.checkCanceled();
          if (symbol instanceof OCFunctionSymbol && scope.accept(symbol.getContainingFile())) {
            OCFunctionSymbol function = (OCFunctionSymbol) symbol;
            OCQualifiedName qualifiedName = function.getResolvedQualifiedName();
            // Functions whose qualified name cannot be resolved cannot be placed in a struct, so
            // they are skipped.
            if (qualifiedName == null)
              return true;
            OCQualifiedName parentName = qualifiedName.getQualifier();
            // Top-level functions have no qualifier and are skipped, as are members of structs
            // outside the gathered set.
            if (parentName != null && substructs.contains(parentName)) {
              OCFile file = function.getContainingOCFile();
              // The candidate's type is compared within its own file, against the type already
              // resolved in the context file.
              if (resolved != null && !function.getType().equalsAfterResolving(resolved, file))
                return true;
              // In streaming mode this is the caller's consumer, so a false return ends the walk
              // early.
              return processor.process(function);
            } else
              return true;
          } else
            return true;
        }
      }, parameters.myFunctionName);
      // A reference comparison tells which mode was chosen. Collected results are delivered in the
      // map's order, not the order of the walk.
      if (processor != consumer) {
        new CollectionQuery<OCFunctionSymbol>(map.values()).forEach(consumer);
      }
    }
  }
}
