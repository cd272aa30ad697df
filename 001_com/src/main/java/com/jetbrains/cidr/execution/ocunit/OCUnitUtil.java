/*
 * Helpers that recognise and look up Objective-C unit tests in the project's symbol tables. A
 * class counts as a test when its superclass chain reaches SenTestCase or GHTestCase. A method
 * counts as a test when it is an instance method named "test..." with one selector part.
 * findClassSymbol finds a top-level class by name, and collectMethods gathers the methods of that
 * class's main implementation, optionally filtered through isTestMethod.
 */
package com.jetbrains.cidr.execution.ocunit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCUnitUtil {

  public static final String SEN_TEST_CASE = "SenTestCase";
  public static final String SEN_INTERFACE_TEST_CASE = "SenInterfaceTestCase";
  public static final String GH_TEST_CASE = "GHTestCase";

  private OCUnitUtil() {
  }

  /**
   * For example, an instance method "testLogin" with one selector part passes. A class method
   * fails, as does a name like "checkLogin" or a method with two selector parts.
   */
  public static boolean isTestMethod(@Nullable OCMethodSymbol method) {
    if (method == null || method.isStatic()) {
      return false;
    }
    final String name = method.getName();
    return name.startsWith("test") && method.getSelectors().size() == 1;
  }

  /**
   * Walks from the main interface up through the resolved superclasses and returns true as soon as
   * a superclass is named SenTestCase or GHTestCase. Null and protocol symbols are never tests.
   */
  public static boolean isTestClass(@Nullable OCClassSymbol symbol) {
    if (symbol == null || symbol instanceof OCProtocolSymbol) {
      return false;
    }

    OCInterfaceSymbol aClass = symbol.getMainInterface();

    // Records each visited interface, so a cyclic superclass chain ends the loop instead of
    // repeating forever.
    Set<OCInterfaceSymbol> processed = new HashSet<OCInterfaceSymbol>();

    while (aClass != null && processed.add(aClass)) {
      final String className = aClass.getName();
      // Meeting SenInterfaceTestCase itself on the chain makes the class not a test, even if a
      // superclass above it would match.
      if (SEN_INTERFACE_TEST_CASE.equals(className)) {
        return false;
      }

      final OCReferenceType superType = aClass.getSuperType();
      final String superTypeName = superType.getName();
      if (SEN_TEST_CASE.equals(superTypeName) || GH_TEST_CASE.equals(superTypeName)) {
        return true;
      }
      // Superclass names are resolved in the context of the original symbol's file. A result that
      // is not an object type ends the walk with false.
      OCType type = superType.resolve(symbol.getContainingOCFile());
      if (type instanceof OCObjectType) {
        aClass = ((OCObjectType)type).getInterface();
      }
      else {
        aClass = null;
      }
    }

    return false;
  }

  @SuppressWarnings({"MethodMayBeStatic", "unchecked"})
  @Nullable
  public static OCClassSymbol findClassSymbol(@NotNull final Project project,
                                              @Nullable final String name) {
    if (name == null) return null;
    // The processor keeps the first class symbol with the given name and returns false to stop the
    // scan. Non-class symbols of that name are passed over, and null is returned when no class is
    // found.
    final Ref<OCClassSymbol> result = new Ref<OCClassSymbol>();
    FileSymbolTable.processTopLevelSymbols(project, new Processor<OCSymbol>() {
      @Override
      public boolean process(final OCSymbol ocSymbol) {
        if (ocSymbol instanceof OCClassSymbol) {
          result.set((OCClassSymbol)ocSymbol);
          return false;
        }
        return true;
      }
    }, name);
    return result.get();
  }

  @NotNull
  public static Collection<OCMethodSymbol> collectTestMethods(@Nullable final OCClassSymbol classSymbol,
                                                              @Nullable final String methodName) {

    return collectMethods(classSymbol, true, methodName);
  }

  @NotNull
  public static Collection<OCMethodSymbol> collectMethods(@Nullable final OCClassSymbol classSymbol,
                                                          final boolean onlyTests,
                                                          @Nullable final String methodName) {
    if (classSymbol == null) {
      return Collections.emptyList();
    }
    // Methods are searched on the main implementation when there is one, falling back to the given
    // symbol otherwise.
    OCClassSymbol targetSymbol = classSymbol.getMainImplementation();
    if (targetSymbol == null) {
      targetSymbol = classSymbol;
    }

    CommonProcessors.CollectProcessor<OCMethodSymbol> processor = new CommonProcessors.CollectProcessor<OCMethodSymbol>() {
      @Override
      protected boolean accept(OCMethodSymbol ocMethodSymbol) {
        // With onlyTests false, every method is accepted.
        return !onlyTests || OCUnitUtil.isTestMethod(ocMethodSymbol);
      }
    };
    // methodName narrows the search to methods of that name; a null name is passed on unchanged.
    targetSymbol.processAllMethods(methodName, processor, null, null);
    return processor.getResults();
  }
}
