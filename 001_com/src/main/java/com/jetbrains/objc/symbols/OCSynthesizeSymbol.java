package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.CommonProcessors;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of @synthesize or @dynamic; the ivar name is set only when it differs from the
 * property's, as in "@synthesize a = _a".
 */
public class OCSynthesizeSymbol extends OCMemberSymbol {
  private static final long serialVersionUID = 7720948573095627342L;

  public boolean mySynthesize;
  @Nullable public String myIvarName;

  public OCSynthesizeSymbol() {
  }

  public OCSynthesizeSymbol(Project project, VirtualFile file, int offset, String propertyName, @NotNull List<String> attributes,
                            OCClassSymbol parent, boolean isSynthesize, @Nullable String ivarName) {
    super(project, file, offset, propertyName, attributes, parent);
    mySynthesize = isSynthesize;
    myIvarName = ivarName;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.SYNTHESIZE_PROPERTY;
  }

  /**
   * False for @dynamic.
   */
  public boolean isSynthesize() {
    return mySynthesize;
  }

  @NotNull
  public String getIvarName() {
    // Without "= ivar" the ivar has the property's name: "@synthesize a" uses "a".
    return myIvarName != null ? myIvarName : getName();
  }

  /**
   * The instance variable the property is synthesized with, as the class or its interface declares
   * it.
   */
  @Nullable
  public OCInstanceVariableSymbol getIvarSymbol() {
    CommonProcessors.FindFirstProcessor<OCInstanceVariableSymbol> finder = new CommonProcessors.FindFirstProcessor<OCInstanceVariableSymbol>();
    OCClassSymbol parent = getParent();
    // Expects a parent class. Its own members are searched before the interface.
    parent.processMembers(getIvarName(), OCInstanceVariableSymbol.class, finder);
    OCInterfaceSymbol interfaceSymbol = parent.getInterface();
    // The interface and its categories are searched only when the class itself has no such ivar.
    if (!finder.isFound() && interfaceSymbol != null) {
      interfaceSymbol.processMembersInAllCategories(getIvarName(), OCInstanceVariableSymbol.class, finder);
    }
    return finder.getFoundValue();
  }

  /**
   * The property this entry synthesizes, as the class's interface or its categories declare it.
   */
  @Nullable
  public OCPropertySymbol getAssociatedProperty() {
    CommonProcessors.FindFirstProcessor<OCPropertySymbol> finder = new CommonProcessors.FindFirstProcessor<OCPropertySymbol>();
    OCInterfaceSymbol interfaceSymbol = getParent().getInterface();
    if (interfaceSymbol != null) {
      // Only the interface side is searched. A class without an interface gives null.
      interfaceSymbol.processMembersInAllCategories(getName(), OCPropertySymbol.class, finder);
    }
    return finder.getFoundValue();
  }
}
