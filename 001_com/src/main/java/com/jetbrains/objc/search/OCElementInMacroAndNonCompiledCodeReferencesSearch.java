/*
 * Finds occurrences of a symbol's name that resolution misses: text inside conditionally
 * non-compiled blocks, macro arguments, and identifiers in macro bodies. execute runs a
 * case-sensitive word search in code for the symbol's name, or for a method's first selector part,
 * and picks which hits to report by their element type. processElementUsages wraps those hits as
 * Find Usages entries, and getUsageType labels them. Nothing is searched while indexing is in
 * progress.
 */
package com.jetbrains.objc.search;

import com.intellij.find.findUsages.CustomUsageSearcher;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.project.DumbServiceImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.TextOccurenceProcessor;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageInfo2UsageAdapter;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProvider;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.jetbrains.objc.OCSearchScope;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCDefineDirective;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCElementInMacroAndNonCompiledCodeReferencesSearch extends CustomUsageSearcher
  implements QueryExecutor<PsiElement, ReferencesSearch.SearchParameters>, UsageTypeProvider {
  /**
   * Labels returned by getUsageType.
   */
  private static final UsageType IN_MACRO = new UsageType("Usage in macro");
  private static final UsageType IN_NON_COMPILED_CODE = new UsageType("Usage in non-compiled code");

  /** Find Usages lists what the search finds as usages of the element. */
  @Override
  public void processElementUsages(@NotNull PsiElement element, @NotNull final Processor<Usage> processor, @NotNull FindUsagesOptions options) {
    execute(new ReferencesSearch.SearchParameters(element, options.searchScope, false), new Processor<PsiElement>() {
      public boolean process(PsiElement each) {
        // Each hit is wrapped as a UsageInfo, then a Usage; a false from the processor stops the
        // search.
        return processor.process(new UsageInfo2UsageAdapter(new UsageInfo(each)));
      }
    });
  }

  /** The usages it finds are marked as such: in non-compiled code, or in a macro (its body or a call's argument). */
  @Nullable
  @Override
  public UsageType getUsageType(PsiElement element) {
    IElementType type = OCElementUtil.getElementType(element);
    if (type == OCTokenTypes.CONDITIONALLY_NOT_COMPILED_COMMENT) return IN_NON_COMPILED_CODE;
    return type == OCElementTypes.MACRO_ARGUMENT || element instanceof OCDefineDirective ? IN_MACRO : null;
  }

  @Override
  public boolean execute(@NotNull final ReferencesSearch.SearchParameters queryParameters, @NotNull final Processor<PsiElement> consumer) {
    PsiElement element = queryParameters.getElementToSearch();
    // In dumb mode the indices are not ready, so the search reports nothing and lets the query go
    // on.
    if (element instanceof OCSymbolDeclarator && !isDumb(element.getProject())) {
      final OCSymbol symbol = ((OCSymbolDeclarator)element).getSymbol();
      if (symbol == null) return true;
      PsiSearchHelper helper = PsiSearchHelper.SERVICE.getInstance(element.getProject());
      String stringToSearch = symbol.getName();
      final boolean searchForMacro = element instanceof OCDefineDirective;
      // Matches inside macro arguments are reported only for methods, properties and type symbols.
      final boolean searchInMacroCalls = symbol instanceof OCMethodSymbol || symbol instanceof OCPropertySymbol || symbol.getKind().isType();
      if (symbol instanceof OCMethodSymbol) {
        List<OCMethodSymbol.SelectorPartSymbol> selectors = ((OCMethodSymbol)symbol).getSelectors();
        OCMethodSymbol.SelectorPartSymbol firstSelector = selectors.isEmpty() ? null : selectors.get(0);
        String selectorName = firstSelector != null ? firstSelector.getSelectorName() : null;
        // A method is searched by its first selector part without the trailing colon:
        // "initWithFrame:" becomes "initWithFrame". A method with no selectors keeps the symbol
        // name.
        if (selectorName != null) stringToSearch = selectorName.endsWith(":") ? selectorName.substring(0, selectorName.length() - 1) : selectorName;
      }
      // An empty name gives nothing to search for.
      if (stringToSearch == null || stringToSearch.isEmpty()) return true;
      return helper.processElementsWithWord(new TextOccurenceProcessor() {
          public boolean execute(PsiElement element, int offsetInElement) {
            final IElementType type = OCElementUtil.getElementType(element);
            PsiElement parent = element.getParent();
            IElementType parentType = OCElementUtil.getElementType(parent);
            // Text in a non-compiled block is reported for every kind of symbol.
            if (type == OCTokenTypes.CONDITIONALLY_NOT_COMPILED_COMMENT) {
              return consumer.process(element);
            }
            if (type == OCElementTypes.MACRO_ARGUMENT && searchInMacroCalls) {
              return consumer.process(element);
            }
            // Past this point only identifier tokens matter.
            if (type != OCTokenTypes.IDENTIFIER) return true;
            // When searching for a macro, an identifier in a macro reference reports the define
            // directive that encloses it, if any.
            if (searchForMacro && parentType == OCElementTypes.MACRO_REF) {
              OCDefineDirective define = PsiTreeUtil.getContextOfType(element, OCDefineDirective.class);
              if (define != null) consumer.process(define);
            }
            // An identifier directly inside a macro definition reports that directive. The cast
            // relies on such a parent being an OCDefineDirective.
            if (parentType != OCElementTypes.MACRO_DEFINITION) return true;
            // The macro's own name is its declaration, not a usage.
            if (element.equals(((OCDefineDirective)parent).getNameIdentifier())) return true;
            return consumer.process(parent);
          }
        }, queryParameters.getEffectiveSearchScope(), stringToSearch, UsageSearchContext.IN_CODE, true);
    }
    return true;
  }

  /**
   * With no project, dumb mode in any open project counts.
   */
  private static boolean isDumb(@Nullable Project project) {
    if (project != null) return DumbServiceImpl.getInstance(project).isDumb();
    for (Project proj : ProjectManager.getInstance().getOpenProjects()) {
      if (DumbServiceImpl.getInstance(proj).isDumb()) return true;
    }
    return false;
  }
}
