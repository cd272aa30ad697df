package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCSymbol;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.types.OCUnknownType;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of a declaration that names one variable, field, function or typedef with its
 * pointers, arrays and parameters.
 */
public interface OCDeclarator extends OCElement, OCSymbolDeclarator<OCSymbol>, PsiNameIdentifierOwner {
  /**
   * The expression after "=", as "1" in "int x = 1"; null without one.
   */
  @Nullable
  OCExpression getInitializer();

  @Nullable
  String getName();

  /** The declared type: the declaration's type with the declarator's pointers, arrays and parameters; unknown without a symbol. */
  @NotNull
  default OCType getType() {
    OCSymbol symbol = getSymbol();
    OCType type = symbol != null ? symbol.getType() : null;
    // A known type from the symbol wins; the tree is read only when there is no symbol or its type
    // is unknown.
    if (type != null && !type.isUnknown()) return type;
    OCDeclaration declaration = PsiTreeUtil.getParentOfType(this, OCDeclaration.class);
    OCTypeElement typeElement = declaration != null ? declaration.getTypeElement() : null;
    if (typeElement == null) return OCUnknownType.INSTANCE;
    // The type part with the pointers and array brackets (with their constant lengths) the declarator
    // writes around its name; the last bracket is the innermost array. Pointers in parentheses before
    // a parameter list, as in "(*f)(int)", point to the function it makes.
    type = typeElement.getType();
    PsiElement name = getNameIdentifier();
    List<Integer> lengths = new ArrayList<Integer>();
    // depth counts open parentheses. A '*' inside them is held back in innerPointers and applied
    // after the function or array types, so "int *a[3]" is an array of pointers while "int
    // (*p)[3]" is a pointer to an array.
    int depth = 0;
    int innerPointers = 0;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      com.intellij.psi.tree.IElementType childType = child.getNode().getElementType();
      if (child == name) continue;
      // Nothing after '=' belongs to the type: a '*' or bracket in the initializer would otherwise
      // change it.
      if (childType == OCTokenTypes.EQ) break;
      if (childType == OCTokenTypes.LPAR) depth++;
      else if (childType == OCTokenTypes.RPAR) depth--;
      else if (childType == OCTokenTypes.MUL && depth > 0) innerPointers++;
      else if (child instanceof OCParameterList) {
        // Each parameter's type comes from its own getType, so a function-pointer parameter is
        // built the same way.
        List<OCType> parameterTypes = new ArrayList<OCType>();
        List<String> parameterNames = new ArrayList<String>();
        for (OCDeclarator parameter : ((OCParameterList)child).getParameters()) {
          parameterTypes.add(parameter.getType());
          parameterNames.add(parameter.getName());
        }
        type = new com.jetbrains.objc.psi.types.OCFunctionType(type, parameterTypes, parameterNames);
        // The held-back pointers wrap the function type: "int (*f)(int)" gives a pointer to a
        // function taking int and returning int.
        for (; innerPointers > 0; innerPointers--) type = com.jetbrains.objc.psi.types.OCPointerType.to(type);
      }
      else if (childType == OCTokenTypes.MUL) type = com.jetbrains.objc.psi.types.OCPointerType.to(type);
      else if (childType == OCTokenTypes.AND || childType == OCTokenTypes.ANDAND) type = com.jetbrains.objc.psi.types.OCCppReferenceType.to(type);
      else if (childType == OCTokenTypes.LBRACKET) lengths.add(-1);
      else if (child instanceof OCExpression && !lengths.isEmpty()) {
        // A length that does not evaluate to a constant, as "n" of "a[n]", stays -1, like an empty
        // "[]". Only the most recently opened bracket is set.
        Integer length = com.jetbrains.objc.lang.OCExpressionEvaluator.evaluate((OCExpression)child);
        lengths.set(lengths.size() - 1, length != null ? length : -1);
      }
    }
    // Arrays are wrapped from the last bracket outward, so the first bracket is outermost. With
    // "int a[2][3]", lengths is [2, 3] and the result is an array of 2 arrays of 3 ints.
    for (int i = lengths.size() - 1; i >= 0; i--) type = new com.jetbrains.objc.psi.types.OCArrayType(type, lengths.get(i));
    // Pointers still held back wrap the arrays: "int (*p)[4]" gives a pointer to an array of 4
    // ints.
    for (; innerPointers > 0; innerPointers--) type = com.jetbrains.objc.psi.types.OCPointerType.to(type);
    return type;
  }

  /** The declared type with the names it uses looked up in the declarator's file. */
  @NotNull
  default OCType getResolvedType() {
    // Names are looked up in the declarator's own file, whatever the caller's file is.
    return getType().resolve(getContainingFile());
  }

  /** The length expressions of the array declarator's brackets, as "3" and "n" of "a[3][n]". */
  @NotNull
  default List<OCExpression> getArrayLengths() {
    List<OCExpression> result = new ArrayList<OCExpression>();
    // Only expressions between '[' and ']' are collected. An empty "[]" adds nothing, so the list
    // can be shorter than the number of brackets.
    boolean inBrackets = false;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == OCTokenTypes.LBRACKET) inBrackets = true;
      else if (child.getNode().getElementType() == OCTokenTypes.RBRACKET) inBrackets = false;
      else if (inBrackets && child instanceof OCExpression) result.add((OCExpression)child);
    }
    return result;
  }

  /** The arguments of a C++ object declared with a constructor call, as "(1, 2)" of "Point p(1, 2)". */
  @Nullable
  default OCArgumentList getArgumentList() {
    // The first argument list among the direct children; null when the object is declared without
    // a constructor call.
    return PsiTreeUtil.getChildOfType(this, OCArgumentList.class);
  }

  @Nullable
  PsiElement getNameIdentifier();

  /** Whether the declarator may declare a member of a class: it is in a class's body, or its name is qualified ("A::f"). */
  default boolean isPossibleStructMember() {
    // A qualified name counts even outside any class body, as in the out-of-class definition "void
    // A::f()".
    return getNamespaceQualifier() != null || PsiTreeUtil.getParentOfType(this, OCStructLike.class) != null;
  }

  /** The qualifier before the name, as "A::" of "A::f". */
  @Nullable
  default OCCppNamespaceQualifier getNamespaceQualifier() {
    return PsiTreeUtil.getChildOfType(this, OCCppNamespaceQualifier.class);
  }

  PsiElement setName(@NotNull String newName) throws IncorrectOperationException;

  /**
   * The declarator's symbol: the one its file's table holds, else one made for it, as for a local
   * variable or a parameter, which the tables do not keep.
   */
  @NotNull
  OCSymbol getLocalSymbol();
}
