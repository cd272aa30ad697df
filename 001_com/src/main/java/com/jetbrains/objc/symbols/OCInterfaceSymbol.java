/*
 * Represents an Objective-C interface or category and finds the implementation that goes with it.
 * getImplementation first seeks an implementation with the same category name and, for a category,
 * falls back to one with no category. Each search accepts only non-predefinition implementation
 * symbols with matching category and the same in-project status as this interface. It tries global
 * symbols reachable from the containing file first, then the nearest top-level symbol in the file
 * symbol table.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.CommonProcessors;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.OCReferenceType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCInterfaceSymbol extends OCClassSymbol {
  private static final long serialVersionUID = -8805900959728167107L;

  public OCInterfaceSymbol() {}

  public OCInterfaceSymbol(Project project,
                           @Nullable VirtualFile file,
                           int startOffset,
                           String shortName,
                           @NotNull List<String> attributeList,
                           String categoryName,
                           MostlySingularMultiMap<String, OCMemberSymbol> members,
                           List<String> implementedProtocols,
                           OCReferenceType superClass) {
    super(project, file, startOffset, shortName, attributeList, categoryName, members, implementedProtocols, superClass);
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.INTERFACE;
  }

  @Override
  public OCInterfaceSymbol getInterface() {
    // An interface is its own interface.
    return this;
  }

  @Override
  public OCSymbol getAssociatedSymbol() {
    // Null when no implementation is found.
    return getImplementation();
  }

  // Returns the implementation of this interface, or null if there is none
  @Override
  @Nullable
  public OCImplementationSymbol getImplementation() {
    OCImplementationSymbol implementation = getImplementation(getCategoryName());
    // Example: a category Extras of Foo with no implementation of Foo(Extras) falls back to the
    // plain implementation of Foo.
    if (implementation == null && getCategoryName() != null) {
      implementation = getImplementation(null);
    }
    return implementation;
  }

  @Nullable
  public OCImplementationSymbol getImplementation(@Nullable final String category) {
    // Computed once so each candidate's in-project status is compared against this interface's.
    final boolean isInProject = OCCodeInsightUtil.isInProject(this);
    
    Condition<OCSymbol> condition = new Condition<OCSymbol>() {
      public boolean value(OCSymbol symbol) {
        return symbol instanceof OCImplementationSymbol &&
               isInProject == OCCodeInsightUtil.isInProject(symbol) &&
               !symbol.isPredefinition() &&
               Comparing.equal(category, ((OCImplementationSymbol)symbol).getCategoryName());
      }
    };

    // Stops at the first symbol that passes the condition.
    CommonProcessors.FindFirstProcessor<OCSymbol> processor = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol symbol) {
        return condition.value(symbol);
      }
    };

    // Without a containing OCFile the global search is skipped and only the file symbol table is
    // tried.
    OCFile containingFile = getContainingOCFile();
    if (containingFile != null) {
      OCResolveUtil.processGlobalSymbols(myName, containingFile, processor);
    }

    // no implementation found in processor - proceed with file symbol table
    if (!processor.isFound()) {
      // The cast holds because the condition admits only implementation symbols; a null lookup
      // result returns null.
      return (OCImplementationSymbol)FileSymbolTable.findNearestTopLevelSymbol(myProject, myName, condition, myFile);
    }
    
    return (OCImplementationSymbol)processor.getFoundValue();
  }
}
