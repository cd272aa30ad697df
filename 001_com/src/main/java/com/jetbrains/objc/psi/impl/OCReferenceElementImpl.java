package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.OCCommonProcessors;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCArgumentList;
import com.jetbrains.objc.psi.OCConstructorFieldInitializer;
import com.jetbrains.objc.psi.OCCppNewExpression;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCMacroCall;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCSynthesizeProperty;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name referring to a declaration: a variable, function, type or class.
 */
public class OCReferenceElementImpl extends OCElementBase implements OCReferenceElement {
  public OCReferenceElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitReferenceElement(this);
  }

  /**
   * The name referred to.
   */
  public String getCanonicalText() {
    PsiElement name = findChildByType(OCTokenTypes.IDENTIFIER);
    // Without an identifier the whole text serves as the name.
    return name == null ? getText() : name.getText();
  }

  public PsiElement getNameIdentifier() {
    return findChildByType(OCTokenTypes.IDENTIFIER);
  }

  public void setName(String newName) {
    PsiElement name = getNameIdentifier();
    if (name != null) com.jetbrains.objc.lang.OCElementUtil.replaceWithIdentifier(name, newName, this);
  }

  @Override
  public String getName() {
    return getCanonicalText();
  }

  /**
   * A macro call's name refers to the macro; in "@synthesize p = _p" the first name to the property
   * the class's interface declares, the second to the instance variable the class declares; a name
   * of an expression to the local variable or parameter (a method's too) of its name around it, else
   * any name to the symbol it stands for where it is written (a qualified one among the members of
   * its qualifier's namespace or class).
   */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    PsiElement name = getNameIdentifier();
    // Without an identifier there is no name reference, only the base references.
    if (name == null) return super.getReferences();
    return new PsiReference[]{new OCNameReference(this, name) {
      @Nullable
      public OCSymbol resolveToSymbol() {
        if (getParent() instanceof OCMacroCall) return ((OCMacroCall)getParent()).resolveToSymbol();
        if (!(getParent() instanceof OCSynthesizeProperty)) return OCReferenceElementImpl.this.resolveToSymbol();
        // In "@synthesize p = _p" the second name has a reference element before it, so it is the
        // instance variable; the first has none and is the property.
        boolean ivar = PsiTreeUtil.getPrevSiblingOfType(OCReferenceElementImpl.this, OCReferenceElement.class) != null;
        return ivar ? findMember(OCInstanceVariableSymbol.class) : findMember(OCPropertySymbol.class);
      }

      @Nullable
      @Override
      public PsiElement resolve() {
        // A local or parameter found around the name takes precedence over symbol resolution.
        PsiElement local = resolveToLocal();
        return local != null ? local : super.resolve();
      }

      /** A class's name that makes an object, as in "A a(1);" or "new A(1)", refers to the constructor its arguments take too. */
      @Override
      public boolean isReferenceTo(PsiElement element) {
        if (super.isReferenceTo(element)) return true;
        final OCArgumentList arguments = constructorArguments();
        // Only a name that makes an object and resolves to a struct can refer to a constructor.
        OCSymbol symbol = arguments == null ? null : resolveToSymbol();
        if (!(symbol instanceof OCStructSymbol)) return false;
        CommonProcessors.FindFirstProcessor<OCSymbol> constructor = new CommonProcessors.FindFirstProcessor<OCSymbol>() {
          @Override
          protected boolean accept(OCSymbol member) {
            // The first constructor that takes the argument count wins. With A(int) and A(int,
            // int), "A a(1, 2);" refers to the second.
            return member instanceof OCFunctionSymbol && ((OCFunctionSymbol)member).isCppConstructor() &&
                   ((OCFunctionSymbol)member).takesArguments(arguments.getArguments().size());
          }
        };
        ((OCStructSymbol)symbol).processMembers(symbol.getName(), constructor);
        // The constructor's definition is compared with the same rule used for the name itself.
        return constructor.isFound() && declaresSame(constructor.getFoundValue().locateDefinition(), element);
      }
    }};
  }

  /** The arguments of the constructor that the name calls as the type of "A a(1);" or "new A(1)", or as a base class's initializer "A(1)". */
  @Nullable
  private OCArgumentList constructorArguments() {
    // A base-class initializer "A(1)" holds its arguments directly.
    if (getParent() instanceof OCConstructorFieldInitializer) return PsiTreeUtil.getChildOfType(getParent(), OCArgumentList.class);
    // Otherwise the name must be the type element of a declaration or a new-expression.
    PsiElement owner = getParent() instanceof OCTypeElement ? getParent().getParent() : null;
    if (owner instanceof OCCppNewExpression) return PsiTreeUtil.getChildOfType(owner, OCArgumentList.class);
    // In "A a, b(1);" the first declarator with arguments is used, so a's lack of arguments does
    // not hide b's.
    for (OCDeclarator each : owner instanceof OCDeclaration ? ((OCDeclaration)owner).getDeclarators() : Collections.<OCDeclarator>emptyList()) {
      if (each.getArgumentList() != null) return each.getArgumentList();
    }
    return null;
  }

  /** The local variable or parameter, or the parameter of the method around it, that the name of an expression stands for. */
  @Nullable
  private PsiElement resolveToLocal() {
    if (!(getParent() instanceof OCReferenceExpressionImpl)) return null;
    OCDeclarator local = ((OCReferenceExpressionImpl)getParent()).resolveToLocal();
    OCMethod method = PsiTreeUtil.getParentOfType(this, OCMethod.class);
    // Method parameters are searched only when no local is found, matching the name exactly.
    for (OCMethodSelectorPart part : local == null && method != null ? method.getParameters() : Collections.<OCMethodSelectorPart>emptyList()) {
      if (getCanonicalText().equals(part.getName())) return part;
    }
    return local;
  }

  /** The member of this name that the class of the implementation around declares, or its interface (with its categories and the protocols it adopts); a declared instance variable before a generated one. */
  @Nullable
  private <T extends OCMemberSymbol> T findMember(Class<T> memberClass) {
    OCImplementation implementation = PsiTreeUtil.getParentOfType(this, OCImplementation.class);
    OCClassSymbol symbol = implementation == null ? null : implementation.getSymbol();
    if (symbol == null) return null;
    CommonProcessors.FindFirstProcessor<T> finder = new CommonProcessors.FindFirstProcessor<T>();
    OCCommonProcessors.OrderedProcessor<T> declaredFirst = OCResolveUtil.declaredIvarsFirst(finder);
    // For instance variables the class symbol is searched as well as the type; properties are
    // found only through the type.
    if (memberClass == OCInstanceVariableSymbol.class) symbol.processMembers(getCanonicalText(), memberClass, declaredFirst);
    OCObjectType type = implementation.getType();
    if (type != null) type.processMembers(getCanonicalText(), memberClass, declaredFirst, false, true);
    // The result is read only after finish(), which completes the ordered pass that puts declared
    // instance variables first.
    declaredFirst.finish();
    return finder.getFoundValue();
  }
}
