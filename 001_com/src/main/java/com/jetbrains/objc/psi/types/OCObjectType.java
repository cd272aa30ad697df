package com.jetbrains.objc.psi.types;

import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.types.visitors.OCTypeVisitor;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Objective-C object: an instance of the class an interface declares, optionally with the
 * protocols "Class<P1, P2>" adds. Pointers to it are the types of object variables.
 */
public class OCObjectType extends OCType {
  private static final long serialVersionUID = -1729384019283746501L;

  public OCInterfaceSymbol myInterface;
  public List<OCProtocolSymbol> myAllProtocols;
  /**
   * In this class only myAllProtocols takes part in equality and member lookup;
   * myAugmentedProtocols is only returned by its getter.
   */
  public List<OCProtocolSymbol> myAugmentedProtocols;

  public OCObjectType() {
  }

  public OCObjectType(@NotNull OCInterfaceSymbol interfaceSymbol, @NotNull List<OCProtocolSymbol> allProtocols,
                      @NotNull List<OCProtocolSymbol> augmentedProtocols) {
    myInterface = interfaceSymbol;
    myAllProtocols = allProtocols;
    myAugmentedProtocols = augmentedProtocols;
  }

  @NotNull
  public OCInterfaceSymbol getInterface() {
    return myInterface;
  }

  @NotNull
  public OCClassSymbol getClassSymbol() {
    return myInterface;
  }

  @NotNull
  public String getClassName() {
    return myInterface.getName();
  }

  @NotNull
  public List<OCProtocolSymbol> getAllProtocols() {
    return myAllProtocols;
  }

  @NotNull
  public List<OCProtocolSymbol> getAugmentedProtocols() {
    return myAugmentedProtocols;
  }

  @Override
  public <T> T accept(OCTypeVisitor<T> visitor) {
    return visitor.visitObjectType(this);
  }

  public <T extends OCMemberSymbol> boolean processMembers(@NotNull Class<? extends T> memberClass, @NotNull Processor<? super T> processor) {
    // No name filter, so every member is visited; superclasses and protocols are included.
    return processMembers(null, memberClass, processor, true, true);
  }

  /**
   * Visits the members of the class and its categories, then (when asked) those of its superclasses
   * and of its protocols, each class once. A null name visits every member.
   */
  public <T extends OCMemberSymbol> boolean processMembers(@Nullable String name,
                                                           @NotNull Class<? extends T> memberClass,
                                                           @NotNull Processor<? super T> processor,
                                                           boolean withSuperClasses,
                                                           boolean withProtocols) {
    // Holds class names, so a cyclic superclass chain (A under B, B under A) ends instead of
    // looping. Only classes are tracked, so a protocol adopted at several levels is visited again
    // at each one.
    Set<String> processed = new HashSet<String>();
    OCClassSymbol current = myInterface;
    while (current != null && processed.add(current.getName())) {
      // A false from the processor stops the whole walk at once and is passed up to the caller.
      if (!current.processMembersInAllCategories(name, memberClass, processor, false)) return false;
      if (withProtocols) {
        for (String protocolName : current.getProtocolNames()) {
          // Protocols are found by name; one that is not found is skipped.
          OCProtocolSymbol protocol = findClass(protocolName, OCProtocolSymbol.class);
          if (protocol != null && !protocol.processMembersInAllCategories(name, memberClass, processor, true)) return false;
        }
      }
      // Without superclasses only the class itself, its categories and its protocols are visited.
      if (!withSuperClasses) break;
      String superName = getSuperName(current);
      // An empty name means a root class. A superclass that cannot be found also ends the walk,
      // without failing it.
      current = superName.isEmpty() ? null : findClass(superName, OCInterfaceSymbol.class);
    }
    // The protocols of a "Class<P>" qualifier come only after the whole class chain.
    if (withProtocols) {
      for (OCProtocolSymbol protocol : myAllProtocols) {
        if (!protocol.processMembersInAllCategories(name, memberClass, processor, true)) return false;
      }
    }
    return true;
  }

