package com.jetbrains.objc.psi.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.lang.OCElementType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCLanguageKind;
import com.jetbrains.objc.symbols.OCBuilderDriver;
import com.jetbrains.objc.symbols.OCQualifiedName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the type of a declaration from its tokens as the symbol builder meets them: the
 * specifiers ("const unsigned long", a type name, a struct), then the declarator's pointers,
 * parentheses and array brackets. Pointers written inside parentheses, as in "(*fp)(int)", apply
 * to the function type that createFunction makes, not to its return type.
 */
public class OCTypeBuilder {
  /**
   * Marker objects, compared by identity in the modifier lists; BLOCK_POINTER comes from "^".
   */
  private static final Object POINTER = new Object();
  private static final Object BLOCK_POINTER = new Object();

  private final OCLanguageKind myLanguageKind;
  private final Project myProject;
  private OCBuilderDriver.DeclarationContext myContext;

  private OCType myBaseType;
  private String myName;
  private OCQualifiedName myQualifier;
  private List<OCTypeArgument> myArguments = new ArrayList<OCTypeArgument>();
  /** The protocols of "id<P, Q>", and whether the names read are in its angle brackets. */
  private final List<String> myProtocolNames = new ArrayList<String>();
  private boolean myInProtocols;
  private final List<String> mySpecifiers = new ArrayList<String>();
  private boolean myVoid;
  private boolean myReal;
  private boolean myAuto;

  private boolean myConst;
  private boolean myTypedef;
  private boolean myPassByReference;
  private boolean myNonArrayExpression;
  private ARCAttribute myARCAttribute;

  private int myParenthesesDepth;
  private boolean myInBrackets;
  /**
   * -1 stands for a length that is not an integer constant; it is reset at every "[".
   */
  private int myPendingLength = -1;
  /**
   * Modifiers outside and inside parentheses: POINTER, a const marker on the pointer before it
   * (Boolean.TRUE) or an array length (Integer).
   */
  private List<Object> myOuterModifiers = new ArrayList<Object>();
  private List<Object> myInnerModifiers = new ArrayList<Object>();
  private List<Integer> myArrayLengths = new ArrayList<Integer>();

  public OCTypeBuilder(@NotNull OCFile file, OCBuilderDriver.DeclarationContext context) {
    this(file.getKind(), file.getProject(), context);
  }

  public OCTypeBuilder(@NotNull OCLanguageKind languageKind, Project project, OCBuilderDriver.DeclarationContext context) {
    myLanguageKind = languageKind;
    myProject = project;
    myContext = context;
  }

  @NotNull
  public OCTypeBuilder copy() {
    // The lists are copied, so modifiers learned by the copy do not reach this builder or the
    // other way round.
    OCTypeBuilder copy = new OCTypeBuilder(myLanguageKind, myProject, myContext);
    copy.myBaseType = myBaseType;
    copy.myName = myName;
    copy.myQualifier = myQualifier;
    copy.myArguments = new ArrayList<OCTypeArgument>(myArguments);
    copy.mySpecifiers.addAll(mySpecifiers);
    copy.myProtocolNames.addAll(myProtocolNames);
    copy.myInProtocols = myInProtocols;
    copy.myVoid = myVoid;
    copy.myReal = myReal;
    copy.myAuto = myAuto;
    copy.myConst = myConst;
    copy.myTypedef = myTypedef;
    copy.myPassByReference = myPassByReference;
    copy.myNonArrayExpression = myNonArrayExpression;
    copy.myARCAttribute = myARCAttribute;
    copy.myParenthesesDepth = myParenthesesDepth;
    copy.myOuterModifiers = new ArrayList<Object>(myOuterModifiers);
    copy.myInnerModifiers = new ArrayList<Object>(myInnerModifiers);
    copy.myArrayLengths = new ArrayList<Integer>(myArrayLengths);
    return copy;
  }

  public void setLocalContext(OCBuilderDriver.DeclarationContext context) {
    myContext = context;
  }

