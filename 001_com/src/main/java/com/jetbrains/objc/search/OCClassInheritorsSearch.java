/*
 * Registers one executor on a shared query factory, so each query made by search walks every
 * top-level symbol of the project and passes the matching subclasses to the consumer. Names
 * already reported are kept in a set for that run, so each subclass name reaches the consumer at
 * most once.
 */
package com.jetbrains.objc.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Query for every Objective-C class that inherits, directly or through others, from a class: one
 * symbol per subclass, its implementation where it has one, else its interface.
 */
public class OCClassInheritorsSearch extends QueryFactory<OCClassSymbol, OCClassSymbol> {
  public static final OCClassInheritorsSearch INSTANCE = new OCClassInheritorsSearch();

  static {
    // Runs once when the class loads, so every query from INSTANCE uses this executor.
    INSTANCE.registerExecutor(new DefaultExecutor());
  }

  private OCClassInheritorsSearch() {
  }

  public static Query<OCClassSymbol> search(OCClassSymbol clazz) {
    return INSTANCE.createQuery(clazz);
  }

  private static class DefaultExecutor extends QueryExecutorBase<OCClassSymbol, OCClassSymbol> {
    @Override
    public void processQuery(@NotNull final OCClassSymbol parent, @NotNull final Processor<OCClassSymbol> consumer) {
      Project project = parent.getProject();
      // With no project there are no symbols to walk, so the query yields nothing.
      if (project == null) return;
      final Set<String> reported = new HashSet<String>();
      FileSymbolTable.processTopLevelSymbols(project, new Processor<OCSymbol>() {
        @Override
        public boolean process(OCSymbol symbol) {
          // Returning true skips the symbol and keeps the walk going.
          if (!(symbol instanceof OCClassSymbol) || symbol.isPredefinition()) return true;
          OCClassSymbol clazz = (OCClassSymbol)symbol;
          // Categories, the class itself and classes that are not subclasses are skipped.
          if (clazz.getCategoryName() != null || clazz.isSameClass(parent) || !clazz.isSubclass(parent)) return true;
          // An interface that has an implementation is left out, so the implementation stands for
          // that class.
          if (clazz instanceof OCInterfaceSymbol && ((OCInterfaceSymbol)clazz).getImplementation() != null) return true;
          // A name already in the set is skipped and the walk goes on; otherwise the consumer's
          // false result stops the walk.
          return !reported.add(clazz.getName()) || consumer.process(clazz);
        }
      }, null);
    }
  }
}
