/*
 * Models a symbol made by a C declarator: its type, kind, array lengths, template parameters,
 * flags, scope range and visibility. The kind is stored per instance, so one class serves several
 * kinds, and getKind, isGlobal and isDefinition all read it. Boolean traits are packed into
 * myFlags by Attributes.create and read back by the is/has getters through bit masks. The short
 * constructor fills the rest with empty defaults: no array lengths, no template parameters, zero
 * flags, no scope and no visibility.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.types.OCType;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable, parameter, field, enum constant or typedef declared by a C declarator.
 */
public class OCDeclaratorSymbol extends OCSymbolWithQualifiedName<OCDeclarator> implements OCTemplateSymbol {
  private static final long serialVersionUID = 3395810283947120284L;

  /**
   * The declaration's flags, packed into one int.
   */
  public static class Attributes {
    /**
     * Each flag has its own bit, so flags combine with OR without clashing; a new flag needs the
     * next unused shift, 1 << 7.
     */
    public static final int CONST = 1;
    public static final int MUTABLE = 1 << 1;
    public static final int STATIC = 1 << 2;
    public static final int EXTERN = 1 << 3;
    public static final int BLOCK_MODIFIABLE = 1 << 4;
    public static final int PASS_BY_REFERENCE = 1 << 5;
    public static final int HAS_INITIALIZER = 1 << 6;

    public static int create(boolean isConst, boolean isMutable, boolean isStatic, boolean isExtern, boolean isBlockModifiable,
                             boolean passByReference, boolean hasInitializer) {
      // For example, a const static declaration gives CONST | STATIC = 1 | 4 = 5, so isConst and
      // isStatic read true and every other getter reads false.
      return (isConst ? CONST : 0) | (isMutable ? MUTABLE : 0) | (isStatic ? STATIC : 0) | (isExtern ? EXTERN : 0) |
             (isBlockModifiable ? BLOCK_MODIFIABLE : 0) | (passByReference ? PASS_BY_REFERENCE : 0) | (hasInitializer ? HAS_INITIALIZER : 0);
    }
  }

  public OCType myType;
  public OCSymbolKind myKind;
  public int[] myArrayLengths;
  public List<OCTypeParameterSymbol> myTemplateParameters;
  public int myFlags;
  /**
   * A null value means no limiting range, and isGlobal requires it to be null.
   */
  @Nullable public TextRange myScope;
  @Nullable public OCFieldVisibility myVisibility;

  public OCDeclaratorSymbol() {
  }

  public OCDeclaratorSymbol(Project project, VirtualFile file, int offset, @Nullable OCSymbolWithQualifiedName parent, String name,
                            @NotNull List<String> attributes, OCType type, OCSymbolKind kind) {
    this(project, file, offset, parent, OCNamesInternary.getQualifiedName(name), attributes, type, kind, ArrayUtil.EMPTY_INT_ARRAY,
         Collections.<OCTypeParameterSymbol>emptyList(), 0, null, null);
  }

  public OCDeclaratorSymbol(Project project,
                            VirtualFile file,
                            int offset,
                            @Nullable OCSymbolWithQualifiedName parent,
                            @NotNull OCQualifiedName qualifiedName,
                            @NotNull List<String> attributes,
                            OCType type,
                            OCSymbolKind kind,
                            int[] arrayLengths,
                            List<OCTypeParameterSymbol> templateParameters,
                            int flags,
                            @Nullable TextRange scope,
                            @Nullable OCFieldVisibility visibility) {
    super(project, file, offset, parent, qualifiedName, attributes);
    myType = type;
    myKind = kind;
    myArrayLengths = arrayLengths;
    myTemplateParameters = templateParameters;
    myFlags = flags;
    myScope = scope;
    myVisibility = visibility;
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return myKind;
  }

  @NotNull
  @Override
  public OCType getType() {
    return myType;
  }

  public void setType(OCType type) {
    myType = type;
  }

  public int[] getArrayLengths() {
    return myArrayLengths;
  }

  @NotNull
  public List<OCTypeParameterSymbol> getTemplateParameters() {
    return myTemplateParameters;
  }

  public boolean isTemplateSymbol() {
    // The symbol counts as a template only when it has template parameters. The short constructor
    // passes an empty list, so its symbols are never templates.
    return !myTemplateParameters.isEmpty();
  }

  @Nullable
  public OCFieldVisibility getVisibility() {
    return myVisibility;
  }

  @Nullable
  @Override
  public TextRange getScope() {
    return myScope;
  }

  @Override
  public boolean isGlobal() {
    // Four conditions must all hold: no scope range, a kind other than local variable or
    // parameter, and the superclass check passing. A parameter is therefore never global, even
    // without a scope.
    return myScope == null && myKind != OCSymbolKind.LOCAL_VARIABLE && myKind != OCSymbolKind.PARAMETER && super.isGlobal();
  }

  @Override
  public boolean isDefinition() {
    // Only the GLOBAL_VARIABLE kind counts as a definition; fields, locals, parameters and every
    // other kind return false.
    return myKind == OCSymbolKind.GLOBAL_VARIABLE;
  }

  public boolean isConst() {
    // Each getter masks one bit. With flags 5 (CONST | STATIC), isConst gives 5 & 1 = 1, which is
    // true, and isMutable gives 5 & 2 = 0, which is false.
    return (myFlags & Attributes.CONST) != 0;
  }

  public boolean isMutable() {
    return (myFlags & Attributes.MUTABLE) != 0;
  }

  public boolean isStatic() {
    return (myFlags & Attributes.STATIC) != 0;
  }

  public boolean isExtern() {
    return (myFlags & Attributes.EXTERN) != 0;
  }

  public boolean isBlockModifiable() {
    return (myFlags & Attributes.BLOCK_MODIFIABLE) != 0;
  }

  public boolean isPassByReference() {
    return (myFlags & Attributes.PASS_BY_REFERENCE) != 0;
  }

  public boolean hasInitializer() {
    return (myFlags & Attributes.HAS_INITIALIZER) != 0;
  }
}
