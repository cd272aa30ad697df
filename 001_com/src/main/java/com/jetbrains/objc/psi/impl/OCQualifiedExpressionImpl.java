package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Processor;
import com.intellij.util.containers.HashMap;
import com.jetbrains.cidr.actions.intentions.utils.OCParenthesesUtils;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCAssignmentExpression;
import com.jetbrains.objc.psi.OCCallExpression;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCQualifiedExpression;
import com.jetbrains.objc.psi.OCReference;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCCppReferenceType;
import com.jetbrains.objc.psi.types.OCObjectTypeContext;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeArgument;
import com.jetbrains.objc.psi.types.visitors.OCSimpleTypeSubstitution;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;
import com.jetbrains.objc.symbols.OCQualifiedNameWithArguments;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolReference;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;
import com.jetbrains.objc.symbols.OCTypeParameterSymbol;
import com.jetbrains.objc.symbols.OCSynthesizeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A member access, "circle.radius" or "point->x": in Objective-C dot syntax the name is a property
 * of the qualifier's class or the getter (setter, as an assignment's target) method of that name;
 * through "->" on an object an instance variable; on a struct (or a pointer to one) a field.
 */
public class OCQualifiedExpressionImpl extends OCExpressionBase implements OCQualifiedExpression {
  public OCQualifiedExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitQualifiedExpression(this);
  }

  @Nullable
  public OCExpression getQualifier() {
    return findChildByClass(OCExpression.class);
  }

  /** The name's identifier after the '.' or '->'. */
  @Nullable
  public PsiElement getNameIdentifier() {
    ASTNode accessor = getNode().findChildByType(OCElementTypes.QUALIFIED_EXPRESSION_ACCESSOR);
    // The identifier may be a direct sibling after the accessor or the last child of a wrapping
    // node. The first of either is taken as the name.
    for (ASTNode node = accessor == null ? null : accessor.getTreeNext(); node != null; node = node.getTreeNext()) {
      if (node.getElementType() == OCTokenTypes.IDENTIFIER) return node.getPsi();
      PsiElement identifier = node.getPsi().getLastChild();
      if (identifier != null && identifier.getNode().getElementType() == OCTokenTypes.IDENTIFIER) return identifier;
    }
    return null;
  }

  @Nullable
  public String getName() {
    PsiElement identifier = getNameIdentifier();
    return identifier == null ? null : identifier.getText();
  }

  @NotNull
  public ASTNode getQualifyingToken() {
    ASTNode accessor = getNode().findChildByType(OCElementTypes.QUALIFIED_EXPRESSION_ACCESSOR);
    // Precondition: the node has an accessor child; without one this throws a
    // NullPointerException.
    return accessor.getFirstChildNode();
  }

  public IElementType getQualifyingTokenKind() {
    return getQualifyingToken().getElementType();
  }

  /** Whether the access is the target of an assignment (a setter call in dot syntax). */
  public boolean isAssignmentTarget() {
    // Enclosing parentheses are stepped over, so "(a.b) = c" is also an assignment target.
    OCExpression expression = OCParenthesesUtils.topmostParenthesized(this);
    return expression.getParent() instanceof OCAssignmentExpression
           && ((OCAssignmentExpression)expression.getParent()).getReceiverExpression() == expression;
  }

  @Nullable
  public OCSymbol resolveToSymbol() {
    return resolveToSymbol(StaticMode.FILTER);
  }

  @Nullable
  public OCSymbol resolveToSymbol(StaticMode mode) {
    // With no name yet, as in an unfinished "a.", nothing resolves.
    if (getName() == null) return null;
    final Ref<OCSymbol> result = Ref.create(null);
    // of overloaded member functions called here, the first whose parameters take the call's arguments
    final int arguments = getParent() instanceof OCCallExpression && ((OCCallExpression)getParent()).getFunctionReferenceExpression() == this
                          ? ((OCCallExpression)getParent()).getArguments().size() : -1;
    // Arguments of -1 means this is not the called function, so the first target wins. Otherwise a
    // non-function, or a function that takes the count, ends the search. A function that doesn't
    // take the count is kept only if nothing came before it. With f(int) and f(int, int) called
    // with 2 arguments the second is returned; with 3 arguments the first is.
    processTargets(getName(), new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        boolean takes = arguments < 0 || !(symbol instanceof OCFunctionSymbol) || ((OCFunctionSymbol)symbol).takesArguments(arguments);
        if (takes || result.isNull()) result.set(symbol);
        return !takes;
      }
    }, mode, false, false, true, null);
    return result.get();
  }

  /**
   * On an object its members of the name, all with a null name: properties, instance variables
   * and methods (class methods for a class, instance methods for an instance, as the mode says);
   * on a struct its fields and member functions.
   */
  public boolean processTargets(@Nullable String name, @NotNull final Processor<OCSymbol> processor, final StaticMode mode,
                                boolean allowUnresolved, boolean allowImagined, boolean includeSynthesized,
                                @Nullable Ref<OCType> qualifierType) {
    OCExpression qualifier = getQualifier();
    // With no qualifier there is nothing to visit. True means the walk was not stopped.
    if (qualifier == null) return true;
    boolean deref = getQualifyingTokenKind() == OCTokenTypes.DEREF;
    final OCObjectTypeContext context = qualifier.getTypeContext();
    if (context != null) {
      if (qualifierType != null) qualifierType.set(context.getType());
      return context.getType().processMembers(name, OCMemberSymbol.class, new Processor<OCMemberSymbol>() {
        public boolean process(OCMemberSymbol member) {
          // @synthesize entries are skipped; the property they name is still reported.
          if (member instanceof OCSynthesizeSymbol) return true;
          if (member instanceof OCMethodSymbol) {
            boolean isStatic = ((OCMethodSymbol)member).isStatic();
            // FORCE_STATIC keeps only class methods. FILTER keeps methods whose staticness matches
            // the qualifier: class methods on a class name, instance methods on an instance.
            if (mode == StaticMode.FORCE_STATIC && !isStatic || mode == StaticMode.FILTER && isStatic != context.isStatic()) return true;
          }
          else if (mode == StaticMode.FORCE_STATIC || mode == StaticMode.FILTER && context.isStatic()) {
            return true;
          }
          return processor.process(member);
        }
      }, true, true);
    }
    OCType type = qualifier.getResolvedType();
    // A C++ reference stands for its referent. "->" then strips one pointer level; '.' on a
    // pointer leaves a non-struct and finds nothing.
    if (type instanceof OCCppReferenceType) type = ((OCCppReferenceType)type).getRefType();
    if (deref && type instanceof OCPointerType) type = ((OCPointerType)type).getRefType().resolve(getContainingFile());
    if (qualifierType != null) qualifierType.set(type);
    // After that, anything other than a struct has no fields; true lets the caller go on.
    if (!(type instanceof OCStructType)) return true;
    // One resolver is shared by the field pass and the member pass.
    OCSymbolReference.Memoization resolver = new OCSymbolReference.Memoization(getContainingFile());
    // Fields are visited before member functions. A processor that stops on a field ends the walk
    // with false.
    if (!((OCStructType)type).processFields(name, new Processor<OCDeclaratorSymbol>() {
      public boolean process(OCDeclaratorSymbol field) {
        return processor.process(field);
      }
    }, resolver)) return false;
    // the member functions of a C++ struct and of its base classes
    return ((OCStructType)type).processMembers(name, new Processor<OCSymbol>() {
      public boolean process(OCSymbol member) {
        // Only functions are passed on here, because fields were reported in the pass above.
        return !(member instanceof OCFunctionSymbol) || processor.process(member);
      }
    }, resolver);
  }

  /**
   * The method a dot-syntax access calls: the getter, or the setter where it is assigned to, as
   * the property names them or by the name.
   */
  @Nullable
  public OCMethodSymbol resolveToAccessor() {
    OCExpression qualifier = getQualifier();
    OCObjectTypeContext context = qualifier == null ? null : qualifier.getTypeContext();
    OCSymbol symbol = resolveToSymbol();
    // Only an object qualifier has accessors, so a struct field gives null.
    if (context == null || symbol == null) return null;
    // A name that resolves straight to a method is itself the accessor.
    if (symbol instanceof OCMethodSymbol) return (OCMethodSymbol)symbol;
    if (!(symbol instanceof OCPropertySymbol)) return null;
    OCPropertySymbol property = (OCPropertySymbol)symbol;
    // The property may name no accessor; then no method is found.
    String accessor = isAssignmentTarget() ? property.getSetterName() : property.getGetterName();
    OCMethodSymbol method = accessor == null ? null : context.getType().findMember(accessor, OCMethodSymbol.class);
    // A method whose staticness does not match the qualifier is not the one called.
    return method != null && method.isStatic() == context.isStatic() ? method : null;
  }

  /** The type of the property, instance variable or field, or the return type of the method. */
  @NotNull
  @Override
  public OCType getType() {
    OCSymbol symbol = resolveToSymbol();
    // A dot-syntax method access yields the method's return type.
    OCType type = symbol instanceof OCMethodSymbol ? ((OCMethodSymbol)symbol).getReturnType() : symbol != null ? symbol.getType() : null;
    // When nothing resolves, the base type is used.
    if (type == null) return super.getType();
    // a member of a class template's instance ("Stack<int>"): the template's parameters as the instance's arguments
    OCSymbolWithQualifiedName owner = symbol instanceof OCSymbolWithQualifiedName ? ((OCSymbolWithQualifiedName)symbol).getParent() : null;
    OCType qualifier = owner instanceof OCStructSymbol && getQualifier() != null ? getQualifier().getType() : null;
    // One reference level and one pointer level are stripped, so "p->top()" with p a "Stack<int>*"
    // is substituted too.
    if (qualifier instanceof OCCppReferenceType) qualifier = ((OCCppReferenceType)qualifier).getRefType();
    if (qualifier instanceof OCPointerType) qualifier = ((OCPointerType)qualifier).getRefType();
    if (qualifier instanceof OCReferenceType &&
        ((OCReferenceType)qualifier).getReference().getQualifiedName() instanceof OCQualifiedNameWithArguments) {
      List<OCTypeParameterSymbol> parameters = ((OCStructSymbol)owner).getTemplateParameters();
      List<OCTypeArgument> arguments = ((OCQualifiedNameWithArguments)((OCReferenceType)qualifier).getReference().getQualifiedName()).getArguments();
      HashMap<OCTypeParameterSymbol, OCTypeArgument> map = new HashMap<OCTypeParameterSymbol, OCTypeArgument>();
      // Parameters and arguments pair up by position, and extras on either side stay unmapped. For
      // Stack<T> used as "Stack<int>", T maps to int, so a return type T becomes int.
      for (int i = 0; i < parameters.size() && i < arguments.size(); i++) map.put(parameters.get(i), arguments.get(i));
      type = new OCSimpleTypeSubstitution(map).substitute(OCCallExpressionImpl.withParameters(type, parameters));
    }
    return type;
  }

  public void setName(String newName) {
    PsiElement identifier = getNameIdentifier();
    if (identifier != null) OCElementUtil.replaceWithIdentifier(identifier, newName, this);
  }

  public void setName_2(String newName) {
    setName(newName);
  }

  /** The name refers to the member it accesses. */
  @NotNull
  @Override
  public PsiReference[] getReferences() {
    // With no name yet there is no reference.
    return getNameIdentifier() == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{new MemberReference()};
  }

  private class MemberReference implements OCReference<OCSymbol> {
    public OCQualifiedExpressionImpl getElement() {
      return OCQualifiedExpressionImpl.this;
    }

    public TextRange getRangeInElement() {
      // The range is relative to this expression's start. getReferences creates the reference only
      // while a name exists.
      return getNameIdentifier().getTextRange().shiftRight(-getTextRange().getStartOffset());
    }

    @Nullable
    public OCSymbol resolveToSymbol() {
      return OCQualifiedExpressionImpl.this.resolveToSymbol();
    }

    @Nullable
    public PsiElement resolve() {
      OCSymbol symbol = resolveToSymbol();
      return symbol == null ? null : symbol.locateDefinition();
    }

    public String getCanonicalText() {
      return getName();
    }

    /** The member resolved to (or another declaration of it, as its definition out of its class), or, for a method, the accessor the access calls (declared or defined). */
    public boolean isReferenceTo(PsiElement element) {
      if (element instanceof OCMethod) {
        OCMethodSymbol method = ((OCMethod)element).getSymbol();
        // resolveToAccessor runs only for a method that has a symbol.
        OCMethodSymbol accessor = method == null ? null : resolveToAccessor();
        // getAssociatedSymbol is checked in both directions, so a match holds whichever of the
        // pair the accessor resolved to.
        return accessor != null && (accessor.equals(method) || method.equals(accessor.getAssociatedSymbol()) || accessor.equals(method.getAssociatedSymbol()));
      }
      return OCNameReference.declaresSame(resolve(), element);
    }

    public boolean isSoft() {
      return false;
    }

    public PsiElement handleElementRename(String newElementName) {
      setName(newElementName);
      return getElement();
    }
  }
}
