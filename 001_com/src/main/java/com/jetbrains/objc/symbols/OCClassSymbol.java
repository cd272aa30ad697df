/*
 * Represents an Objective-C class-like symbol with an optional category name, a map of members,
 * the names of adopted protocols and a supertype. The processMembers overloads filter the member
 * map by name and by member class. Lookups across categories go through processCategories, which
 * visits this symbol first and then other top-level symbols with the same name from the project's
 * FileSymbolTable. processAllMethods follows resolved protocols recursively, and isSubclass walks
 * superclasses and protocols with an explicit stack. A null member map marks a forward
 * declaration.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.objc.OCCommonProcessors;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.ui.OCIcons;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OCClassSymbol extends OCSymbol<OCClassDeclaration> {
  private static final long serialVersionUID = 7016173788130433790L;
  /**
   * Null for the main class. An empty string is an anonymous category, which getPresentableName
   * shows as "()".
   */
  @Nullable public String myCategoryName;
  /**
   * Keyed by member name, and one name may map to several members. Null means the symbol is only a
   * predefinition (see isPredefinition).
   */
  @Nullable public MostlySingularMultiMap<String, OCMemberSymbol> myMembers;
  @NotNull public List<String> myProtocolNames;
  @NotNull public OCReferenceType mySuperType;

  public OCClassSymbol(Project project,
                       @Nullable VirtualFile containingFile,
                       int offset,
                       String name,
                       @NotNull List<String> conditionalCompilationScopes,
                       String categoryName,
                       MostlySingularMultiMap<String, OCMemberSymbol> members,
                       List<String> protocolNames,
                       OCReferenceType superType) {
    super(project, containingFile, offset, name, conditionalCompilationScopes);
    myCategoryName = categoryName;
    myMembers = members;
    myProtocolNames = ContainerUtil.trimToSize(protocolNames);
    mySuperType = superType;
  }

  // for serialization only
  public OCClassSymbol() {
  }

  @Nullable
  public String getCategoryName() {
    return myCategoryName;
  }

  @NotNull
  public OCReferenceType getSuperType() {
    // The no-argument serialization constructor leaves this field null, so the assert catches a
    // symbol that was never filled in.
    assert mySuperType != null;
    return mySuperType;
  }

  @Override
  public void updateOffset(final int start,
                           final int end,
                           final int lengthShift) {
    super.updateOffset(start, end, lengthShift);
    // Each member keeps its own offset, so an edit shift must reach the members as well as the
    // symbol. Predefinitions have no members to shift.
    if (myMembers != null) {
      myMembers.processAllValues(new Processor<OCMemberSymbol>() {
        @Override
        public boolean process(final OCMemberSymbol member) {
          member.updateOffset(start, end, lengthShift);
          return true;
        }
      });
    }
  }

  @NotNull
  public List<String> getProtocolNames() {
    assert myProtocolNames != null;
    return myProtocolNames;
  }

  @Override
  public boolean isPredefinition() {
    return myMembers == null;
  }

  @Override
  public boolean isGlobal() {
    return true;
  }

  public boolean processMembers(@Nullable String memberName, Processor<OCMemberSymbol> processor) {
    // A predefinition has no members; returning true lets the caller's iteration go on.
    if (myMembers == null) return true;
    if (memberName == null) {
      return myMembers.processAllValues(processor);
    }
    else {
      return myMembers.processForKey(memberName, processor);
    }
  }

  public <T extends OCMemberSymbol> boolean processMembers(final Class<T> memberClass, final Processor<? super T> processor) {
    return processMembers(null, memberClass, processor);
  }

  @SuppressWarnings("unchecked")
  public <T extends OCMemberSymbol> boolean processMembers(@Nullable final String memberName,
                                                           @NotNull final Class<? extends T> memberClass,
                                                           final Processor<? super T> processor) {
    if (myMembers == null) return true;
    Processor<OCMemberSymbol> myProcessor = new Processor<OCMemberSymbol>() {
      @SuppressWarnings("unchecked")
      @Override
      public boolean process(OCMemberSymbol member) {
        // Members of another class are skipped with true, so only the processor's own false can
        // stop the walk. For example, passing OCMethodSymbol.class visits only method members.
        if (memberClass.isAssignableFrom(member.getClass())) {
          return processor.process((T)member);
        }
        return true;
      }
    };
    if (memberName == null) {
      return myMembers.processAllValues(myProcessor);
    }
    else {
      return myMembers.processForKey(memberName, myProcessor);
    }
  }

  public <T extends OCMemberSymbol> boolean processMembersInAllCategories(@Nullable final String memberName,
                                                                          final Class<? extends T> memberClass,
                                                                          final Processor<? super T> processor) {
    return processMembersInAllCategories(memberName, memberClass, processor, true);
  }

  public <T extends OCMemberSymbol> boolean processMembersInAllCategories(@Nullable final String memberName,
                                                                          final Class<? extends T> memberClass,
                                                                          final Processor<? super T> processor,
                                                                          boolean fromSameParentClass) {
    // A null category name makes the category filter match every category, including the main
    // class.
    return processMembers(null, memberName, memberClass, processor, fromSameParentClass);
  }

  public <T extends OCMemberSymbol> boolean processMembers(@Nullable final String categoryName,
                                                           @Nullable final String memberName,
                                                           @NotNull final Class<? extends T> memberClass,
                                                           @NotNull final Processor<? super T> processor,
                                                           boolean fromSameParentClass) {
    return processCategories(new Processor<OCClassSymbol>() {
      @Override
      public boolean process(OCClassSymbol clazz) {
        // The main class has a null myCategoryName, so a non-null categoryName never selects it.
        if (categoryName == null || categoryName.equals(clazz.myCategoryName)) {
          return clazz.processMembers(memberName, memberClass, processor);
        }
        return true;
      }
    }, fromSameParentClass);
  }

  public boolean processAllMethods(@Nullable String methodName,
                                   @NotNull Processor<OCMethodSymbol> processor,
                                   @Nullable Set<String> baseProtocols,
                                   @Nullable final PsiElement context) {
    // Guards against protocol cycles. A protocol whose name is already in the set passed down this
    // call chain is skipped. The set is created only once the first protocol is reached.
    if (baseProtocols != null && baseProtocols.contains(getName())) {
      return true;
    }
    if (this instanceof OCProtocolSymbol) {
      if (baseProtocols == null) baseProtocols = new HashSet<String>();
      baseProtocols.add(getName());
    }

    // Own members are visited before those of adopted protocols; a false from the processor stops
    // everything.
    if (!processMembers(methodName, OCMethodSymbol.class, processor)) return false;

    for (String protocolName : myProtocolNames) {
      // Takes the first protocol symbol with this name that is not a forward declaration.
      final CommonProcessors.FindFirstProcessor<OCSymbol> resolver = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
        @Override
        public boolean process(OCSymbol symbol) {
          if (symbol instanceof OCProtocolSymbol && !symbol.isPredefinition()) {
            return super.process(symbol);
          }
          return true;
        }
      };
      OCResolveUtil.processGlobalSymbols(protocolName, context, resolver);
      // A protocol name that does not resolve is skipped without error.
      if (resolver.isFound()) {
        if (!((OCProtocolSymbol)resolver.getFoundValue()).processAllMethods(methodName, processor, baseProtocols, context)) return false;
      }
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  public boolean processCategories(final Processor<? super OCClassSymbol> processor, final boolean fromSameParentClass) {
    // This symbol is visited before any other declaration with the same name.
    if (!processor.process(this)) return false;
    return FileSymbolTable.processTopLevelSymbols(myProject, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        // With fromSameParentClass, only symbols of the same concrete class count; for example, an
        // interface's categories are matched only against other interface symbols. Forward
        // declarations and this symbol itself are excluded.
        if (symbol instanceof OCClassSymbol &&
            (!fromSameParentClass || symbol.getClass().equals(OCClassSymbol.this.getClass())) &&
            !symbol.isPredefinition() &&
            !symbol.equals(OCClassSymbol.this)) {
          return processor.process((OCClassSymbol)symbol);
        }
        return true;
      }
    }, myName);
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean processSameSymbols(final Processor<OCSymbol> processor) {
    // Visits every top-level class symbol with this name, including this one, and drops non-class
    // symbols.
    return FileSymbolTable.processTopLevelSymbols(myProject, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        if (!(symbol instanceof OCClassSymbol)) return true;
        return processor.process(symbol);
      }
    }, myName);
  }

  @Nullable
  @Override
  public OCClassSymbol getDefinitionSymbol() {
    return (OCClassSymbol)super.getDefinitionSymbol();
  }

  @Nullable
  public OCInterfaceSymbol getInterface() {
    // Returns null here; only an override can supply an interface.
    return null;
  }

  @Nullable
  public OCClassSymbol getInterfaceOrProtocol() {
    return getInterface();
  }

  @Nullable
  public OCImplementationSymbol getImplementation() {
    return null;
  }

  @Nullable
  public OCInterfaceSymbol getMainInterface() {
    OCInterfaceSymbol interfaceSymbol = getInterface();
    if (interfaceSymbol == null) return null;
    // A symbol without a category already is the main interface.
    if (myCategoryName == null) return interfaceSymbol;
    final CommonProcessors.FindFirstProcessor<OCClassSymbol> finder = new CommonProcessors.FindFirstProcessor<OCClassSymbol>() {
      @Override
      protected boolean accept(OCClassSymbol interfaceSymbol) {
        return interfaceSymbol.getCategoryName() == null;
      }
    };
    // Searches same-class symbols with this name for the one without a category. The result is
    // null if none is declared.
    interfaceSymbol.processCategories(finder, true);
    return (OCInterfaceSymbol) finder.getFoundValue();
  }

  @Nullable
  public OCImplementationSymbol getMainImplementation() {
    OCImplementationSymbol implementationSymbol = getImplementation();
    if (implementationSymbol == null) return null;
    // Same rule as getMainInterface, applied to implementations.
    if (myCategoryName == null) return implementationSymbol;
    final CommonProcessors.FindFirstProcessor<OCClassSymbol> finder = new CommonProcessors.FindFirstProcessor<OCClassSymbol>() {
      @Override
      protected boolean accept(OCClassSymbol implementationSymbol) {
        return implementationSymbol.getCategoryName() == null;
      }
    };
    implementationSymbol.processCategories(finder, true);
    return (OCImplementationSymbol) finder.getFoundValue();
  }

  @NotNull
  @Override
  public String getPresentableName() {
    String plainName = super.getPresentableName();
    if (myCategoryName == null) {
      return plainName;
    }
    else {
      StringBuilder nameBuilder = new StringBuilder(plainName.length() + myCategoryName.length() + 3);
      // For name "NSString" and category "Extras" this gives "NSString + Extras"; an empty
      // category gives "NSString + ()". The extra 3 in the capacity is for " + ".
      nameBuilder.append(plainName).append(" + ").append(myCategoryName.isEmpty() ? "()" : myCategoryName);
      return nameBuilder.toString();
    }
  }

  @Override
  public Icon getIcon() {
    return myCategoryName == null ? super.getIcon() : OCIcons.CATEGORY;
  }

  @NotNull
  @Override
  public OCType getType() {
    OCReferenceType type = new OCReferenceType(getName(), Collections.<String>emptyList());
    return type;
  }

  public boolean isSameClass(OCClassSymbol symbol) {
    // Symbols with the same name count as the same class when both or neither are protocols, so an
    // interface and an implementation of one class match.
    return equals(symbol)
           || (Comparing.equal(myName, symbol.myName) && (this instanceof OCProtocolSymbol == symbol instanceof OCProtocolSymbol));
  }

  public boolean isSubclass(OCClassSymbol ancestor) {
    final String ancestorName = ancestor.getName();
    // "id" is treated as an ancestor of everything.
    if (ancestorName.equals("id")) return true;
    // depth-first walk over superclasses and adopted protocols
    class DFS {
      /**
       * Keyed by presentable name, so a class and each of its categories are pushed separately,
       * while a repeated declaration is not pushed again.
       */
      Set<String> processedNames = new HashSet<String>();
      Stack<OCClassSymbol> stack = new Stack<OCClassSymbol>();
      /**
       * Set by the last traverse call when it found at least one non-forward symbol. The caller
       * uses it to fall back to implementations when no interface exists.
       */
      boolean wasProcessed;

      <T extends OCClassSymbol> boolean traverse(final String name, final Class<T> clazz) {
        // Returns true only on a direct name match. Otherwise it pushes the matching declarations
        // for later popping and always returns false.
        if (name.equals(ancestorName)) return true;
        wasProcessed = false;
        Project project = getProject();
        if (project == null) return false;
        FileSymbolTable.processTopLevelSymbols(
          project, new OCCommonProcessors.TypeFilteredProcessor<T>(new Processor<T>() {
          @Override
          public boolean process(T t) {
            if (!t.isPredefinition()) {
              wasProcessed = true;
              if (!processedNames.contains(t.getPresentableName())) {
                processedNames.add(t.getPresentableName());
                stack.push(t);
              }
            }
            return true;
          }
        }, clazz), name);
        return false;
      }
    }
    DFS dfs = new DFS();
    // Protocols are looked up only among protocols. Classes are looked up among interfaces first,
    // and among implementations only when no interface was found.
    if (this instanceof OCProtocolSymbol) {
      if (dfs.traverse(getName(), OCProtocolSymbol.class)) return true;
    }
    else {
      if (dfs.traverse(getName(), OCInterfaceSymbol.class)) return true;
      if (!dfs.wasProcessed && dfs.traverse(getName(), OCImplementationSymbol.class)) return true;
    }

    // Example: A extends B, B extends NSObject, ancestor NSObject. A is pushed, popping A
    // traverses "B", popping B traverses "NSObject", and that name matches.
    while (!dfs.stack.isEmpty()) {
      OCClassSymbol curClass = dfs.stack.pop();
      if (ancestorName.equals(curClass.getName())) return true;
      if (curClass instanceof OCInterfaceSymbol || curClass instanceof OCImplementationSymbol) {
        // The supertype name is resolved against this symbol's containing file, not the popped
        // class's file.
        if (dfs.traverse(curClass.getSuperType().getName(getContainingOCFile()), OCInterfaceSymbol.class)) return true;
        if (!dfs.wasProcessed && dfs.traverse(curClass.getSuperType().getName(getContainingOCFile()), OCImplementationSymbol.class)) return true;
      }
      // Adopted protocols are searched as well, so a protocol ancestor is found through any class
      // in the chain.
      for (String protocolName : curClass.myProtocolNames) {
        if (dfs.traverse(protocolName, OCProtocolSymbol.class)) return true;
      }
    }
    return false;
  }
}
