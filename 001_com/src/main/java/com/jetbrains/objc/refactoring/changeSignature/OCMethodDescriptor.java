package com.jetbrains.objc.refactoring.changeSignature;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCBlockExpression;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.impl.OCCallableUtil;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The signature of a callable before the change: its kind, name, return type and parameters, and
 * the element that defines it.
 */
public class OCMethodDescriptor {
  private final OCCallableKind myKind;
  private final String myName;
  private final String myReturnType;
  private final List<OCParameterInfo> myParameters;
  @Nullable private final PsiElement myMethod;

  /**
   * The list is kept as given, not copied, so the caller and the descriptor share it.
   */
  public OCMethodDescriptor(OCCallableKind kind, String name, String returnType, List<OCParameterInfo> parameters, @Nullable PsiElement method) {
    myKind = kind;
    myName = name;
    myReturnType = returnType;
    myParameters = parameters;
    myMethod = method;
  }

  /** The signature of a method or function as its symbol records it. */
  public static OCMethodDescriptor of(OCSymbol symbol) {
    // Each parameter's old index is the list's size before it is added: 0, 1, 2 and so on.
    List<OCParameterInfo> parameters = new ArrayList<OCParameterInfo>();
    if (symbol instanceof OCMethodSymbol) {
      for (OCMethodSymbol.SelectorPartSymbol part : ((OCMethodSymbol)symbol).getSelectors()) {
        // A part without a parameter gets an empty name, which isSelectorOnly reads. One with a
        // parameter gets a null type text, so its type's name stands for it.
        OCDeclaratorSymbol parameter = part.getParameter();
        // a selector without parameters is one part without a parameter
        if (parameter == null) parameters.add(new OCParameterInfo(parameters.size(), OCCallableUtil.selector(part), "", null, "", null));
        else parameters.add(new OCParameterInfo(parameters.size(), OCCallableUtil.selector(part), parameter.getName(), parameter.getType(), null, null));
      }
      // the return type as the method writes it, as "IBAction", not what a macro there stands for
      PsiElement method = symbol.locateDefinition();
      // When no OCMethod element can be read, the name of the symbol's return type is used
      // instead.
      OCTypeElement written = method instanceof OCMethod ? ((OCMethod)method).getTypeElement() : null;
      return new OCMethodDescriptor(OCCallableKind.METHOD, symbol.getName(),
                                    written != null ? written.getText() : ((OCMethodSymbol)symbol).getReturnType().getName(), parameters, method);
    }
    if (symbol instanceof OCFunctionSymbol) {
      for (OCDeclaratorSymbol parameter : ((OCFunctionSymbol)symbol).getParameterSymbols()) {
        // its default value, which a call that leaves it out passes
        PsiElement declarator = parameter.locateDefinition();
        // Only a declarator's initializer is read; the default value stays null when there is
        // none.
        OCExpression value = declarator instanceof OCDeclarator ? ((OCDeclarator)declarator).getInitializer() : null;
        parameters.add(new OCParameterInfo(parameters.size(), null, parameter.getName(), parameter.getType(), null, value != null ? value.getTextWithMacros() : null));
      }
      OCFunctionSymbol function = (OCFunctionSymbol)symbol;
      // Constructors and destructors get an empty return type, and isConstructor tells them apart
      // by that alone.
      return new OCMethodDescriptor(OCCallableKind.FUNCTION, symbol.getName(),
                                    function.isCppConstructor() || function.isCppDestructor() ? "" : function.getReturnType().getName(), parameters,
                                    symbol.locateDefinition());
    }
    // Any other kind of symbol is refused.
    throw new IllegalArgumentException("Not a method or function: " + symbol.getName());
  }

  /** The signature of a block literal, which has no name: its return type as it is written (none when it is not) and its parameters. */
  public static OCMethodDescriptor of(OCBlockExpression block) {
    List<OCParameterInfo> parameters = new ArrayList<OCParameterInfo>();
    // A block without a parameter list yields no parameters instead of failing on null.
    for (OCDeclarator parameter : block.getParameterList() != null ? block.getParameterList().getParameters() : new ArrayList<OCDeclarator>()) {
      parameters.add(new OCParameterInfo(parameters.size(), null, parameter.getName(), parameter.getType(), null, null));
    }
    OCTypeElement written = block.getReturnTypeElement();
    // A block has no name, so the name is empty; a block whose return type is not written gets an
    // empty one too.
    return new OCMethodDescriptor(OCCallableKind.BLOCK, "", written != null ? written.getText() : "", parameters, block);
  }

  public OCCallableKind getCallableKind() {
    return myKind;
  }

  public String getName() {
    return myName;
  }

  public String getReturnType() {
    return myReturnType;
  }

  public List<OCParameterInfo> getParameters() {
    return myParameters;
  }

  @Nullable
  public PsiElement getMethod() {
    return myMethod;
  }

  /** A C++ constructor or destructor, which has no return type: its name is its class's. */
  public boolean isConstructor() {
    // Any FUNCTION descriptor with an empty return type counts here, including one built directly
    // through the constructor.
    return myKind == OCCallableKind.FUNCTION && myReturnType.isEmpty();
  }
}
