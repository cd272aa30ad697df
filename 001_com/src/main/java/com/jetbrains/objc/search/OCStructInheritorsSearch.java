/*
 * Finds every transitive inheritor of a struct by running the direct-inheritors search over and
 * over. The static search overloads wrap their arguments in SearchParameters and create a query
 * from the singleton INSTANCE. The executor registered in the static initializer walks the
 * hierarchy depth first, using a stack of qualified names and a set of names already expanded. It
 * hands each inheritor found in the requested scope to the consumer once, and it stops as soon as
 * the consumer returns false.
 */
package com.jetbrains.objc.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.intellij.util.containers.Stack;
import com.jetbrains.objc.OCSearchScope;
import com.jetbrains.objc.psi.OCStruct;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCStructSymbol;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCStructInheritorsSearch extends QueryFactory<OCStructSymbol, OCStructInheritorsSearch.SearchParameters> {


  private OCStructInheritorsSearch(){}
  public static final OCStructInheritorsSearch INSTANCE = new OCStructInheritorsSearch();
  
  /**
   * Holds the search arguments as given; nothing in this class checks them for null.
   */
  public static class SearchParameters {
    private GlobalSearchScope myScope;
    private OCQualifiedName myStructName;
    private Project myProject;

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

  private static class DefaultExecutor extends QueryExecutorBase<OCStructSymbol, SearchParameters> {
    private DefaultExecutor() {
    }

    @Override
    public void processQuery(@NotNull final SearchParameters parameters, @NotNull final Processor<OCStructSymbol> consumer) {
      final GlobalSearchScope scope = parameters.getScope();
      Project project = parameters.getProject();
      // The stack holds names still to expand, processed holds names already expanded, and
      // accepted holds names already reported.
      final Stack<OCQualifiedName> names = new Stack<OCQualifiedName>();
      final Set<OCQualifiedName> processed = new HashSet<OCQualifiedName>();
      final Set<OCQualifiedName> accepted = new HashSet<OCQualifiedName>();
      // Walk the hierarchy through direct inheritors, reporting each inheritor in scope once
      names.push(parameters.getStructName());
      while (!names.isEmpty()) {
        ProgressManager.checkCanceled();
        OCQualifiedName name = names.pop();
        // Skipping names already expanded stops cycles and shared ancestors from being searched
        // twice.
        if (!processed.add(name)) {
          continue;
        }
        // Direct inheritors are looked up in the whole project, so a chain that runs through
        // structs outside the requested scope is still followed; the scope only filters what gets
        // reported.
        Query<OCStructSymbol> search = OCDirectStructInheritorsSearch.search(name, OCSearchScope.allScope(project), project);
        if (!search.forEach(new Processor<OCStructSymbol>() {
          @Override
          public boolean process(OCStructSymbol symbol) {
            OCQualifiedName qualifiedName = symbol.getResolvedQualifiedName();
            // Every child is pushed before the scope check, so out-of-scope structs still have
            // their own inheritors expanded.
            names.push(qualifiedName);
            // The accepted set reports each name once even when several paths reach it. Stopping
            // the consumer ends this forEach and the outer loop as well.
            if (scope.contains(symbol.getContainingFile()) && accepted.add(qualifiedName) && !consumer.process(symbol)) {
              return false;
            }
            return true;
          }
        })) {
          return;
        }
      }
    }
  }

  static {
    // Static initializers run in textual order, so INSTANCE is already assigned when this executor
    // is registered.
    INSTANCE.registerExecutor(new DefaultExecutor());
  }

  /**
   * A struct without a symbol is searched with a null name.
   */
  public static Query<OCStructSymbol> search(OCStruct struct) {
    Project project = struct.getProject();
    OCStructSymbol symbol = struct.getSymbol();
    OCQualifiedName structName = symbol != null ? symbol.getResolvedQualifiedName() : null;
    return search(structName, OCSearchScope.allScope(project), project);
  }
  
  /**
   * Both overloads search the whole project scope.
   */
  public static Query<OCStructSymbol> search(OCStructSymbol struct) {
    Project project = struct.getProject();
    OCQualifiedName structName = struct.getResolvedQualifiedName();
    return search(structName, OCSearchScope.allScope(project), project);
  }
  
  public static Query<OCStructSymbol> search(OCQualifiedName structName, GlobalSearchScope scope, Project project) {
    return INSTANCE.createQuery(new SearchParameters(scope, structName, project));
  }

}