  public void learn(IElementType type) {
    // Pointers and arrays written inside parentheses go to the inner list, which only
    // createFunction applies, with last.
    List<Object> modifiers = myParenthesesDepth > 0 ? myInnerModifiers : myOuterModifiers;
    if (type == OCTokenTypes.CONST_KEYWORD) {
      // A const right after a pointer makes that pointer const, as in "int * const p". A const
      // before any modifier makes the base type const. A const after an array length, or a second
      // const after a pointer, is not recorded.
      if (!modifiers.isEmpty() && (modifiers.get(modifiers.size() - 1) == POINTER || modifiers.get(modifiers.size() - 1) == BLOCK_POINTER)) {
        modifiers.add(Boolean.TRUE);
      }
      else if (modifiers.isEmpty()) {
        myConst = true;
      }
    }
    else if (type == OCTokenTypes.TYPEDEF_KEYWORD) {
      myTypedef = true;
    }
    else if (type == OCTokenTypes.VOID_KEYWORD) {
      myVoid = true;
    }
    else if (type == OCTokenTypes.FLOAT_KEYWORD || type == OCTokenTypes.DOUBLE_KEYWORD) {
      myReal = true;
      // Float and double are also kept as specifiers, so "long double" becomes an OCRealType named
      // "long double".
      mySpecifiers.add(((OCElementType)type).getName());
    }
    else if (type == OCTokenTypes.CHAR_KEYWORD || type == OCTokenTypes.INT_KEYWORD || type == OCTokenTypes.SHORT_KEYWORD ||
             type == OCTokenTypes.LONG_KEYWORD || type == OCTokenTypes.SIGNED_KEYWORD || type == OCTokenTypes.UNSIGNED_KEYWORD ||
             type == OCTokenTypes._BOOL_KEYWORD || type == OCTokenTypes.BOOL_CPP_KEYWORD || type == OCTokenTypes.WCHAR_T_CPP_KEYWORD ||
             type == OCTokenTypes.CHAR16_T_CPP_KEYWORD || type == OCTokenTypes.CHAR32_T_CPP_KEYWORD) {
      mySpecifiers.add(((OCElementType)type).getName());
    }
    else if (type == OCTokenTypes.ELLIPSIS) {
      myBaseType = OCEllipsisType.INSTANCE;
    }
    else if (type == OCTokenTypes.AUTO_KEYWORD) {
      // Auto is only a type in C++; in other languages it is a storage class and leaves myAuto
      // false.
      myAuto = myLanguageKind.isCpp();
    }
    else if (type == OCTokenTypes.MUL || type == OCTokenTypes.XOR) {
      modifiers.add(type == OCTokenTypes.XOR ? BLOCK_POINTER : POINTER);
    }
    else if (type == OCTokenTypes.AND || type == OCTokenTypes.ANDAND) {
      // Both "&" and "&&" make getResult return a C++ reference; the two are not told apart.
      myPassByReference = true;
    }
    else if (type == OCTokenTypes.LT || type == OCTokenTypes.GT) {
      // Only a "<" right after the name "id" opens a protocol list; any other "<" or ">" closes
      // it.
      myInProtocols = type == OCTokenTypes.LT && "id".equals(myName);
    }
    else if (type == OCTokenTypes.LPAR) {
      myParenthesesDepth++;
    }
    else if (type == OCTokenTypes.RPAR) {
      // An unmatched ")" leaves the depth at 0 instead of making it negative.
      if (myParenthesesDepth > 0) myParenthesesDepth--;
    }
    else if (type == OCTokenTypes.LBRACKET) {
      myInBrackets = true;
      myPendingLength = -1;
    }
    else if (type == OCTokenTypes.RBRACKET) {
      myInBrackets = false;
      // Each length goes to the current modifier list to build the type. It also goes to
      // myArrayLengths, which gathers the brackets both inside and outside parentheses for
      // getArrayLengths.
      modifiers.add(Integer.valueOf(myPendingLength));
      myArrayLengths.add(myPendingLength);
    }
    else if (ARCAttribute.fromElementType(type) != null) {
      // The attribute is applied only to the last pointer, in applyModifiers.
      myARCAttribute = ARCAttribute.fromElementType(type);
    }
    else if (OCElementTypes.EXPRESSIONS.contains(type) && !myInBrackets) {
      // Expressions inside brackets are array lengths. An expression anywhere else is only
      // recorded for wasNonArrayExpression.
      myNonArrayExpression = true;
    }
  }

  /**
   * A name in the type: a typedef, class or struct tag ("struct foo"), or, in C++ files, a keyword
   * the lexer left as an identifier.
   */
  public void learn(IElementType type, String text) {
    if (type != OCTokenTypes.IDENTIFIER) {
      learn(type);
      return;
    }
    // Maps the text to its keyword token, or to IDENTIFIER when it is no keyword.
    OCElementType keyword = OCTokenTypes.TokenHelper.getToken(text);
    if (keyword != OCTokenTypes.IDENTIFIER) {
      learn(keyword);
    }
    else if (myInProtocols) {
      myProtocolNames.add(text);
    }
    else if (myName == null && myBaseType == null) {
      myName = text;
    }
  }

  /**
   * The length of the array whose brackets are open; -1 when it is not an integer constant.
   */
  public void learn(int arrayLength) {
    myPendingLength = arrayLength;
  }

  public void learnBaseType(@NotNull OCType type) {
    myBaseType = type;
  }

  public void learnTypeArguments(@NotNull List<OCTypeArgument> arguments) {
    myArguments = arguments;
  }

  public void learnNamespaceQualifier(@Nullable OCQualifiedName qualifier) {
    // A null qualifier keeps the one learned before.
    if (qualifier != null) myQualifier = qualifier;
  }

  /**
   * Takes back a const written before a struct body, for the struct type to carry it.
   */
  public boolean eraseWasConst() {
    boolean wasConst = myConst;
    myConst = false;
    return wasConst;
  }

  public boolean isConst() {
    return myConst;
  }

  public boolean isTypedef() {
    return myTypedef;
  }

  public boolean isPassByReference() {
    return myPassByReference;
  }

  public boolean isInsideParentheses() {
    return myParenthesesDepth > 0;
  }

