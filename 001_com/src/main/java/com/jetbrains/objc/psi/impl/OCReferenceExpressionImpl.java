package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.util.Processor;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCCppNamespaceQualifier;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name used as an expression.
 */
public class OCReferenceExpressionImpl extends OCExpressionBase implements OCReferenceExpression {
  public OCReferenceExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitReferenceExpression(this);
  }

  @Nullable
  public OCReferenceElement getReferenceElement() {
    return findChildByClass(OCReferenceElement.class);
  }

  /**
   * In a method of an implementation, the instance variable of the name of its class or
   * superclasses; else the first symbol of the name that the file sees, declared before the
   * reference in the file itself, or in the files it includes (of a class, its interface); else a
   * function the file defines after it.
   */
  @Nullable
  public OCSymbol resolveToSymbol() {
    OCReferenceElement element = getReferenceElement();
    // A name without a reference element resolves to nothing. The OCFile check is what makes the
    // casts to OCFile further down hold.
    if (element == null || !(getContainingFile() instanceof OCFile)) return null;
    final Ref<OCSymbol> result = Ref.create(null);
    // Keeps the first symbol offered and stops the search by returning false. Every lookup below
    // shares it, so each later one runs only while the result is still empty.
    Processor<OCSymbol> first = new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        result.set(symbol);
        return false;
      }
    };
    // A qualified name is a member of the namespace or class that its qualifier stands for.
    OCCppNamespaceQualifier qualifier = PsiTreeUtil.getChildOfType(element, OCCppNamespaceQualifier.class);
    // A qualified name never falls back to the unqualified lookups: a member the qualifier doesn't
    // have gives null.
    if (qualifier != null) return qualifier.findMember(element.getCanonicalText());
    // In a method of an implementation, an instance variable of its class or of a superclass.
    OCResolveUtil.processInstanceVariables(element.getCanonicalText(), this, first);
    // An instance variable is returned as found and skips the class-interface mapping below.
    if (!result.isNull()) return result.get();
    // In C++ a member of the classes around (a member function's, defined in its class or out of it) comes first.
    OCResolveUtil.processCppClassMembers(element.getCanonicalText(), this, first);
    // then a member of the namespaces whose blocks hold it
    if (result.isNull()) OCResolveUtil.processCppNamespaceMembers(element.getCanonicalText(), this, getTextOffset(), first);
    // The text offset limits the search to symbols declared before the reference.
    if (result.isNull()) OCResolveUtil.processGlobalSymbols(element.getCanonicalText(), null, (OCFile)getContainingFile(), getTextOffset(), first);
    // Covers only what the class-member, namespace and global lookups found; results of the
    // using-namespace and later-function lookups below are not mapped.
    result.set(OCResolveUtil.toClassInterface(result.get(), this));
    // then a member of a namespace that "using namespace" brings in
    if (result.isNull() && getContainingOCFile().isCpp()) {
      // Reached only in C++ files, and only after every earlier lookup failed.
      OCResolveUtil.processUsingNamespaceMembers(element.getCanonicalText(), (OCFile)getContainingFile(), getTextOffset(), first);
    }
    // A function the file defines later is still the one called (C declares it implicitly).
    if (result.isNull()) OCResolveUtil.processGlobalSymbols(element.getCanonicalText(), null, (OCFile)getContainingFile(), -1, new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        // Other kinds are skipped (true keeps going), so a variable declared later in the file
        // still stays unresolved.
        if (symbol.getKind() != OCSymbolKind.FUNCTION_DECLARATION) return true;
        result.set(symbol);
        return false;
      }
    });
    return result.get();
  }

  public boolean isExpression() {
    return true;
  }

  @Nullable
  public OCElementTypes.SelfSuperToken getSelfSuperToken() {
    return OCElementUtil.getSelfSuperToken(getText(), this);
  }

  public boolean isCppThis() {
    // Only C++ files treat "this" as the object pointer; elsewhere it is an ordinary name.
    return "this".equals(getText()) && getContainingOCFile().isCpp();
  }

  /** The local variable or parameter of the name declared in the blocks and functions around it, the nearest. */
  @Nullable
  public OCDeclarator resolveToLocal() {
    OCReferenceElement element = getReferenceElement();
    if (element == null) return null;
    // The first match wins, so the doc's "nearest" holds only while getLocals lists inner scopes
    // first.
    for (OCDeclarator local : OCResolveUtil.getLocals(this)) {
      if (element.getCanonicalText().equals(local.getName())) return local;
    }
    return null;
  }

  /**
   * The declared type of the local variable or parameter (a method's too), or of the variable,
   * constant or function the name stands for; self in a method of an implementation is a pointer
   * to its class (super to the superclass), C++'s this in a member function to its class; unknown
   * for another name.
   */
  @NotNull
  @Override
  public OCType getType() {
    if (getSelfSuperToken() != null) {
      // A class method gives a static context, and then self falls back to the default type
      // instead of a pointer.
      OCObjectTypeContext self = getTypeContext(null, false, true);
      return self != null && !self.isStatic() ? OCPointerType.to(self.getType()) : super.getType();
    }
    if (isCppThis()) {
      List<OCStructType> classes = OCResolveUtil.getCppClassesAround(this);
      // Outside any class "this" gets the default type; otherwise the first class
      // getCppClassesAround lists.
      return classes.isEmpty() ? super.getType() : OCPointerType.to(classes.get(0));
    }
    OCDeclarator local = resolveToLocal();
    if (local != null) return local.getType();
    OCMethod method = PsiTreeUtil.getParentOfType(this, OCMethod.class);
    // Parameters are checked only after locals, so a local of the same name hides a method
    // parameter.
    for (OCMethodSelectorPart part : method != null ? method.getParameters() : java.util.Collections.<OCMethodSelectorPart>emptyList()) {
      if (part.getParameter() != null && part.getParameter().getText().equals(getText())) return part.getType();
    }
    OCSymbol symbol = resolveToSymbol();
    // A class or type name has no expression type and falls back to the default.
    OCType type = symbol != null && symbol.getKind().isExpression() ? symbol.getType() : null;
    return type != null ? type : super.getType();
  }

  /**
   * self or super in a method of an implementation (class methods in a class method), a class name
   * (its class methods), or an expression of a pointer to a class (its instance methods).
   */
  @Nullable
  @Override
  public OCObjectTypeContext getTypeContext(OCType expectedType, boolean forMessageSend, boolean isInstance) {
    OCReferenceElement element = getReferenceElement();
    if (element == null) return null;
    if (getSelfSuperToken() != null) {
      OCImplementation implementation = PsiTreeUtil.getParentOfType(this, OCImplementation.class);
      OCMethod method = PsiTreeUtil.getParentOfType(this, OCMethod.class);
      OCObjectType self = implementation == null ? null : implementation.getType();
      // super means the superclass of the implementation's class.
      if (self != null && "super".equals(element.getCanonicalText())) self = self.getSuperType();
      // Static (class-method lookup) exactly when the enclosing method is a class method; outside
      // a method there is no context.
      return self == null || method == null ? null : new OCObjectTypeContext(!method.isInstanceMethod(), true, self, null);
    }
    // A local named like a class hides the class, and the message goes to the local's type
    // instead.
    if (resolveToLocal() == null && resolveToSymbol() instanceof OCClassSymbol) {
      // The class type is looked up again by its name text, not taken from the resolved symbol.
      OCType aClass = OCReferenceType.fromText(element.getCanonicalText()).resolve(getContainingFile());
      return aClass instanceof OCObjectType ? new OCObjectTypeContext((OCObjectType)aClass, true) : null;
    }
    return super.getTypeContext(expectedType, forMessageSend, isInstance);
  }

  @NotNull
  @Override
  public OCType getResolvedType() {
    return getType().resolve(getContainingFile());
  }
}