  @Nullable
  public <T extends OCMemberSymbol> T findMember(@NotNull String name, @NotNull Class<T> memberClass) {
    // The array carries the match out of the anonymous class. The processor returns false on the
    // first match, so the first in walk order wins, a class's own member before a superclass's.
    // With no match the array slot stays null and the cast returns null.
    final Object[] result = new Object[1];
    processMembers(name, memberClass, new Processor<T>() {
      @Override
      public boolean process(T member) {
        result[0] = member;
        return false;
      }
    }, true, true);
    return memberClass.cast(result[0]);
  }

  @Nullable
  private <T extends OCClassSymbol> T findClass(@NotNull String name, @NotNull final Class<T> symbolClass) {
    Project project = myInterface.getProject();
    // Without a project nothing can be found, so the walk ends at this class.
    if (project == null) return null;
    OCSymbol symbol = FileSymbolTable.findNearestTopLevelSymbol(project, name, new com.intellij.openapi.util.Condition<OCSymbol>() {
      @Override
      public boolean value(OCSymbol symbol) {
        // Only full definitions count: a forward declaration or a category of the name is skipped.
        // The search starts nearest to the interface's own file.
        return symbolClass.isInstance(symbol) && !symbol.isPredefinition() && ((OCClassSymbol)symbol).getCategoryName() == null;
      }
    }, myInterface.getContainingFile());
    return symbolClass.cast(symbol);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    OCObjectType that = (OCObjectType)o;
    // Compares class names rather than symbols, so two symbols of one class give equal types. The
    // augmented protocols are ignored, and the hash uses the name only.
    return myConst == that.myConst && getClassName().equals(that.getClassName()) && myAllProtocols.equals(that.myAllProtocols);
  }

  @Override
  public int hashCode() {
    return getClassName().hashCode();
  }

  /**
   * Hands the members of the name (every member for null) of the class, its superclasses and
   * protocols to the processor until it returns false.
   */
  public <T extends OCMemberSymbol> boolean processMembers(@Nullable String name, @NotNull Class<? extends T> memberClass,
                                                           @NotNull Processor<? super T> processor) {
    return processMembers(name, memberClass, processor, true, true);
  }

  /** The type of the superclass; null for a root class or one whose superclass is not known. */
  @Nullable
  public OCObjectType getSuperType() {
    String superName = getSuperName(myInterface);
    OCInterfaceSymbol superInterface = superName.isEmpty() ? null : findClass(superName, OCInterfaceSymbol.class);
    // The supertype gets no protocols; the qualifier's protocols belong to this type alone.
    return superInterface == null ? null : new OCObjectType(superInterface, Collections.<OCProtocolSymbol>emptyList(),
                                                            Collections.<OCProtocolSymbol>emptyList());
  }

  /** The name of the class's superclass, a category's that of its class; "" for none. */
  @NotNull
  private static String getSuperName(@NotNull OCClassSymbol aClass) {
    // A category has no superclass of its own, so its main interface's is used. When that
    // interface is not found, the category's own entry is read.
    OCInterfaceSymbol main = aClass.getCategoryName() != null ? aClass.getMainInterface() : null;
    return (main != null ? main : aClass).getSuperType().getName(null);
  }

  /** Whether an object of the other type is one of this type: its class is this class or a subclass of it. */
  public boolean isCompatible(@NotNull OCObjectType other, @Nullable com.intellij.psi.PsiElement context) {
    return isAncestorOf(other);
  }

  /** Whether this class is the other one or one of its superclasses; id is the ancestor of every class. */
  public boolean isAncestorOf(@Nullable OCObjectType other) {
    if (other == null) return false;
    // An id type is the ancestor of every object type, even one whose class is not found.
    if (this instanceof OCIdType) return true;
    java.util.Set<String> visited = new java.util.HashSet<String>();
    // Walks up other's chain comparing class names, and visited stops it on a cycle. For example,
    // NSObject is an ancestor of NSMutableString when NSString and NSObject are both found on the
    // way up. A superclass that is not found ends the walk with false.
    for (OCObjectType type = other; type != null && visited.add(type.getClassName()); type = type.getSuperType()) {
      if (type.getClassName().equals(getClassName())) return true;
    }
    return false;
  }
}
