package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCVoidType;
import com.jetbrains.objc.ui.OCIcons;

import java.io.Serializable;
import java.util.List;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Objective-C method; its name is the whole selector, e.g. "initWithX:y:". A property's getter
 * and setter are methods too, generated from the property.
 */
public class OCMethodSymbol extends OCMemberSymbol {
  private static final long serialVersionUID = -5120648129883417243L;

  public boolean myStatic;
  public boolean myOptional;
  public boolean myVararg;
  public OCType myReturnType;
  public List<SelectorPartSymbol> mySelectors;
  @Nullable public OCPropertySymbol myGeneratedFromProperty;

  public OCMethodSymbol() {
  }

  public OCMethodSymbol(Project project,
                        VirtualFile file,
                        int offset,
                        String selector,
                        @NotNull List<String> attributes,
                        OCClassSymbol parent,
                        boolean isStatic,
                        boolean isOptional,
                        boolean isVararg,
                        @NotNull OCType returnType,
                        @NotNull List<SelectorPartSymbol> selectors,
                        @Nullable OCPropertySymbol generatedFromProperty) {
    super(project, file, offset, selector, attributes, parent);
    myStatic = isStatic;
    myOptional = isOptional;
    myVararg = isVararg;
    myReturnType = returnType;
    mySelectors = ContainerUtil.trimToSize(selectors);
    myGeneratedFromProperty = generatedFromProperty;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.METHOD;
  }

  public boolean isStatic() {
    return myStatic;
  }

  public boolean isOptional() {
    return myOptional;
  }

  public boolean isVararg() {
    return myVararg;
  }

  @NotNull
  public OCType getReturnType() {
    return myReturnType;
  }

  @NotNull
  @Override
  public OCType getType() {
    return myReturnType;
  }

  @NotNull
  public List<SelectorPartSymbol> getSelectors() {
    return mySelectors;
  }

  /**
   * A getter: a method without parameters that returns a value.
   */
  public boolean isGetter() {
    // The selector must have no colon, so "count" passes and "setCount:" does not; a void method
    // without parameters is not a getter either.
    return !getName().contains(":") && !(myReturnType instanceof OCVoidType);
  }

  @Nullable
  public OCPropertySymbol getGeneratedFromProperty() {
    return myGeneratedFromProperty;
  }

  /** A getter or setter that a property generates stands at the property. */
  @Nullable
  @Override
  public PsiElement locateDefinition() {
    // A getter or setter generated from a property has no element of its own, so it goes to the
    // property's.
    return myGeneratedFromProperty != null ? myGeneratedFromProperty.locateDefinition() : super.locateDefinition();
  }

  /**
   * The same method on the other side: the implementation's method for an interface's and the
   * interface's for an implementation's.
   */
  @Nullable
  @Override
  public OCMethodSymbol getAssociatedSymbol() {
    OCClassSymbol parent = getParent();
    if (parent == null) return null;
    OCSymbol associatedClass = parent.getAssociatedSymbol();
    if (!(associatedClass instanceof OCClassSymbol)) return null;
    // A one-element array because the anonymous processor cannot assign a local variable.
    final OCMethodSymbol[] result = new OCMethodSymbol[1];
    ((OCClassSymbol)associatedClass).processMembers(getName(), OCMethodSymbol.class, new com.intellij.util.Processor<OCMethodSymbol>() {
      @Override
      public boolean process(OCMethodSymbol method) {
        // A class method and an instance method may share a selector, so only one of the same kind
        // matches; the first match stops the search.
        if (method.isStatic() == isStatic()) {
          result[0] = method;
          return false;
        }
        return true;
      }
    });
    // Null when the associated class has no method of this selector and kind.
    return result[0];
  }

  /** An interface's method is defined by the implementation's method of its selector, where there is one. */
  @Override
  public OCSymbol getDefinitionSymbol() {
    // A definition, or a declaration without a matching implementation, is its own definition
    // symbol.
    OCMethodSymbol definition = isDefinition() ? null : getAssociatedSymbol();
    return definition != null ? definition : this;
  }

  @Override
  public Icon getIcon() {
    return OCIcons.getMethodIcon(myStatic, myOptional);
  }

  @NotNull
  @Override
  public String getPresentableName() {
    // For example "+alloc" for a class method and "-init" for an instance method.
    return (myStatic ? "+" : "-") + getName();
  }

  /**
   * One part of a selector with the parameter it takes, e.g. "initWithX:" and x. A trailing
   * C-style parameter has no selector name; a unary selector has no parameter.
   */
  public static class SelectorPartSymbol implements Serializable {
    private static final long serialVersionUID = 4829014239872617423L;

    @Nullable public OCDeclaratorSymbol myParameter;
    @Nullable public String mySelectorName;

    public SelectorPartSymbol() {
    }

    public SelectorPartSymbol(@Nullable OCDeclaratorSymbol parameter, @Nullable String selectorName) {
      myParameter = parameter;
      mySelectorName = selectorName;
    }

    @Nullable
    public OCDeclaratorSymbol getParameter() {
      return myParameter;
    }

    @Nullable
    public String getSelectorName() {
      return mySelectorName;
    }
  }

  /** A method of an @implementation defines it; one of an @interface or @protocol declares it. */
  @Override
  public boolean isDefinition() {
    return getParent() instanceof OCImplementationSymbol;
  }

  /** A setter of a property: "setName:", one part with its parameter. */
  public boolean isSetter() {
    // The one-part check rules out a longer selector that starts the same way, such as "setX:y:".
    return OCCodeInsightUtil.isSetter(getName()) && getSelectors().size() == 1;
  }
}
