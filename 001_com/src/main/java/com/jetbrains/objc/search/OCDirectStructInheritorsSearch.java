/*
 * Finds the structs that name a given struct among their direct base classes. A single instance
 * holds the default searcher, and both search methods build SearchParameters for it. The searcher
 * first gathers the base's simple name plus every alias name reachable from it. It then scans all
 * top-level and member symbols. It reports each struct that is in scope, has a base whose
 * canonical name is in that set, and whose base resolves to a struct with the same resolved
 * qualified name as the one searched for.
 */
package com.jetbrains.objc.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.jetbrains.objc.OCSearchScope;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public class OCDirectStructInheritorsSearch extends QueryFactory<OCStructSymbol, OCDirectStructInheritorsSearch.SearchParameters> {
  public static final OCDirectStructInheritorsSearch INSTANCE = new OCDirectStructInheritorsSearch();

  static {
    // Registered in the static initializer, so every query made through INSTANCE runs this
    // searcher.
    INSTANCE.registerExecutor(new DefaultSearcher());
  }

  private OCDirectStructInheritorsSearch() {
  }
  
  public static class SearchParameters {
    private final GlobalSearchScope myScope;
    private final OCQualifiedName myStructName;
    private final Project myProject;

    public SearchParameters(GlobalSearchScope scope, OCQualifiedName structName, Project project) {
      myScope = scope;
      myStructName = structName;
      myProject = project;
    }

    public GlobalSearchScope getScope() {
      return myScope;
    }

    public OCQualifiedName getStructName() {
      return myStructName;
    }

    public Project getProject() {
      return myProject;
    }
  }

  public static Query<OCStructSymbol> search(OCStructLike struct) {
    Project project = struct.getProject();
    // Searches the whole project scope from OCSearchScope.allScope.
    return search(struct.getSymbol().getResolvedQualifiedName(), OCSearchScope.allScope(project), project);
  }

  public static Query<OCStructSymbol> search(OCQualifiedName structName, GlobalSearchScope scope, Project project) {
    return INSTANCE.createQuery(new SearchParameters(scope, structName, project));
  }

  private static class DefaultSearcher extends QueryExecutorBase<OCStructSymbol, SearchParameters> {
    @Override
    public void processQuery(@NotNull final SearchParameters p, @NotNull final Processor<OCStructSymbol> consumer) {
      final OCQualifiedName superName = p.getStructName();
      
      // A null name reports nothing.
      if (superName == null) return;

      final GlobalSearchScope scope = p.getScope();
      final HashSet<String> aliases = new HashSet<String>();
      // Builds the closure of alias names. Each name that processAliasNamesForType feeds back is
      // added, then expanded in turn. The contains check stops cycles: if A yields B and B yields
      // A and C, the set ends as {A, B, C} and A is expanded only once.
      final Processor<String> processor = new Processor<String>() {
        @Override
        public boolean process(String s) {
          if (!aliases.contains(s)) {
            aliases.add(s);
            FileSymbolTable.processAliasNamesForType(p.getProject(), s, this);
          }
          return true;
        }
      };

      // Seeds the set with the simple name only; the qualified name is checked after resolving,
      // further down.
      processor.process(superName.getName());

      FileSymbolTable.processTopLevelAndMemberSymbols(p.getProject(), new Processor<OCSymbol>() {
        private boolean acceptsStruct(OCStructSymbol symbol) {
          if (!scope.accept(symbol.getContainingFile())) return false;
          for (OCType base : symbol.getBaseCppClasses()) {
            // A cheap textual filter, so resolve runs only for bases whose names could match.
            if (!aliases.contains(base.getCanonicalName(false, false))) continue;
            OCType resolvedType = base.resolve(symbol.getContainingOCFile());
            if (resolvedType instanceof OCStructType) {
              for (OCStructSymbol resolvedBase : ((OCStructType)resolvedType).getStructs()) {
                // Comparing.equal tolerates a null resolved name.
                if (Comparing.equal(superName, resolvedBase.getResolvedQualifiedName())) return true;
              }
            }
          }
          return false;
        }

        @Override
        public boolean process(OCSymbol symbol) {
          // Lets a cancelled search abort the full symbol scan.
          ProgressManager.checkCanceled();
          if (symbol instanceof OCStructSymbol) {
            if (!acceptsStruct((OCStructSymbol)symbol)) return true;

            consumer.process((OCStructSymbol)symbol);
          }
          return true;
        }
      }, null);
    }
  }

  
}
