/*
 * Feeds a go-to-by-name popup from the Objective-C/C++ symbol tables, letting callers pick which
 * symbols count through the condition given to the constructor. getNames merges every symbol name
 * and category name into one array. getItemsByName sends each symbol found under the chosen name,
 * by qualified name and then by category, through one processor. That processor drops repeats,
 * keeps symbols that pass the filter and fall in the requested scope, and records kept
 * implementations so that interfaces with the same presentable name can be skipped. The result is
 * sorted before it is returned.
 */
package com.jetbrains.objc.psi.index;

import com.intellij.navigation.GotoClassContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.objc.OCCommonProcessors;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;
import com.jetbrains.objc.symbols.OCUsingSymbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCGotoByNameContributor implements GotoClassContributor {
  private Condition<OCSymbol> myFilter;
  private boolean myProcessMembers;

  public OCGotoByNameContributor(Condition<OCSymbol> filter, boolean processMembers) {
    myFilter = filter;
    myProcessMembers = processMembers;
  }

  @NotNull
  public String[] getNames(final Project project, boolean includeNonProjectItems) {
    final Set<String> allSymbolNames = FileSymbolTable.getAllSymbolNames(project, false);
    final Set<String> allCategoryNames = FileSymbolTable.getAllCategoryNames(project);
    int i=0;
    // The size is the sum of both sets, so a name in both appears twice. For example, 3 symbol
    // names and 2 category names fill all 5 slots.
    final String[] result = new String[allSymbolNames.size() + allCategoryNames.size()];
    for (String name : ContainerUtil.concat(allSymbolNames, allCategoryNames)) {
      result[i++] = name;
    }
    return result;
  }

  @NotNull
  public NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
    final List<NavigationItem> items = new ArrayList<NavigationItem>();
    final Set<String> implementations = new HashSet<String>();
    // The same symbol can come from both lookups, and add returns false on a repeat.
    final Set<OCSymbol> listed = new HashSet<OCSymbol>();
    final GlobalSearchScope scope = getScope(project, includeNonProjectItems);
    final Processor<OCSymbol> processor = new Processor<OCSymbol>() {
      @Override
      public boolean process(final OCSymbol ocSymbol) {
        // an enum constant is both a top-level name and a member of its enum: it is listed once
        if (ocSymbol instanceof OCUsingSymbol || !listed.add(ocSymbol)) {
          return true;
        }
        // Type symbols that are only predefinitions are dropped.
        if (ocSymbol.getKind().isType() && ocSymbol.isPredefinition()) {
          return true;
        }
        // This only works if the matching implementation reached the processor earlier, which is
        // why the implementation condition comes first in the ordered processor below.
        if (ocSymbol instanceof OCInterfaceSymbol && implementations.contains(ocSymbol.getPresentableName())) {
          return true;
        }
        final VirtualFile file = ocSymbol.getContainingFile();
        // A symbol with no containing file cannot be checked against the scope, so it is left out.
        if (file != null && myFilter.value(ocSymbol)) {
          if (scope.contains(file)) {
            items.add(ocSymbol);
            if (ocSymbol instanceof OCImplementationSymbol) {
              implementations.add(ocSymbol.getPresentableName());
            }
          }
        }
        return true;
      }
    };
    final OCCommonProcessors.OrderedProcessor<OCSymbol> orderedProcessor = new OCCommonProcessors.OrderedProcessor<OCSymbol>(processor, new Condition[] {
      new Condition<OCSymbol>() {
        @Override
        public boolean value(OCSymbol symbol) {
          return symbol instanceof OCImplementationSymbol;
        }
      },
      Condition.TRUE
    });
    FileSymbolTable.processByQualifiedName(project, orderedProcessor, name);
    FileSymbolTable.processSymbolsByCategory(project, orderedProcessor, name);
    // Called only once, after both lookups have fed the ordered processor.
    orderedProcessor.finish();
    final NavigationItem[] result = items.toArray(new NavigationItem[items.size()]);
    // Arrays.sort needs every item to be Comparable; otherwise it throws ClassCastException.
    Arrays.sort(result);
    return result;
  }

  private static GlobalSearchScope getScope(Project project, boolean includeNonProjectItems) {
    return includeNonProjectItems ? ALL : GlobalSearchScope.projectScope(project);
  }

  @Nullable
  public String getQualifiedName(NavigationItem symbol) {
    if (symbol instanceof OCSymbolWithQualifiedName) {
      final OCSymbolWithQualifiedName s = (OCSymbolWithQualifiedName)symbol;
      // Only symbols without an explicit qualifier report a resolved canonical name; all others
      // give null.
      if (s.getQualifier() == null) {
        final OCQualifiedName result = s.getResolvedQualifiedName();
        if (result != null) {
          return result.getCanonicalName(true);
        }
      }
    }
    return null;
  }

  @Nullable
  public String getQualifiedNameSeparator() {
    return "::";
  }

  /**
   * Accepts any non-null file, treats every two files as equal in order, and covers both module
   * content and libraries.
   */
  private static final GlobalSearchScope ALL = new GlobalSearchScope() {
    @Override
    public boolean contains(VirtualFile file) {
      return file != null;
    }

    @Override
    public int compare(VirtualFile file1, VirtualFile file2) {
      return 0;
    }

    @Override
    public boolean isSearchInModuleContent(@NotNull Module m) {
      return true;
    }

    @Override
    public boolean isSearchInLibraries() {
      return true;
    }
  };
}
