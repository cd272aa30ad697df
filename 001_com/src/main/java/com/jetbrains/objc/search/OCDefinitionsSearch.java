/*
 * Reports where a declaration is defined or implemented, turning symbols into PSI through consume,
 * which skips symbols that have no definition location. The work runs inside a read action. A
 * method, or a declarator under a function predefinition, reports its own definition and then
 * walks its member hierarchy. Any other symbol goes to processSymbolDefinition, which branches on
 * its kind: properties give accessors and synthesize statements, classes give same-named
 * definitions and inheritors, structs give inheritors, symbols with specializations give the
 * primary one first, and localized strings give all same symbols.
 */
package com.jetbrains.objc.search;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCLocalizedStringSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithParent;
import com.jetbrains.objc.symbols.OCSymbolWithSpecializations;
import com.jetbrains.objc.symbols.OCSynthesizeSymbol;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class OCDefinitionsSearch implements QueryExecutor<PsiElement, PsiElement> {

  @Override
  public boolean execute(@NotNull final PsiElement subj, @NotNull final Processor<PsiElement> consumer) {
    // The Boolean computed under the read lock becomes this executor's continue-or-stop answer.
    return ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
      @Override
      public Boolean compute() {
        // A subject that is not a symbol declarator has nothing to report here; the query goes on
        // so other executors can still report theirs.
        if (!(subj instanceof OCSymbolDeclarator)) return true;
        OCSymbol symbol = ((OCSymbolDeclarator)subj).getSymbol();
        if (symbol == null) return true;
        // The && binds tighter than ||, so the second case is a declarator whose parent is a
        // function predefinition.
        if (subj instanceof OCMethod || subj instanceof OCDeclarator && subj.getParent() instanceof OCFunctionPredefinition) {
          final OCSymbol selfDefinitionSymbol = symbol.getDefinitionSymbol();
          // a declaration that nothing defines (a protocol's method) is not its own implementation
          if (selfDefinitionSymbol != null && selfDefinitionSymbol.isDefinition()) consume(consumer, selfDefinitionSymbol);
          // The cast throws ClassCastException if such a declarator's symbol is not an
          // OCSymbolWithParent.
          OCSearchUtil.processMembersHierarchy((OCSymbolWithParent) symbol, new Processor<OCSymbolWithParent>() {
            @Override
            public boolean process(OCSymbolWithParent symbol) {
              // Returning true skips a member without reporting it. That happens for a declaration
              // that has a definition elsewhere, and for the definition already reported above.
              // Every other member is reported.
              return !symbol.isDefinition() && symbol.getDefinitionSymbol() != null || symbol == selfDefinitionSymbol || OCDefinitionsSearch.<PsiElement>consume(consumer, symbol);
            }
          }, false, true, false);
          return true;
        }
        return processSymbolDefinition(symbol, consumer);
      }
    });
  }

  /**
   * In the property, class and struct branches, the && short-circuit means the second walk runs
   * only if the consumer did not stop the first.
   */
  private static boolean processSymbolDefinition(OCSymbol symbol, final Processor<PsiElement> consumer) {
    if (symbol instanceof OCPropertySymbol) {
      return ((OCPropertySymbol)symbol).processAccessorMethods(new Processor<OCMethodSymbol>() {
        @Override
        public boolean process(OCMethodSymbol accessor) {
          return consume(consumer, accessor);
        }
      }, true) && ((OCPropertySymbol)symbol).processSynthesizes(new Processor<OCSynthesizeSymbol>() {
        @Override
        public boolean process(OCSynthesizeSymbol synthesize) {
          return consume(consumer, synthesize);
        }
      });
    }
    if (symbol instanceof OCClassSymbol) {
      return symbol.processSameSymbols(new Processor<OCSymbol>() {
        @Override
        public boolean process(OCSymbol curSymbol) {
          // Skips the queried symbol itself and forward declarations.
          if (!curSymbol.equals(symbol) && !curSymbol.isPredefinition()) {
            // An interface that has an implementation for its own category name is skipped here.
            // Interfaces without one are reported.
            if (curSymbol instanceof OCInterfaceSymbol && 
                ((OCInterfaceSymbol)curSymbol).getImplementation(((OCInterfaceSymbol)curSymbol).getCategoryName()) != null) return true;
            return consume(consumer, curSymbol);
          }
          return true;
        }  
      }) && OCClassInheritorsSearch.search((OCClassSymbol)symbol).forEach(new Processor<OCClassSymbol>() {
        @Override
        public boolean process(OCClassSymbol symbol) {
          return consume(consumer, symbol);
        }
      });
    }
    if (symbol instanceof OCStructSymbol) {
      return OCStructInheritorsSearch.search((OCStructSymbol)symbol).forEach(new Processor<OCStructSymbol>() {
        @Override
        public boolean process(OCStructSymbol inheritor) {
          return consume(consumer, inheritor);
        }
      });
    }
    if (symbol instanceof OCSymbolWithSpecializations) {
      // Collected before reporting so the primary symbol can be moved to the front of the list.
      final ArrayList<OCSymbol> result = new ArrayList<OCSymbol>();
      symbol.processSameSymbols(new Processor<OCSymbol>() {
        @Override
        public boolean process(OCSymbol _symbol) {
          if (_symbol instanceof OCSymbolWithSpecializations && !_symbol.isPredefinition()) {
            if (((OCSymbolWithSpecializations)_symbol).getTemplateSpecialization() != null) {
              if (!_symbol.isPredefinition()) result.add(_symbol);
            } else {
              // A symbol with no template specialization goes to index 0, so it is reported first.
              // For example, if S<int>, S and S<char> are met in that order, the list is [S,
              // S<int>, S<char>].
              result.add(0, _symbol);
            }
          }
          return true;
        }
      });
      for (OCSymbol found : result) {
        consume(consumer, found);
      }
    }
    if ((symbol instanceof OCLocalizedStringSymbol)) {
      // The walk includes the queried symbol, so its own definition is reported too.
      symbol.processSameSymbols(new Processor<OCSymbol>() {
        @Override
        public boolean process(OCSymbol symbol) {
          consume(consumer, symbol);
          return true;
        }
      });
    }
    return true;
  }

  /**
   * A null symbol or a null definition location counts as "continue". The unchecked cast means the
   * caller's processor must accept whatever locateDefinition returns.
   */
  private static <T> boolean consume(Processor<T> consumer, OCSymbol subj) {
    if (subj == null) {
      return true;
    }

    @SuppressWarnings({"unchecked"})
    T  psi = (T)subj.locateDefinition();
    if (psi != null) {
      return consumer.process(psi);
    }
    return true;
  }
}