  public boolean wasNonArrayExpression() {
    return myNonArrayExpression;
  }

  /**
   * The lengths are returned in the order their brackets closed, with -1 for each non-constant
   * length.
   */
  public int[] getArrayLengths() {
    int[] result = new int[myArrayLengths.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = myArrayLengths.get(i);
    }
    return result;
  }

  /**
   * The specifiers' type with the pointers and arrays written outside parentheses; a reference to it after "&".
   */
  @NotNull
  public OCType getResult() {
    // The modifiers inside parentheses are left out here; createFunction applies them.
    OCType type = applyModifiers(getBaseType(), myOuterModifiers);
    return myPassByReference ? OCCppReferenceType.to(type) : type;
  }

  /**
   * A function returning the given type; with last, the pointers written inside parentheses are
   * applied to it. Null parameter types mean there was no parameter list: the type is returned as
   * it is. The lists are kept, so parameters added to them later belong to the function.
   */
  @NotNull
  public OCType createFunction(@NotNull OCType returnType, @Nullable List<OCType> parameterTypes, @Nullable List<String> parameterNames,
                               boolean last) {
    // With no parameter list, last is ignored and the inner modifiers are not applied.
    if (parameterTypes == null) return returnType;
    OCType function = new OCFunctionType(returnType, parameterTypes, parameterNames);
    return last ? applyModifiers(function, myInnerModifiers) : function;
  }

  @NotNull
  private OCType getBaseType() {
    OCType type;
    if (myBaseType != null) {
      type = myBaseType;
    }
    else if (myName != null) {
      // A qualified "id", as in "ns::id", is resolved like any other name.
      if ("id".equals(myName) && myQualifier == null) {
        // "id<P>" stands for a pointer to an object conforming to P once resolved
        type = myProtocolNames.isEmpty() ? OCIdType.pointerToID(myProject) : new OCReferenceType("id", new ArrayList<String>(myProtocolNames));
      }
      else {
        // The local context is passed on only when it is a PsiElement.
        Object localContext = myContext != null ? myContext.getLocalContext() : null;
        type = new OCReferenceType(new OCQualifiedName(myQualifier, myName), myArguments,
                                   myContext != null ? myContext.getParentSymbol() : null,
                                   localContext instanceof PsiElement ? (PsiElement)localContext : null);
      }
    }
    else if (myVoid) {
      type = OCVoidType.INSTANCE;
    }
    else if (myReal) {
      // The order of the checks decides the type. For example, "unsigned" alone becomes an
      // OCIntType named "unsigned", and "long double" becomes real rather than int.
      type = new OCRealType(joinSpecifiers());
    }
    else if (!mySpecifiers.isEmpty()) {
      type = new OCIntType(joinSpecifiers());
    }
    else if (myAuto) {
      type = new OCAutoType(myProject, null, -1);
    }
    else {
      type = OCUnknownType.INSTANCE;
    }
    // A type that is already const is not cloned a second time.
    return myConst && !type.isConst() ? type.cloneWithConstModifier() : type;
  }

  private String joinSpecifiers() {
    StringBuilder builder = new StringBuilder();
    for (String each : mySpecifiers) {
      if (builder.length() > 0) builder.append(' ');
      builder.append(each);
    }
    return builder.toString();
  }

  /**
   * Pointers apply in the order written; arrays after them, the last bracket innermost, so
   * "int *a[2][3]" is an array of 2 arrays of 3 pointers to int.
   */
  @NotNull
  private OCType applyModifiers(@NotNull OCType type, List<Object> modifiers) {
    List<Integer> arrays = new ArrayList<Integer>();
    for (int i = 0; i < modifiers.size(); i++) {
      Object modifier = modifiers.get(i);
      if (modifier == POINTER || modifier == BLOCK_POINTER) {
        // The const marker counts only when it directly follows this pointer.
        boolean isConst = i + 1 < modifiers.size() && modifiers.get(i + 1) == Boolean.TRUE;
        // Only the pointer written last gets the ARC attribute. In "int **p" the second "*" gets
        // it and the first does not.
        boolean lastPointer = true;
        for (int j = i + 1; j < modifiers.size(); j++) {
          if (modifiers.get(j) == POINTER || modifiers.get(j) == BLOCK_POINTER) lastPointer = false;
        }
        OCType pointer = modifier == BLOCK_POINTER ? OCBlockPointerType.to(type, lastPointer ? myARCAttribute : null)
                                                   : OCPointerType.to(type, lastPointer ? myARCAttribute : null);
        type = isConst ? pointer.cloneWithConstModifier() : pointer;
      }
      else if (modifier instanceof Integer) {
        arrays.add((Integer)modifier);
      }
    }
    // All arrays wrap the pointers, the last bracket innermost. For "int *a[2][3]" the modifiers
    // are [POINTER, 2, 3]: first int* is built, then an array of 3 of it, then an array of 2 of
    // that.
    for (int i = arrays.size() - 1; i >= 0; i--) {
      type = OCArrayType.to(type, arrays.get(i), null);
    }
    return type;
  }
}
