/*
 * Represents a definition-side class symbol whose kind is IMPLEMENTATION, which always reports
 * itself as a definition and as its own implementation. Its associated symbol is the matching
 * interface. That interface is found by running a global symbol lookup for the same name, as seen
 * from this symbol's file and offset, and keeping the first non-predefinition interface whose
 * category name matches. A category implementation falls back to the plain interface when no
 * interface for its category is found.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.CommonProcessors;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.OCReferenceType;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCImplementationSymbol extends OCClassSymbol {

  private static final long serialVersionUID = 1115854506021700710L;

  public OCImplementationSymbol() {
  }

  public OCImplementationSymbol(Project project,
                                VirtualFile file,
                                int offset,
                                String name,
                                @NotNull List<String> attributes,
                                String categoryName,
                                MostlySingularMultiMap<String, OCMemberSymbol> members,
                                OCReferenceType superClassReference) {
    super(project, file, offset, name, attributes, categoryName, members, Collections.<String>emptyList(), superClassReference);
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.IMPLEMENTATION;
  }

  @Override
  public boolean isDefinition() {
    return true;
  }


  @Override
  @Nullable
  public OCInterfaceSymbol getInterface() {
    // Looks for the interface with this category first. For example, with category "Extra" and no
    // interface for "Extra", the second line retries with a null category to get the class's
    // uncategorized interface.
    OCInterfaceSymbol result = getInterface(false, getCategoryName());
    if (result == null && getCategoryName() != null) result = getInterface(false, null);
    
    return result;
  }

  @Nullable
  public OCInterfaceSymbol getInterface(final boolean ignoringImports, @Nullable final String categoryName) {
    final Condition<OCSymbol> condition = new Condition<OCSymbol>() {
      public boolean value(OCSymbol ocSymbol) {
        // Comparing.equal treats two nulls as equal, so uncategorized interfaces match a null
        // category. Forward declarations are rejected through isPredefinition.
        return ocSymbol instanceof OCInterfaceSymbol && !ocSymbol.isPredefinition() &&
                Comparing.equal(categoryName, ((OCInterfaceSymbol)ocSymbol).getCategoryName()); 
      }
    };
    final CommonProcessors.FindFirstProcessor<OCSymbol> processor = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol ocSymbol) {
        return condition.value(ocSymbol);
      }
    };
    OCFile file = getContainingOCFile();
    // Without a containing file, neither the scoped lookup nor the ignoringImports fallback runs.
    if (file == null) return null;
    // Only symbols visible at this symbol's offset are offered, and the processor keeps the first
    // one accepted by the condition.
    OCResolveUtil.processGlobalSymbols(myName, null, file, getOffset(), processor);
    if (!processor.isFound() && ignoringImports) {
      //noinspection ConstantConditions
      return  (OCInterfaceSymbol)FileSymbolTable.findNearestTopLevelSymbol(myProject, myName, condition, myFile);
    }
    //noinspection ConstantConditions
    return (OCInterfaceSymbol)processor.getFoundValue();
  }

  @Override
  public OCSymbol getAssociatedSymbol() {
    // For an implementation, the associated symbol is its interface, so this can be null.
    return getInterface();
  }

  @Override
  public OCImplementationSymbol getImplementation() {
    return this;
  }
}
