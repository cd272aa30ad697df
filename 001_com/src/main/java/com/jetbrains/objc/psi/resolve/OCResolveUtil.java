package com.jetbrains.objc.psi.resolve;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.Processor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.FilteringProcessor;
import com.jetbrains.objc.OCCommonProcessors;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCCppNamespace;
import com.jetbrains.objc.psi.OCCppNamespaceQualifier;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCFunctionDefinition;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.symbols.FileSymbolTable;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCImplementationSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCInterfaceSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCNamespaceSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbolReference;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;
import com.jetbrains.objc.symbols.OCUsingSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static lookups of names around a place in Objective-C and C++ code; never instantiated.
 */
public class OCResolveUtil {
  private OCResolveUtil() {
  }

  /**
   * Visits the top-level symbols of the name that the context's file sees: its own and those of
   * the files it includes.
   */
  public static boolean processGlobalSymbols(@NotNull String name, @Nullable PsiElement context, @NotNull Processor<OCSymbol> processor) {
    PsiFile file = context != null ? context.getContainingFile() : null;
    // A null context or a file of another language visits nothing and returns true, as if nothing
    // stopped.
    return !(file instanceof OCFile) || processGlobalSymbols(name, null, (OCFile)file, -1, processor);
  }

  /**
   * The same, for a place of the file: the file's own symbols count only when declared before the
   * offset (all of them for -1). The parent, when given, limits the symbols to its members.
   */
  public static boolean processGlobalSymbols(@NotNull final String name,
                                             @Nullable final OCSymbolWithQualifiedName parent,
                                             @NotNull final OCFile file,
                                             final int offset,
                                             @NotNull final Processor<OCSymbol> processor) {
    return file.processSymbols(new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        // Only unqualified symbols: a member defined out of its class ("A::f") is skipped here.
        if (!OCSymbolWithQualifiedName.WITHOUT_QUALIFIER.value(symbol)) return true;
        if (parent != null && !(symbol instanceof OCSymbolWithQualifiedName && parent.equals(((OCSymbolWithQualifiedName)symbol).getParent()))) {
          return true;
        }
        // The offset limits only symbols of this very file; those of included files always pass,
        // and one at the offset itself counts.
        if (offset >= 0 && file.getVirtualFile() != null && file.getVirtualFile().equals(symbol.getContainingFile()) &&
            symbol.getOffset() > offset) {
          return true;
        }
        return processor.process(symbol);
      }
    }, name);
  }

  /**
   * A class's name stands for the class's interface, not for a category, an implementation or a
   * "@class" of it: the one the place's file sees, else the one the project defines nearest to it;
   * any other symbol, or a class whose interface is nowhere, stands for itself.
   */
  @Nullable
  public static OCSymbol toClassInterface(@Nullable OCSymbol symbol, @NotNull PsiElement place) {
    Condition<OCSymbol> classInterface = new Condition<OCSymbol>() {
      public boolean value(OCSymbol candidate) {
        return candidate instanceof OCInterfaceSymbol && !candidate.isPredefinition() && ((OCClassSymbol)candidate).getCategoryName() == null;
      }
    };
    // A null symbol and a protocol come back as they are.
    if (!(symbol instanceof OCClassSymbol) || symbol instanceof OCProtocolSymbol || classInterface.value(symbol)) return symbol;
    // The place must be in an OCFile; this cast has no fallback.
    OCFile file = (OCFile)place.getContainingFile();
    CommonProcessors.FindFirstProcessor<OCSymbol> visible = new CommonProcessors.FindFirstProcessor<OCSymbol>();
    processGlobalSymbols(symbol.getName(), null, file, -1, new FilteringProcessor<OCSymbol>(classInterface, visible));
    OCSymbol result = visible.isFound() ? visible.getFoundValue()
                                         : FileSymbolTable.findNearestTopLevelSymbol(file.getProject(), symbol.getName(), classInterface, file.getVirtualFile());
    return result != null ? result : symbol;
  }

  /**
   * C++: visits the members of the name (all with a null name) of the classes around the place,
   * with those of their base classes, the nearest class first; false when the processor stopped.
   */
  public static boolean processCppClassMembers(@Nullable String name, @NotNull PsiElement place, @NotNull Processor<? super OCSymbol> processor) {
    // One resolver serves every class of the walk, so what it remembers is reused between them.
    OCSymbolReference.Memoization resolver = new OCSymbolReference.Memoization(place.getContainingFile());
    for (OCStructType aClass : getCppClassesAround(place)) {
      if (!aClass.processMembers(name, processor, resolver)) return false;
    }
    return true;
  }

  /**
   * The C++ classes whose body holds the place, or whose member function's definition out of the
   * class ("int A::f() {…}") does, the nearest first.
   */
  @NotNull
  public static List<OCStructType> getCppClassesAround(@NotNull PsiElement place) {
    List<OCStructType> result = new ArrayList<OCStructType>();
    if (!(place.getContainingFile() instanceof OCFile) || !((OCFile)place.getContainingFile()).isCpp()) return result;
    // Starts at the parent and stops below the file, so the place itself adds nothing.
    for (PsiElement scope = place.getParent(); scope != null && !(scope instanceof PsiFile); scope = scope.getParent()) {
      if (scope instanceof OCStructLike && ((OCStructLike)scope).getSymbol() != null) {
        result.add(new OCStructType(((OCStructLike)scope).getSymbol()));
      }
      else if (scope instanceof OCFunctionDefinition && ((OCFunctionDefinition)scope).getDeclarator() != null &&
               ((OCFunctionDefinition)scope).getNamespaceQualifier() != null) {
        for (OCSymbol aClass : ((OCFunctionDefinition)scope).getNamespaceQualifier().resolveToSymbols(false)) {
          if (aClass instanceof OCStructSymbol) result.add(new OCStructType((OCStructSymbol)aClass));
        }
      }
    }
    return result;
  }

  /**
   * C++: the namespaces whose blocks ("namespace N { … }") hold the place, and those that the qualifier of a member
   * function defined out of its class names around the class, the nearest first, each with every block of its name
   * that the file sees (a namespace reopened in another block is one).
   */
  @NotNull
  public static List<OCNamespaceSymbol> getCppNamespacesAround(@NotNull PsiElement place) {
    List<OCNamespaceSymbol> result = new ArrayList<OCNamespaceSymbol>();
    if (!(place.getContainingFile() instanceof OCFile) || !((OCFile)place.getContainingFile()).isCpp()) return result;
    List<String> names = new ArrayList<String>();
    // Walking outward and inserting at the front leaves the names outermost first: inside
    // "namespace a { namespace b { … } }" they are [a, b].
    for (PsiElement scope = place.getParent(); scope != null && !(scope instanceof PsiFile); scope = scope.getParent()) {
      // an anonymous namespace's members are its parent's
      if (scope instanceof OCCppNamespace && ((PsiNamedElement)scope).getName() != null) names.add(0, ((PsiNamedElement)scope).getName());
      // a member function defined out of its class ("int geo::Shape::f() {…}"): the namespaces its qualifier names around the class
      else if (scope instanceof OCFunctionDefinition && ((OCFunctionDefinition)scope).getNamespaceQualifier() != null) {
        // Starts one step out from the function's qualifier, leaving out the class it names; each
        // further step is inserted at the front.
        for (OCCppNamespaceQualifier qualifier = ((OCFunctionDefinition)scope).getNamespaceQualifier().getNamespaceQualifier(); qualifier != null;
             qualifier = qualifier.getNamespaceQualifier()) {
          if (qualifier.getName() != null) names.add(0, qualifier.getName());
        }
      }
    }
    // Each name is looked up among the members of every namespace found for the one before it; the
    // first, with no outer, among the file's global symbols.
    List<OCNamespaceSymbol> outer = null;
    for (String name : names) {
      final List<OCNamespaceSymbol> found = new ArrayList<OCNamespaceSymbol>();
      Processor<OCSymbol> collector = new Processor<OCSymbol>() {
        public boolean process(OCSymbol symbol) {
          if (symbol instanceof OCNamespaceSymbol) found.add((OCNamespaceSymbol)symbol);
          return true;
        }
      };
      if (outer == null) processGlobalSymbols(name, null, (OCFile)place.getContainingFile(), -1, collector);
      else for (OCNamespaceSymbol each : outer) each.processMembers(name, collector);
      // Inserting at the front puts the innermost first: for [a, b] the result holds b's blocks,
      // then a's.
      result.addAll(0, found);
      // A name that finds nothing leaves outer empty, so no deeper name is found either; the outer
      // ones stay in the result.
      outer = found;
    }
    return result;
  }

  /**
   * C++: visits the members of the name of the namespaces around the place (getCppNamespacesAround),
   * those of its file declared before the offset (all of them for -1), not a class's member defined in a
   * block of them; false when the processor stopped.
   */
  public static boolean processCppNamespaceMembers(@NotNull String name, @NotNull final PsiElement place, final int offset,
                                                   @NotNull final Processor<? super OCSymbol> processor) {
    for (OCNamespaceSymbol namespace : getCppNamespacesAround(place)) {
      if (!namespace.processMembers(name, new Processor<OCSymbol>() {
        public boolean process(OCSymbol member) {
          // a member defined there with its class's name ("Rect::Rect") is the class's, not the namespace's
          return !isEarlierInCode(member, place.getContainingFile(), offset) || !OCSymbolWithQualifiedName.WITHOUT_QUALIFIER.value(member) ||
                 processor.process(member);
        }
      })) {
        return false;
      }
    }
    return true;
  }

  /**
   * C++: visits the members of the name that the namespaces of the using-directives ("using
   * namespace N;") the file sees before the offset bring in; false when the processor stopped.
   */
  public static boolean processUsingNamespaceMembers(@NotNull String name, @NotNull final OCFile file, final int offset,
                                                     @NotNull Processor<OCSymbol> processor) {
    final List<OCUsingSymbol> usings = new ArrayList<OCUsingSymbol>();
    // A null name visits all of the file's symbols; the directives are collected first and
    // resolved only after this walk ends.
    file.processSymbols(new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        if (symbol.getKind() == OCSymbolKind.NAMESPACE_USING_SYMBOL && isEarlierInCode(symbol, file, offset)) usings.add((OCUsingSymbol)symbol);
        return true;
      }
    }, null);
    for (OCUsingSymbol using : usings) {
      for (OCSymbol namespace : using.getSymbolReference().resolveToSymbols(file)) {
        if (namespace instanceof OCNamespaceSymbol && !((OCNamespaceSymbol)namespace).processMembers(name, processor)) return false;
      }
    }
    return true;
  }

  /**
   * The variables and parameters declared in the blocks and functions around the place before it,
   * the nearest first.
   */
  public static List<OCDeclarator> getLocals(PsiElement place) {
    List<OCDeclarator> result = new ArrayList<OCDeclarator>();
    int offset = place.getTextRange().getStartOffset();
    for (PsiElement scope = place.getParent(); scope != null && !(scope instanceof PsiFile); scope = scope.getParent()) {
      List<OCDeclarator> inScope = new ArrayList<OCDeclarator>();
      // The walk stops at the first child that does not end before the place, so a declaration
      // holding the place, as in "int x = x;", adds nothing.
      for (PsiElement child = scope.getFirstChild(); child != null && child.getTextRange().getEndOffset() <= offset; child = child.getNextSibling()) {
        // A child counts when it is a declaration, a declarator such as a parameter, or holds a
        // declaration directly.
        if (child instanceof OCDeclaration || child instanceof OCDeclarator || PsiTreeUtil.getChildOfType(child, OCDeclaration.class) != null) {
          for (OCDeclarator declarator : PsiTreeUtil.findChildrenOfType(child, OCDeclarator.class)) {
            if (declarator.getName() != null && !isInOtherFunction(declarator, place) && !isInNestedScope(declarator, child)) inScope.add(declarator);
          }
        }
      }
      // Within one scope later declarations come first and scopes go outward, so the list is
      // nearest first: "int a; int b;" gives [b, a].
      Collections.reverse(inScope);
      result.addAll(inScope);
    }
    return result;
  }

  /**
   * Whether the declarator is declared in a function definition that does not hold the place, as a
   * parameter or local of a function before it in a namespace block: the place does not see it.
   */
  private static boolean isInOtherFunction(@NotNull OCDeclarator declarator, @NotNull PsiElement place) {
    OCFunctionDefinition function = PsiTreeUtil.getParentOfType(declarator, OCFunctionDefinition.class);
    // Strict, so declarators of the function that holds the place stay visible.
    return function != null && !PsiTreeUtil.isAncestor(function, place, true);
  }

  /**
   * Whether the declarator, found under a child of a scope, belongs to a declaration nested deeper in
   * it (a block or body of the child) rather than to the child's own declaration.
   */
  private static boolean isInNestedScope(@NotNull OCDeclarator declarator, @NotNull PsiElement child) {
    if (child instanceof OCDeclarator) return false;
    OCDeclaration declaration = PsiTreeUtil.getParentOfType(declarator, OCDeclaration.class);
    // Kept when its declaration is the child or directly under it; a declarator with no
    // declaration above it counts as nested.
    return declaration != child && (declaration == null || declaration.getParent() != child);
  }

  /**
   * Visits the instance variables of the name (every one for null) of the class whose
   * implementation holds the method around the place, and of its superclasses, as "self->" finds them;
   * the declared ones first (see {@link #declaredIvarsFirst}).
   */
  public static boolean processInstanceVariables(@Nullable String name, @NotNull PsiElement place,
                                                 @NotNull Processor<? super OCInstanceVariableSymbol> processor) {
    // Outside a method, or in a method outside an implementation, there is no self: nothing is
    // visited and true comes back.
    OCImplementation implementation = PsiTreeUtil.getParentOfType(PsiTreeUtil.getParentOfType(place, OCMethod.class), OCImplementation.class);
    OCObjectType self = implementation == null ? null : implementation.getType();
    OCCommonProcessors.OrderedProcessor<OCInstanceVariableSymbol> declaredFirst = declaredIvarsFirst(processor);
    // finish hands on the held-back generated variables, and runs only when the member walk was
    // not stopped.
    return self == null || self.processMembers(name, OCInstanceVariableSymbol.class, declaredFirst, true, false) && declaredFirst.finish();
  }

  /**
   * Hands on, at its finish, the members it is given with the instance variables that a class
   * declares before those a property generates (implicitly, or in "@synthesize p = _p"): a property
   * uses the instance variable of that name that the class declares, so a generated one stands only
   * where none is declared.
   */
  public static <T extends OCMemberSymbol> OCCommonProcessors.OrderedProcessor<T> declaredIvarsFirst(@NotNull Processor<? super T> processor) {
    return new OCCommonProcessors.OrderedProcessor<T>(processor, new Condition<T>() {
      public boolean value(T member) {
        // The first group: every member but a property-generated instance variable.
        return !(member instanceof OCInstanceVariableSymbol) || ((OCInstanceVariableSymbol)member).getGeneratedFromProperty() == null;
      }
    }, Condition.TRUE);
  }

  /**
   * Whether a name is declared in the code around the place before it: a variable of an enclosing
   * block, a parameter of the enclosing function or method, an instance variable of the enclosing
   * implementation. Locals have no symbols in the tables, so they are found in the tree.
   */
  public static boolean isDeclaredLocally(@NotNull String name, @NotNull PsiElement place) {
    int offset = place.getTextRange().getStartOffset();
    for (PsiElement scope = place.getParent(); scope != null && !(scope instanceof PsiFile); scope = scope.getParent()) {
      // Unlike getLocals, a child that starts before the place is searched even when it holds it,
      // with all its declarators, those after the place included.
      for (PsiElement child = scope.getFirstChild(); child != null && child.getTextRange().getStartOffset() < offset; child = child.getNextSibling()) {
        if (child instanceof OCMethodSelectorPart) {
          // A selector part with a colon ends with the name of its parameter.
          PsiElement last = child.getLastChild();
          if (child.getNode().findChildByType(OCTokenTypes.COLON) != null && last != null && name.equals(last.getText())) return true;
        }
        else if (child instanceof OCDeclaration || child instanceof OCDeclarator || PsiTreeUtil.getChildOfType(child, OCDeclaration.class) != null) {
          for (OCDeclarator declarator : PsiTreeUtil.findChildrenOfType(child, OCDeclarator.class)) {
            // Parameters and locals of other functions in the same scope are not seen.
            if (declarator instanceof PsiNamedElement && name.equals(((PsiNamedElement)declarator).getName()) &&
                !isInOtherFunction(declarator, place)) {
              return true;
            }
          }
          // Covers a child that is itself a named declarator, as a parameter is.
          if (child instanceof PsiNamedElement && child instanceof OCDeclarator && name.equals(((PsiNamedElement)child).getName())) return true;
        }
      }
    }
    return false;
  }

  /**
   * Whether a name is an instance variable, property or method of the class whose declaration
   * encloses the place or of its superclasses, in their interfaces, implementations or categories.
   */
  public static boolean isMemberOfEnclosingClass(@NotNull final String name, @NotNull final PsiElement place) {
    OCClassDeclaration declaration = PsiTreeUtil.getParentOfType(place, OCClassDeclaration.class);
    if (declaration == null || declaration.getName() == null) return false;
    final CommonProcessors.FindFirstProcessor<OCMemberSymbol> members = new CommonProcessors.FindFirstProcessor<OCMemberSymbol>();
    // Grows while looping: superclasses found are searched in later rounds, the contains check
    // keeps a cycle of superclasses from looping forever, and the search ends at the first member
    // found.
    final List<String> classNames = new ArrayList<String>(Collections.singletonList(declaration.getName()));
    for (int i = 0; i < classNames.size() && !members.isFound(); i++) {
      processGlobalSymbols(classNames.get(i), place, new Processor<OCSymbol>() {
        public boolean process(OCSymbol symbol) {
          if (!(symbol instanceof OCClassSymbol)) return true;
          if (symbol instanceof OCInterfaceSymbol || symbol instanceof OCImplementationSymbol) {
            // A superclass named by either the interface or the implementation is queued; null or
            // empty means none.
            String superName = ((OCClassSymbol)symbol).getSuperType().getName(place.getContainingFile());
            if (superName != null && !superName.isEmpty() && !classNames.contains(superName)) classNames.add(superName);
          }
          return ((OCClassSymbol)symbol).processMembers(name, members);
        }
      });
    }
    return members.isFound();
  }

  /**
   * Whether the two symbols declare the same thing twice: the same kind of thing (a declaration
   * and a definition of one function or variable count as one kind; so do the tags and the
   * typedefs, which share a name space) in the same scope, the same class or namespace, or the same
   * block.
   */
  public static boolean isDuplicate(@NotNull OCSymbol symbol, @NotNull OCSymbol other) {
    if (!kindOfDeclared(symbol.getKind()).equals(kindOfDeclared(other.getKind()))) return false;
    // A class and its category, or two categories of different names, differ; two nulls compare
    // equal.
    if (symbol instanceof OCClassSymbol && other instanceof OCClassSymbol
        && !com.intellij.openapi.util.Comparing.equal(((OCClassSymbol)symbol).getCategoryName(), ((OCClassSymbol)other).getCategoryName())) {
      return false;
    }
    // A scoped symbol, such as a local, duplicates only one of the same scope and file, never one
    // without a scope.
    if (symbol.getScope() != null || other.getScope() != null) {
      return symbol.getScope() != null && symbol.getScope().equals(other.getScope())
             && com.intellij.openapi.util.Comparing.equal(symbol.getContainingFile(), other.getContainingFile());
    }
    Object parent = symbol instanceof OCSymbolWithQualifiedName ? ((OCSymbolWithQualifiedName)symbol).getParent() : null;
    Object otherParent = other instanceof OCSymbolWithQualifiedName ? ((OCSymbolWithQualifiedName)other).getParent() : null;
    // Without scopes only the parents decide and the file is not compared: two top-level functions
    // of one name in two files are duplicates.
    return com.intellij.openapi.util.Comparing.equal(parent, otherParent);
  }

  /** Whether the symbol is declared in the same file as the other, before it. */
  public static boolean isEarlierInCode(@NotNull OCSymbol symbol, @NotNull OCSymbol other) {
    // Symbols of different files, or without a file, are never earlier.
    return symbol.getContainingFile() != null && symbol.getContainingFile().equals(other.getContainingFile())
           && symbol.getComplexOffset() < other.getComplexOffset();
  }

  /** Whether the symbol is declared before the offset of the file (anywhere for -1), or in another file, one the file sees. */
  private static boolean isEarlierInCode(@NotNull OCSymbol symbol, @NotNull PsiFile file, int offset) {
    // True for -1, for a file with no virtual file, and for a symbol of another file; a symbol at
    // the offset itself counts as earlier.
    return offset < 0 || file.getVirtualFile() == null || !file.getVirtualFile().equals(symbol.getContainingFile()) || symbol.getOffset() <= offset;
  }

  /** Whether the symbol is declared before the reference: in another file (one its file sees through the includes), or before it in its file. */
  public static boolean isEarlierInCode(@NotNull OCSymbol symbol, @NotNull PsiElement reference) {
    PsiFile file = reference.getContainingFile();
    // A symbol without a file is never earlier; in the reference's file it must start before the
    // reference's text offset.
    return file != null && symbol.getContainingFile() != null && (!symbol.getContainingFile().equals(file.getVirtualFile())
           || symbol.getOffset() < reference.getTextOffset());
  }

  /** Whether the symbol is a member of the class whose definition holds the reference (members are seen throughout it). */
  public static boolean isInSameStructInCode(@NotNull OCSymbol symbol, @NotNull PsiElement reference) {
    OCSymbol parent = symbol instanceof OCSymbolWithQualifiedName ? ((OCSymbolWithQualifiedName)symbol).getParent() : null;
    // Null when the symbol has no parent or the parent's definition cannot be located.
    PsiElement definition = parent != null ? parent.locateDefinition() : null;
    return definition != null && PsiTreeUtil.isAncestor(definition, reference, true);
  }

  private static Object kindOfDeclared(@NotNull com.jetbrains.objc.symbols.OCSymbolKind kind) {
    // Struct-like kinds and typedefs become "type", a declaration and its predeclaration one name;
    // other kinds stand for themselves, and a string never equals a kind, so a group never matches
    // an ungrouped kind.
    if (kind.isStructLike() || kind == com.jetbrains.objc.symbols.OCSymbolKind.TYPEDEF) return "type";
    switch (kind) {
      case FUNCTION_DECLARATION:
      case FUNCTION_PREDECLARATION: return "function";
      case CPP_CONSTRUCTOR_DECLARATION:
      case CPP_CONSTRUCTOR_PREDECLARATION: return "constructor";
      case GLOBAL_VARIABLE:
      case GLOBAL_VARIABLE_PREDEFINITION: return "global variable";
      default: return kind;
    }
  }
}
