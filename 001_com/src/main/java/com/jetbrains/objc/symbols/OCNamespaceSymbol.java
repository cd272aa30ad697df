/*
 * Holds a C++ namespace's contents in two collections that may start null: a name-keyed multimap
 * of members and a list of "using namespace" directives. getBuilder fills them while the namespace
 * is built, and processMembers looks members up by name or walks them all. updateOffset shifts the
 * namespace, every member and every using by the same edit, so their stored offsets stay in step
 * with the text.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.intellij.util.containers.MostlySingularMultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C++ namespace with the symbols declared in it; its "using namespace" directives are kept apart
 * from the members.
 */
public class OCNamespaceSymbol extends OCSymbolWithQualifiedName {
  private static final long serialVersionUID = -8264013987465210394L;

  /**
   * Null until the constructor gets a map or getBuilder creates one; a single name can hold
   * several symbols.
   */
  @Nullable public MostlySingularMultiMap<String, OCSymbol> myMembers;
  /**
   * Null while no directive has been added; getBuilder creates the list on the first
   * NAMESPACE_USING_SYMBOL it receives.
   */
  @Nullable public Collection<OCUsingSymbol> myNamespaceUsings;

  public OCNamespaceSymbol() {
  }

  public OCNamespaceSymbol(Project project,
                           VirtualFile file,
                           int offset,
                           @Nullable OCSymbolWithQualifiedName parent,
                           @NotNull OCQualifiedName qualifiedName,
                           @NotNull List<String> attributes,
                           @Nullable MostlySingularMultiMap<String, OCSymbol> members,
                           @Nullable Collection<OCUsingSymbol> namespaceUsings) {
    super(project, file, offset, parent, qualifiedName, attributes);
    myMembers = members;
    myNamespaceUsings = namespaceUsings;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.NAMESPACE;
  }

  @Nullable
  public MostlySingularMultiMap<String, OCSymbol> getMembers() {
    return myMembers;
  }

  @Nullable
  public Collection<OCUsingSymbol> getNamespaceUsings() {
    return myNamespaceUsings;
  }

  /**
   * Collects the namespace's contents as they are built: using directives into the usings, all
   * else into the members.
   */
  @NotNull
  public Processor<OCSymbol> getBuilder() {
    // Creating the map before the processor exists lets it add members without a null check; a map
    // from the constructor or an earlier call is kept and added to.
    if (myMembers == null) {
      myMembers = new MostlySingularMultiMap<String, OCSymbol>();
    }
    return new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        // Only an OCUsingSymbol of kind NAMESPACE_USING_SYMBOL goes to the usings; a using symbol
        // of any other kind falls through and becomes an ordinary member under its name.
        if (symbol instanceof OCUsingSymbol && symbol.getKind() == OCSymbolKind.NAMESPACE_USING_SYMBOL) {
          if (myNamespaceUsings == null) {
            myNamespaceUsings = new ArrayList<OCUsingSymbol>();
          }
          myNamespaceUsings.add((OCUsingSymbol)symbol);
        }
        else {
          myMembers.add(symbol.getName(), symbol);
        }
        // Returning true keeps the caller feeding symbols; this builder never stops a build early.
        return true;
      }
    };
  }

  /**
   * A null name visits every member.
   */
  public boolean processMembers(@Nullable String name, @NotNull Processor<? super OCSymbol> processor) {
    // With no members there is nothing to visit, and true reports that no processor stopped the
    // walk.
    if (myMembers == null) return true;
    // The result is false only when the processor returned false for some symbol and so ended the
    // walk.
    return name == null ? myMembers.processAllValues(processor) : myMembers.processForKey(name, processor);
  }

  @Override
  public void updateOffset(final int start, final int end, final int lengthShift) {
    super.updateOffset(start, end, lengthShift);
    // Members are shifted first, then the usings; the usings are not in the member map, so they
    // need their own loop below.
    processMembers(null, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        symbol.updateOffset(start, end, lengthShift);
        return true;
      }
    });
    if (myNamespaceUsings != null) {
      for (OCUsingSymbol using : myNamespaceUsings) {
        using.updateOffset(start, end, lengthShift);
      }
    }
  }
}
