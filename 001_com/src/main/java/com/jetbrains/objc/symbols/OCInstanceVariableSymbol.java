/*
 * Models an instance variable of an Objective-C class, whether declared directly or produced from
 * a property, and answers its type, ARC attribute, declaring element and linked property. When
 * myGeneratedFromProperty is set, getType and getARCAttribute look up the property, either through
 * the parent's resolved object type or through synthesize members, instead of trusting the stored
 * fields. processSynthesizes scans the parent's main implementation and feeds both
 * locateDeclaration and getAssociatedProperty. Where no synthesize exists, the Clang 4+ checks
 * fall back to finding the property by naming convention.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.types.ARCAttribute;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.refactoring.OCNameSuggester;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCInstanceVariableSymbol extends OCMemberSymbol {
  private static final long serialVersionUID = -1240282313530035611L;

  /**
   * Type recorded at construction; for a property-generated ivar it is only the fallback when the
   * property cannot be reached.
   */
  public OCType myType;
  public String myGeneratedFromProperty; // not null if the symbol was generated from property
  public OCFieldVisibility myVisibility;

  /**
   * Leaves every field null, so getType throws until myType or the property link is set.
   */
  public OCInstanceVariableSymbol() {}

  public OCInstanceVariableSymbol(Project project,
                                  VirtualFile file,
                                  int startOffset,
                                  String shortName,
                                  @NotNull List<String> attributeList,
                                  OCClassSymbol parent,
                                  @NotNull OCType type,
                                  @NotNull OCFieldVisibility visibility,
                                  @Nullable String generatedFromProperty) {
    super(project, file, startOffset, shortName, attributeList, parent);
    myType = type;
    myVisibility = visibility;
    myGeneratedFromProperty = generatedFromProperty;
  }

  @NotNull
  @Override
  public OCType getType() {
    // For a property-generated ivar the property's current type wins; the stored type is used when
    // there is no interface, the parent type is not an object type, or no property of that name is
    // found.
    if (myGeneratedFromProperty != null) {
      final OCInterfaceSymbol intfSymbol = getParent().getInterface();
      if (intfSymbol == null) {
        if (myType != null) return myType;
      }
      else {
        final CommonProcessors.FindFirstProcessor<OCPropertySymbol> finder = new CommonProcessors.FindFirstProcessor<OCPropertySymbol>();
        OCType parentType = getParent().getResolvedType();
        if (!(parentType instanceof OCObjectType)) {
          if (myType != null) return myType;
        }
        else {
          ((OCObjectType)parentType).processMembers(myGeneratedFromProperty, OCPropertySymbol.class, finder, true, false);
          if (finder.getFoundValue() != null) {
            OCType type = finder.getFoundValue().getType();
            // If the property is found but reports a null type, the stored type is not consulted
            // and control falls through to the exception.
            if (type != null) {
              return type;
            }
          }
          else {
            if (myType != null) {
              return myType;
            }
          }
        }
      }
    }
    else if (myType != null) return myType;
    // Reached when no branch yields a type, for example a plain ivar whose myType is null.
    throw new IllegalStateException();
  }
  
  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.INSTANCE_VARIABLE;
  }

  @NotNull
  public OCFieldVisibility getVisibility() {
    return myVisibility;
  }

  @NotNull
  public ARCAttribute getARCAttribute() {
    // A property-generated ivar takes the ivar-compatible form of its property's attribute from
    // the assign group; with no linked property at all it gets DEFAULT.
    if (myGeneratedFromProperty != null) {
      final OCPropertySymbol property = getAssociatedProperty();
      if (property != null) {
        final ARCAttribute attribute = property.getAttributeOfGroup(OCPropertySymbol.PropertyAttribute.ASSIGN).getIvarCompatibleARCAttribute();
        if (attribute != null) {
          return attribute;
        }
      }
      else {
        return ARCAttribute.DEFAULT;
      }
    }
    else {
      // A plain ivar reads the attribute from its pointer type, using DEFAULT for non-pointer
      // types or pointers that carry none.
      final OCType type = getResolvedType();
      final ARCAttribute arcAttribute = type instanceof OCPointerType ? ((OCPointerType)type).getARCAttribute() : null;
      final ARCAttribute attribute = arcAttribute != null ? arcAttribute : ARCAttribute.DEFAULT;
      if (attribute != null) {
        return attribute;
      }
    }
    // Reached when the linked property has no ivar-compatible ARC attribute.
    throw new IllegalStateException();
  }

  @Override
  protected Class<? extends PsiElement> getPsiElementClass() {
    // ivars generated from a property are located at a reference element
    return myGeneratedFromProperty != null ? OCReferenceElement.class : super.getPsiElementClass();
  }

  /**
   * Where the instance variable is declared: its declaration; one that a property generates, at the
   * "@synthesize p = _p" naming it, else at the property (a holder of its symbol, named as it is).
   */
  @Nullable
  public PsiElement locateDeclaration() {
    if (myGeneratedFromProperty == null) return locateDefinition();
    // A synthesize naming this ivar may tie it to a separately declared ivar, whose own definition
    // is returned when it is not itself property-generated.
    CommonProcessors.FindFirstProcessor<OCSynthesizeSymbol> synthesize = new CommonProcessors.FindFirstProcessor<OCSynthesizeSymbol>();
    processSynthesizes(synthesize);
    OCInstanceVariableSymbol ivar = synthesize.isFound() ? synthesize.getFoundValue().getIvarSymbol() : null;
    if (ivar != null && ivar.myGeneratedFromProperty == null) return ivar.locateDefinition();
    // Otherwise a virtual element holds the synthesized ivar, or this symbol when no synthesize
    // matches.
    return OCSymbolHolderVirtualPsiElement.create(ivar != null ? ivar : this);
  }

  @Nullable
  public String getGeneratedFromProperty() {
    return myGeneratedFromProperty;
  }

  /**
   * Returns false with no main implementation; otherwise it returns whatever processMembers
   * returns over the synthesize members.
   */
  public boolean processSynthesizes(final Processor<OCSynthesizeSymbol> processor) {
    final OCClassSymbol implementation = getParent().getMainImplementation();
    if (implementation == null) {
      return false;
    }
    return implementation.processMembers(OCSynthesizeSymbol.class, new Processor<OCSynthesizeSymbol>() {
      public boolean process(OCSynthesizeSymbol symbol) {
        // Synthesizes for other ivar names return true so the scan goes on; a match goes to the
        // caller's processor, whose answer decides whether to continue.
        return !getName().equals(symbol.getIvarName()) || processor.process(symbol);
      }
    });
  }
  
  @Nullable
  public OCPropertySymbol getAssociatedProperty() {
    // The first synthesize naming this ivar supplies the property.
    final CommonProcessors.FindFirstProcessor<OCSynthesizeSymbol> finder = new CommonProcessors.FindFirstProcessor<OCSynthesizeSymbol>();
    processSynthesizes(finder);
    if (!finder.isFound()) {
      // In Clang 4+ synthesize is generated automatically
      if (myGeneratedFromProperty != null && OCCompilerSettings.isClang4OrHigher(myProject)) {
        // Derives the property name from the ivar name by the Clang 4 convention; if it cannot be
        // derived, the finder stays empty and null is returned.
        String propertyName = OCNameSuggester.getClang4PropertyName(myName);
        final CommonProcessors.FindFirstProcessor<OCPropertySymbol> propFinder = new CommonProcessors.FindFirstProcessor<OCPropertySymbol>();
             
        if (propertyName != null) {
          myParent.processMembers(propertyName, OCPropertySymbol.class, propFinder);
        }
        return propFinder.getFoundValue();
      }
      return null;
    }
    return finder.getFoundValue().getAssociatedProperty();
  }

  public boolean isClang4ImplicitIvar() {
    // True only for a property-generated ivar under Clang 4+ that has no definition found in
    // source.
    return myGeneratedFromProperty != null && OCCompilerSettings.isClang4OrHigher(myProject) && locateDefinition() == null;
  }

  /**
   * Tells whether the implementation declares a synthesize for the property corresponding to this ivar
   * via default naming convention.
   */
  public boolean isClang4ImplicitIvarWithSynthesize() {
    if (!isClang4ImplicitIvar()) {
      return false;
    }
    final String propertyName = OCNameSuggester.getClang4PropertyName(myName);
    final OCImplementationSymbol implementation = getParent().getImplementation();
    if (implementation == null || propertyName == null) {
      return false;
    }
    // The processor stops at a synthesize named after the property, making processMembers return
    // false, so the negation reports that such a synthesize exists.
    return !implementation.processMembers(OCSynthesizeSymbol.class, new Processor<OCSynthesizeSymbol>() {
      @Override
      public boolean process(OCSynthesizeSymbol symbol) {
        return !propertyName.equals(symbol.getName());
      }
    });
  }
}
