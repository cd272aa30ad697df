package com.jetbrains.objc.search;

import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithParent;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCSearchUtil {
  private OCSearchUtil() {
  }

  /**
   * Visits the member and the members of the same name and kind in the classes above its class
   * (withSuperClasses) and below it (withSubClasses), categories included, each once.
   */
  public static <T extends OCMemberSymbol> boolean processMembersHierarchy(@NotNull final T member,
                                                                          @NotNull final Processor<T> processor,
                                                                          final boolean withSuperClasses,
                                                                          final boolean withSubClasses) {
    final OCClassSymbol parent = member.getParent();
    Project project = member.getProject();
    // The member itself comes first, even with no class or project; false from it ends the walk.
    if (!processor.process(member)) return false;
    if (parent == null || project == null) return true;
    // The kind looked for is the member's own runtime class.
    @SuppressWarnings("unchecked") final Class<T> memberClass = (Class<T>)member.getClass();
    final Set<T> processed = new HashSet<T>();
    // Seeded with the member, so that a class listing it again does not visit it a second time.
    processed.add(member);
    return FileSymbolTable.processTopLevelSymbols(project, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        // Symbols of the member's own class are passed over.
        if (!(symbol instanceof OCClassSymbol) || ((OCClassSymbol)symbol).isSameClass(parent)) return true;
        OCClassSymbol klass = (OCClassSymbol)symbol;
        // && binds tighter than ||: a subclass counts with withSubClasses, a superclass with
        // withSuperClasses.
        boolean related = withSubClasses && klass.isSubclass(parent) || withSuperClasses && parent.isSubclass(klass);
        if (!related) return true;
        return klass.processMembers(member.getName(), memberClass, new Processor<T>() {
          @Override
          public boolean process(T each) {
            // A member already seen through another class symbol is passed over, and the walk goes
            // on.
            return !processed.add(each) || processor.process(each);
          }
        });
      }
    }, null);
  }

  /**
   * The same for any held symbol: an Objective-C member with its hierarchy, a C++ member function
   * with the functions of its struct and the structs below it (withSubClasses), any other symbol alone;
   * withSelf tells whether the symbol itself is visited.
   */
  @SuppressWarnings("unchecked")
  public static <T extends OCSymbolWithParent> boolean processMembersHierarchy(@NotNull final T member,
                                                                              @NotNull final Processor<T> processor,
                                                                              final boolean withSuperClasses,
                                                                              final boolean withSubClasses,
                                                                              final boolean withSelf) {
    // This path looks only downward; withSuperClasses plays no part in it.
    if (member instanceof OCFunctionSymbol && withSubClasses && member.getContainingOCFile() != null) {
      // the functions of its own struct too: its definition out of the struct
      OCFunctionInheritorsSearch.SearchParameters parameters = OCFunctionInheritorsSearch.getParameters((OCFunctionSymbol)member, member.getContainingOCFile(), true);
      parameters.setIncludeSameSymbols(true);
      return (!withSelf || processor.process(member)) &&
             OCFunctionInheritorsSearch.search(parameters).forEach(new Processor<OCFunctionSymbol>() {
               @Override
               public boolean process(OCFunctionSymbol each) {
                 // The member met again in the search is not visited a second time, whatever
                 // withSelf says.
                 return each.equals(member) || processor.process((T)each);
               }
             });
    }
    if (!(member instanceof OCMemberSymbol)) return !withSelf || processor.process(member);
    return processMembersHierarchy((OCMemberSymbol)member, new Processor<OCMemberSymbol>() {
      @Override
      public boolean process(OCMemberSymbol each) {
        // Without withSelf, the member itself, which the overload above visits first, is passed
        // over by identity.
        return !withSelf && each == member || processor.process((T)each);
      }
    }, withSuperClasses, withSubClasses);
  }
}
