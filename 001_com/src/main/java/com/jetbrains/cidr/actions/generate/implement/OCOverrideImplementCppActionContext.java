package com.jetbrains.cidr.actions.generate.implement;

import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.actions.generate.OCClassActionContext;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What Override/Implement Functions works on in C++: the classes (the one at the caret, or those a
 * file defines), and for each offered function the class it is written into (its new parent).
 * Overriding offers the functions of the base classes that the class does not declare again, to
 * be declared in the class; implementing offers the functions the class declares and nothing
 * defines yet (no new parent: only their definitions are written), and the pure virtual functions
 * of its base classes that nothing overrides (declared in the class, and defined).
 */
public class OCOverrideImplementCppActionContext extends OCClassActionContext<OCFunctionSymbol> {
  private final List<OCStructSymbol> myClasses;
  private final boolean myImplement;
  /**
   * Keyed by the symbol objects themselves, as getMemberCandidates returns them, not by equals().
   */
  private final Map<OCFunctionSymbol, OCStructSymbol> myNewParents = new IdentityHashMap<OCFunctionSymbol, OCStructSymbol>();

  public OCOverrideImplementCppActionContext(@NotNull List<OCStructSymbol> classes, @NotNull PsiElement context, boolean implement) {
    // There is no single class symbol; the classes are held in myClasses.
    super(null, context);
    myClasses = classes;
    myImplement = implement;
  }

  public List<OCStructSymbol> getClasses() {
    return myClasses;
  }

  @Override
  public boolean isValid() {
    return !myClasses.isEmpty();
  }

  /** The class the function is declared in by the action; null when only its definition is written. */
  @Nullable
  public OCStructSymbol getNewParent(OCFunctionSymbol function) {
    return myNewParents.get(function);
  }

  /**
   * A null parent records "definition only". getNewParent also gives null for a function never
   * recorded, so the two cases cannot be told apart.
   */
  public void setNewParent(OCFunctionSymbol function, @Nullable OCStructSymbol parent) {
    myNewParents.put(function, parent);
  }

  @NotNull
  @Override
  public Collection<OCFunctionSymbol> getMemberCandidates() {
    // Each call rebuilds the list and records the new parents afresh. A function reached from
    // several classes is listed once, parented to the first class that reached it.
    List<OCFunctionSymbol> result = new ArrayList<OCFunctionSymbol>();
    for (OCStructSymbol each : myClasses) {
      if (myImplement) {
        for (OCFunctionSymbol function : functionsOf(each)) {
          // Pure virtual functions get no definition here, and friend functions are skipped. Only
          // declarations with no definition anywhere are offered.
          if (function.isPredefinition() && !function.isPureVirtual() && !function.isFriendFunction() && !isDefined(function)) {
            result.add(function);
            setNewParent(function, null);
          }
        }
      }
      // The functions of the bases, nearest first: one lower in the hierarchy hides those it overrides.
      List<OCFunctionSymbol> declared = new ArrayList<OCFunctionSymbol>(functionsOf(each));
      for (OCStructSymbol base : baseClasses(each, getContext().getContainingFile())) {
        for (OCFunctionSymbol function : functionsOf(base)) {
          // Constructors, destructors, static and friend functions are never offered from a base.
          if (function.isCppConstructor() || function.isCppDestructor() || function.isStatic() || function.isFriendFunction()) continue;
          if (findSame(declared, function) != null) continue;
          declared.add(function);
          // Overriding offers every remaining base function; implementing offers only the pure
          // virtual ones.
          if ((!myImplement || function.isPureVirtual()) && !result.contains(function)) {
            result.add(function);
            setNewParent(function, each);
          }
        }
      }
    }
    return result;
  }

  /**
   * The classes the class derives from, nearby or far, each once, nearest first: each base named
   * where its class is declared (else where the action started).
   */
  private static Collection<OCStructSymbol> baseClasses(OCStructSymbol aClass, PsiFile context) {
    // LinkedHashSet keeps breadth-first order and drops a base reached twice, as in a diamond.
    Set<OCStructSymbol> result = new LinkedHashSet<OCStructSymbol>();
    List<OCStructSymbol> queue = new ArrayList<OCStructSymbol>();
    queue.add(aClass);
    // The queue grows while it is walked, so the index loop visits level by level. A base already
    // in result is not queued again, which ends cycles.
    for (int i = 0; i < queue.size(); i++) {
      for (OCType base : queue.get(i).getBaseCppClasses()) {
        PsiFile file = queue.get(i).getContainingOCFile();
        // The base's name is resolved in the file of the class that names it, falling back to the
        // action's file.
        OCType resolved = base.resolve(file != null ? file : context);
        OCStructSymbol symbol = resolved instanceof OCStructType ? ((OCStructType)resolved).getSymbol() : null;
        // The class itself is never its own base, even when a cycle leads back to it.
        if (symbol != null && !symbol.equals(aClass) && result.add(symbol)) queue.add(symbol);
      }
    }
    return result;
  }

  private static List<OCFunctionSymbol> functionsOf(OCStructSymbol aClass) {
    final List<OCFunctionSymbol> result = new ArrayList<OCFunctionSymbol>();
    aClass.processMembers(null, new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        if (symbol instanceof OCFunctionSymbol) result.add((OCFunctionSymbol)symbol);
        // Returning true keeps the walk going over every member.
        return true;
      }
    });
    return result;
  }

  /** The function of the list with the name, the parameter types and the constness of the other one (a typedef as the type it names). */
  @Nullable
  private static OCFunctionSymbol findSame(List<OCFunctionSymbol> functions, OCFunctionSymbol other) {
    for (OCFunctionSymbol each : functions) {
      // Each type is resolved in its own file before the parameters are compared.
      if (each.getName().equals(other.getName()) &&
          each.getType().hasSameParameters(other.getType(), each.getContainingOCFile(), other.getContainingOCFile())) return each;
    }
    return null;
  }

  /**
   * Whether a definition of the declared member function is written anywhere: in its class, or
   * outside it with the class's name ("void A::f() {...}").
   */
  private static boolean isDefined(final OCFunctionSymbol declaration) {
    final OCSymbolWithQualifiedName parent = declaration.getParent();
    // The processor returns false on the first matching definition, which stops the walk; the
    // negation turns that into true.
    return !FileSymbolTable.processTopLevelAndMemberSymbols(declaration.getProject(), new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        if (!(symbol instanceof OCFunctionSymbol)) return true;
        OCFunctionSymbol function = (OCFunctionSymbol)symbol;
        OCQualifiedName qualifier = function.getQualifiedName().getQualifier();
        // A free function matches only a top-level, unqualified function. A member function
        // matches one in the same class or one qualified with a name equal to the class's name,
        // compared by name alone.
        boolean sameParent = parent == null ? qualifier == null && function.getParent() == null
                                            : parent.equals(function.getParent()) ||
                                              qualifier != null && Comparing.equal(parent.getName(), qualifier.getName());
        // a constructor returns its class, which sameParent compares: only its parameters count
        OCFunctionType type = declaration.isCppConstructor() ? new OCFunctionType(declaration.getReturnType(), function.getType().getArgumentTypes())
                                                             : function.getType();
        return !(function.isDefinition() && sameParent && type.equalsAfterResolving(declaration.getType(), declaration.getContainingOCFile()));
      }
    }, declaration.getName());
  }
}
