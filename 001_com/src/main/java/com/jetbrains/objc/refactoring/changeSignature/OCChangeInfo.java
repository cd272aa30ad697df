package com.jetbrains.objc.refactoring.changeSignature;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCClassDeclaration;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A requested change of a callable's signature: the old signature and the new name, return type,
 * parameters and kind; it writes the new header and the new calls, and collects the definitions
 * written while the usages are processed.
 */
public class OCChangeInfo {
  private final OCMethodDescriptor myOldDescriptor;
  private final OCCallableKind myNewKind;
  private final String myNewName;
  private final String myNewReturnType;
  private final OCParameterInfo[] myNewParameters;
  @Nullable private final OCClassDeclaration myNewContainerClass;
  /**
   * These are the definitions written while the usages are processed, kept in the order they were
   * added.
   */
  private final List<OCCallable> myNewMethods = new ArrayList<OCCallable>();
  private OCCallable myNewMethod;

  public OCChangeInfo(OCMethodDescriptor oldDescriptor, OCCallableKind newKind, @Nullable String newName, String newReturnType,
                      OCParameterInfo[] newParameters, @Nullable OCClassDeclaration newContainerClass) {
    myOldDescriptor = oldDescriptor;
    myNewKind = newKind;
    myNewReturnType = newReturnType;
    myNewParameters = newParameters;
    myNewContainerClass = newContainerClass;
    // A method with parameters is named by its selector parts.
    myNewName = newKind == OCCallableKind.METHOD && newParameters.length > 0 ? selectorOf(newParameters) : newName;
  }

  /** The selector of the parameters' parts, e.g. "initWithX:y:". */
  public static String selectorOf(OCParameterInfo[] parameters) {
    StringBuilder result = new StringBuilder();
    // A selector-only part adds no colon. Example: parts "initWithX" and "y", both with
    // parameters, give "initWithX:y:".
    for (OCParameterInfo each : parameters) result.append(each.getSelector()).append(each.isSelectorOnly() ? "" : ":");
    return result.toString();
  }

  public OCMethodDescriptor getOldMethodDescriptor() {
    return myOldDescriptor;
  }

  @Nullable
  public PsiElement getMethod() {
    // Until setNewMethod is called, this is the old descriptor's element.
    return myNewMethod != null ? myNewMethod : myOldDescriptor.getMethod();
  }

  public String getNewName() {
    return myNewName;
  }

  public String getNewReturnType() {
    return myNewReturnType;
  }

  public OCParameterInfo[] getNewParameters() {
    return myNewParameters;
  }

  @Nullable
  public OCClassDeclaration getNewContainerClass() {
    return myNewContainerClass;
  }

  public boolean willBeBlock() {
    return myNewKind == OCCallableKind.BLOCK;
  }

  public boolean willBeMethod() {
    return myNewKind == OCCallableKind.METHOD;
  }

  public boolean isNameChanged() {
    return !myNewName.equals(myOldDescriptor.getName());
  }

  public boolean isReturnTypeChanged() {
    return !sameType(myNewReturnType, myOldDescriptor.getReturnType());
  }

  /** A parameter was added or removed, the parameters were reordered, or the callable changes kind. */
  public boolean isParameterSetOrOrderChanged() {
    // A changed kind counts as a changed order, because the header and the calls are written
    // differently for each kind.
    if (myNewKind != myOldDescriptor.getCallableKind() || myNewParameters.length != myOldDescriptor.getParameters().size()) return true;
    for (int i = 0; i < myNewParameters.length; i++) {
      // A new parameter's old index is -1, so it never equals i. Example: old (a, b) and new (b,
      // a) give old indices 1, 0.
      if (myNewParameters[i].getOldIndex() != i) return true;
    }
    return false;
  }

  /** A kept parameter takes another type or name. */
  public boolean isParameterTypesChanged() {
    for (OCParameterInfo each : myNewParameters) {
      // A new parameter, whose old index is below zero, has no old type or name to compare
      // against.
      OCParameterInfo old = each.getOldIndex() >= 0 ? myOldDescriptor.getParameters().get(each.getOldIndex()) : null;
      if (old != null && (!sameType(each.getTypeText(), old.getTypeText()) || !each.getName().equals(old.getName()))) return true;
    }
    return false;
  }

  /** Spelling aside ("NSString *" or "NSString*"), type texts are compared. */
  static boolean sameType(String type, String other) {
    // Only spaces are dropped, so "NSString*" equals "NSString *", but tabs or a different word
    // order still differ.
    return type.replace(" ", "").equals(other.replace(" ", ""));
  }

  /** The new header, without the method's "-" or "+": "(ret)sel:(type)name ..." or "ret name(type name, ...)". */
  public String getNewSignatureText() {
    StringBuilder result = new StringBuilder();
    if (myNewKind == OCCallableKind.METHOD) {
      result.append('(').append(myNewReturnType).append(')');
      // A method without parameters is a unary selector, e.g. "(void)reset".
      if (myNewParameters.length == 0) return result.append(myNewName).toString();
      for (int i = 0; i < myNewParameters.length; i++) {
        OCParameterInfo each = myNewParameters[i];
        result.append(i == 0 ? "" : " ").append(each.getSelector());
        // A selector-only part writes just its part, with no colon, type or name.
        if (!each.isSelectorOnly()) result.append(":(").append(each.getTypeText()).append(')').append(each.getName());
      }
      return result.toString();
    }
    // Example: a function gives "int twice(int value)" and a block gives "int (^twice)(int
    // value)".
    result.append(myNewReturnType).append(myNewKind == OCCallableKind.BLOCK ? " (^" + myNewName + ")(" : " " + myNewName + "(");
    for (int i = 0; i < myNewParameters.length; i++) {
      result.append(i == 0 ? "" : ", ").append(myNewParameters[i].getDeclarationText());
    }
    return result.append(')').toString();
  }

  /** A call of the new signature made from the old call's receiver and arguments; a new parameter gets its default value. */
  public String getNewCallText(@Nullable String receiver, List<String> oldArguments) {
    List<String> arguments = new ArrayList<String>();
    for (OCParameterInfo each : myNewParameters) {
      int old = each.getOldIndex();
      // a kept parameter that the call leaves out: its old default value
      arguments.add(old >= 0 && old < oldArguments.size() ? oldArguments.get(old)
                    : old >= 0 ? myOldDescriptor.getParameters().get(old).getDefaultValue() : each.getDefaultValue(receiver));
    }
    // A function or block call is "receiver.name(args)" with a receiver, else "name(args)".
    if (myNewKind != OCCallableKind.METHOD) {
      return (receiver != null ? receiver + "." : "") + myNewName + "(" + String.join(", ", arguments) + ")";
    }
    // A message without a receiver is sent to self.
    StringBuilder result = new StringBuilder("[").append(receiver != null ? receiver : "self").append(' ');
    if (myNewParameters.length == 0) return result.append(myNewName).append(']').toString();
    for (int i = 0; i < myNewParameters.length; i++) {
      result.append(i == 0 ? "" : " ").append(myNewParameters[i].getSelector());
      // Arguments line up with myNewParameters by index. A selector-only part writes no argument.
      if (!myNewParameters[i].isSelectorOnly()) result.append(':').append(arguments.get(i));
    }
    return result.append(']').toString();
  }

  public void addNewMethod(OCCallable method) {
    myNewMethods.add(method);
  }

  public List<OCCallable> getNewMethods() {
    return myNewMethods;
  }

  public void setNewMethod(OCCallable method) {
    myNewMethod = method;
  }
}
