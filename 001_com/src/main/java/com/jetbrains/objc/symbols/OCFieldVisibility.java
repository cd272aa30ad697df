package com.jetbrains.objc.symbols;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCFunctionDefinition;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access of an instance variable (@public, @protected, @private, @package) or a C++ member; NULL
 * marks a friend declaration, which has none.
 */
public enum OCFieldVisibility {
  /**
   * NULL is a constant of its own and differs from a Java null, which means no visibility was
   * recorded; both pass as visible everywhere.
   */
  PUBLIC, PROTECTED, PRIVATE, PACKAGE, NULL;

  /**
   * Instance variables are protected unless stated otherwise; struct members are public.
   */
  @Nullable
  public static OCFieldVisibility getDefaultScope(OCSymbolKind kind) {
    // Every other kind has no default and gets null.
    if (kind == OCSymbolKind.INSTANCE_VARIABLE) return PROTECTED;
    if (kind == OCSymbolKind.STRUCT_FIELD) return PUBLIC;
    return null;
  }

  @Nullable
  public static OCFieldVisibility getVisibilityFromElementType(IElementType type) {
    if (type == OCTokenTypes.PUBLIC_KEYWORD || type == OCTokenTypes.PUBLIC_CPP_KEYWORD) return PUBLIC;
    if (type == OCTokenTypes.PROTECTED_KEYWORD || type == OCTokenTypes.PROTECTED_CPP_KEYWORD) return PROTECTED;
    if (type == OCTokenTypes.PRIVATE_KEYWORD || type == OCTokenTypes.PRIVATE_CPP_KEYWORD) return PRIVATE;
    if (type == OCTokenTypes.PACKAGE_KEYWORD) return PACKAGE;
    return null;
  }

  /** The visibility the field's declaration gives it, or its kind's default. */
  @Nullable
  public static OCFieldVisibility getDeclaredVisibility(@NotNull OCSymbolWithParent symbol) {
    // Only these three symbol classes record a visibility; any other falls back to its kind's
    // default.
    OCFieldVisibility visibility = symbol instanceof OCDeclaratorSymbol ? ((OCDeclaratorSymbol)symbol).getVisibility()
                                 : symbol instanceof OCFunctionSymbol ? ((OCFunctionSymbol)symbol).getVisibility()
                                 : symbol instanceof OCInstanceVariableSymbol ? ((OCInstanceVariableSymbol)symbol).getVisibility() : null;
    return visibility != null ? visibility : getDefaultScope(symbol.getKind());
  }

  /**
   * The visibility the field needs to be used at the place: public outside its class and its
   * subclasses, protected in a subclass, private in the class itself (where any is enough); in C++
   * their member functions defined out of them count as in them.
   */
  public static OCFieldVisibility getFieldVisibility(@NotNull OCSymbolWithParent symbol, @NotNull PsiElement place, @Nullable OCType qualifierType) {
    OCSymbol parent = symbol.getParent();
    // A parent that is not an Objective-C class: any level suffices where the member is visible,
    // protected is enough inside a derived class, public elsewhere.
    if (!(parent instanceof OCClassSymbol)) {
      if (isFieldVisible(symbol, place, qualifierType)) return PRIVATE;
      // a C++ member in a member function of a class deriving from its class, defined in that class or out of it
      for (OCStructType aClass : OCResolveUtil.getCppClassesAround(place)) {
        if (parent instanceof OCStructSymbol && ((OCStructSymbol)parent).isAncestor(aClass.getSymbol())) return PROTECTED;
      }
      return PUBLIC;
    }
    // Looks through contexts too, so a place in injected or copied code finds its class.
    OCClassDeclaration containing = PsiTreeUtil.getContextOfType(place, OCClassDeclaration.class, false);
    OCClassSymbol placeClass = containing != null ? containing.getSymbol() : null;
    if (placeClass == null) return PUBLIC;
    // Compared by name, so any class declaration with the parent's name counts as the class
    // itself.
    if (placeClass.getName().equals(parent.getName())) return PRIVATE;
    return placeClass.isSubclass((OCClassSymbol)parent) ? PROTECTED : PUBLIC;
  }

  /**
   * Whether a member may be used at the context: a public member (or one without visibility)
   * everywhere, another only inside the class or struct that holds it (its member functions defined
   * out of it too) and in the functions it names its friends.
   */
  public static boolean isFieldVisible(OCSymbol symbol, PsiElement context, @Nullable OCType qualifierType) {
    OCFieldVisibility visibility = symbol instanceof OCDeclaratorSymbol ? ((OCDeclaratorSymbol)symbol).getVisibility()
                                   : symbol instanceof OCFunctionSymbol ? ((OCFunctionSymbol)symbol).getVisibility()
                                   : symbol instanceof OCInstanceVariableSymbol ? ((OCInstanceVariableSymbol)symbol).getVisibility() : null;
    // Public, friend (NULL) and unrecorded visibility are all visible everywhere.
    if (visibility == null || visibility == PUBLIC || visibility == NULL) return true;
    OCSymbol parent = symbol instanceof OCSymbolWithParent ? ((OCSymbolWithParent<?, ?>)symbol).getParent() : null;
    // Walks the contexts outward. Without a parent the loop never runs, so a non-public member
    // without a parent is never visible.
    for (PsiElement each = context; each != null && parent != null; each = each.getContext()) {
      String name = each instanceof OCClassDeclaration ? ((OCClassDeclaration)each).getName()
                    : each instanceof OCStructLike ? ((OCStructLike)each).getTypeName()
                    // a member function defined out of its class, "int A::f() {…}"
                    : each instanceof OCFunctionDefinition && ((OCFunctionDefinition)each).getNamespaceQualifier() != null
                      ? ((OCFunctionDefinition)each).getNamespaceQualifier().getName() : null;
      // Compares simple names only, so a nested class sharing the parent's name also matches.
      if (parent.getName().equals(name)) return true;
    }
    OCFunctionDefinition function = PsiTreeUtil.getContextOfType(context, OCFunctionDefinition.class, false);
    // Friendship is checked only inside a function definition and only for a struct parent.
    if (function == null || !(parent instanceof OCStructSymbol)) return false;
    CommonProcessors.FindFirstProcessor<OCSymbol> friend = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
      @Override
      protected boolean accept(OCSymbol member) {
        return member instanceof OCFunctionSymbol && ((OCFunctionSymbol)member).isFriendFunction();
      }
    };
    ((OCStructSymbol)parent).processMembers(function.getName(), friend);
    return friend.isFound();
  }
}
