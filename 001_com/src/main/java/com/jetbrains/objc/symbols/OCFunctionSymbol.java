package com.jetbrains.objc.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.types.OCFunctionType;
import com.jetbrains.objc.psi.types.OCType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C function or C++ function, method, operator or constructor; a definition or, by its kind, a
 * predeclaration.
 */
public class OCFunctionSymbol extends OCSymbolWithQualifiedName<OCDeclarator> implements OCTemplateSymbol {
  private static final long serialVersionUID = -7410238127530184762L;

  /**
   * The function's flags, packed into one int.
   */
  public static class Attributes {
    /**
     * Each flag is its own bit (0 to 7): a pure virtual function has VIRTUAL | PURE_VIRTUAL = 3.
     */
    public static final int VIRTUAL = 1;
    public static final int PURE_VIRTUAL = 1 << 1;
    public static final int STATIC = 1 << 2;
    public static final int EXPLICIT = 1 << 3;
    public static final int OPERATOR = 1 << 4;
    public static final int CONVERSION_OPERATOR = 1 << 5;
    public static final int TEMPLATE = 1 << 6;
    public static final int FRIEND = 1 << 7;

    public static int create(boolean isVirtual, boolean isPureVirtual, boolean isStatic, boolean isExplicit, boolean isOperator,
                             boolean isConversionOperator, boolean isTemplate, boolean isFriend) {
      return (isVirtual ? VIRTUAL : 0) | (isPureVirtual ? PURE_VIRTUAL : 0) | (isStatic ? STATIC : 0) | (isExplicit ? EXPLICIT : 0) |
             (isOperator ? OPERATOR : 0) | (isConversionOperator ? CONVERSION_OPERATOR : 0) | (isTemplate ? TEMPLATE : 0) |
             (isFriend ? FRIEND : 0);
    }
  }

  public List<OCTypeParameterSymbol> myTemplateParameters;
  public int myFlags;
  public OCFunctionType myType;
  public List<OCDeclaratorSymbol> myParameters;
  public OCSymbolKind myKind;
  @Nullable public OCFieldVisibility myVisibility;

  public OCFunctionSymbol() {
  }

  public OCFunctionSymbol(Project project,
                          VirtualFile file,
                          int offset,
                          @Nullable OCSymbolWithQualifiedName parent,
                          @NotNull OCQualifiedName qualifiedName,
                          List<OCTypeParameterSymbol> templateParameters,
                          int flags,
                          @NotNull List<String> attributes,
                          @NotNull OCFunctionType type,
                          List<OCDeclaratorSymbol> parameters,
                          OCSymbolKind kind,
                          @Nullable OCFieldVisibility visibility) {
    super(project, file, offset, parent, qualifiedName, attributes);
    myTemplateParameters = templateParameters;
    myFlags = flags;
    myType = type;
    myParameters = parameters;
    myKind = kind;
    myVisibility = visibility;
  }

  /** A model of the function with the same declaration, e.g. to be changed by a subclass. */
  public OCFunctionSymbol(@NotNull OCFunctionSymbol function) {
    // Shares the template parameters, type and parameter list with the given function; none of
    // them is copied.
    this(function.getProject(), function.getContainingFile(), function.getOffset(), function.getParent(), function.getQualifiedName(),
         function.myTemplateParameters, function.myFlags, function.getAttributes(), function.myType, function.myParameters,
         function.myKind, function.myVisibility);
  }

  @NotNull
  @Override
  public OCSymbolKind getKind() {
    return myKind;
  }

  @NotNull
  @Override
  public OCFunctionType getType() {
    return myType;
  }

  public void setType(@NotNull OCFunctionType type) {
    myType = type;
  }

  @NotNull
  public OCType getReturnType() {
    return myType.getReturnType();
  }

  public List<OCDeclaratorSymbol> getParameterSymbols() {
    return myParameters;
  }

  @NotNull
  public List<OCTypeParameterSymbol> getTemplateParameters() {
    return myTemplateParameters;
  }

  @Nullable
  public OCFieldVisibility getVisibility() {
    return myVisibility;
  }

  @Override
  public boolean isDefinition() {
    // Only these two kinds are definitions; the other function kinds are predeclarations.
    return myKind == OCSymbolKind.FUNCTION_DECLARATION || myKind == OCSymbolKind.CPP_CONSTRUCTOR_DECLARATION;
  }

  public boolean isTemplateSymbol() {
    // Tested by flag, so a template with an empty parameter list still counts.
    return (myFlags & Attributes.TEMPLATE) != 0;
  }

  public boolean isVirtual() {
    return (myFlags & Attributes.VIRTUAL) != 0;
  }

  public boolean isPureVirtual() {
    return (myFlags & Attributes.PURE_VIRTUAL) != 0;
  }

  public boolean isStatic() {
    return (myFlags & Attributes.STATIC) != 0;
  }

  public boolean isExplicit() {
    return (myFlags & Attributes.EXPLICIT) != 0;
  }

  public boolean isCppOperator() {
    return (myFlags & Attributes.OPERATOR) != 0;
  }

  public boolean isConversionOperator() {
    return (myFlags & Attributes.CONVERSION_OPERATOR) != 0;
  }

  public boolean isFriendFunction() {
    return (myFlags & Attributes.FRIEND) != 0;
  }

  /** The names of the parameters, as the declaration writes them (an unnamed one as ""). */
  public List<String> getParameterNames() {
    List<String> result = new java.util.ArrayList<String>();
    // Null parameters give an empty list; otherwise there is one entry per parameter, which
    // takesArguments relies on.
    if (myParameters != null) {
      for (OCDeclaratorSymbol parameter : myParameters) result.add(parameter.getName() != null && !parameter.isUnnamed() ? parameter.getName() : "");
    }
    return result;
  }

  /**
   * The declaration of the function in its class, for a member function defined outside it; the
   * function itself otherwise.
   */
  public OCFunctionSymbol getPredefinitionInParent() {
    OCSymbolWithQualifiedName parent = getParent();
    // The first member with the same name and a type equal after resolving; when none matches, the
    // function itself.
    if (parent instanceof OCStructSymbol && ((OCStructSymbol)parent).getMembers() != null) {
      for (OCSymbol member : ((OCStructSymbol)parent).getMembers().get(getName())) {
        if (member instanceof OCFunctionSymbol && member.getType().equalsAfterResolving(getType(), null)) return (OCFunctionSymbol)member;
      }
    }
    return this;
  }

  /** For a member function declared in its struct, the definition written outside it as "Parent::name". */
  @Override
  public OCSymbol getDefinitionSymbol() {
    final OCSymbolWithQualifiedName parent = getParent();
    // Only a predeclaration inside a struct is searched for; everything else defers to the parent
    // class.
    if (!isPredefinition() || !(parent instanceof OCStructSymbol)) return super.getDefinitionSymbol();
    final OCSymbol[] result = new OCSymbol[1];
    FileSymbolTable.processTopLevelAndMemberSymbols(getProject(), new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        OCQualifiedName qualifier = symbol instanceof OCFunctionSymbol && symbol.isDefinition() ? ((OCFunctionSymbol)symbol).getQualifier() : null;
        // Returning true goes on to the next symbol; false stops at the first definition whose
        // qualifier names the parent and whose type matches in this file. The result is null when
        // none matches.
        if (qualifier == null || !parent.getName().equals(qualifier.getName()) || !symbol.getType().equalsAfterResolving(getType(), getContainingOCFile())) return true;
        result[0] = symbol;
        return false;
      }
    }, getName());
    return result[0];
  }

  /** A C++ member function declared const: it changes no field of its object. */
  public boolean isConst() {
    return myType != null && myType.isConst();
  }

  public boolean isCppConstructor() {
    return myKind == OCSymbolKind.CPP_CONSTRUCTOR_DECLARATION || myKind == OCSymbolKind.CPP_CONSTRUCTOR_PREDECLARATION;
  }

  public boolean isCppDestructor() {
    // A destructor is recognized only by its leading "~".
    return getName() != null && getName().startsWith("~");
  }

  public boolean isCppConversionOperator() {
    return isConversionOperator();
  }

  /** Static here or where the class declares the function (a definition outside the class does not repeat it). */
  public boolean resolveIsStatic() {
    // A definition outside the class does not repeat "static", so the declaration in the class
    // decides too.
    return isStatic() || getPredefinitionInParent().isStatic();
  }

  /** How many parameters a call must pass: those before the first with a default value. */
  public int getNonInitializedParameters() {
    int count = 0;
    if (myParameters != null) {
      for (OCDeclaratorSymbol parameter : myParameters) {
        // Stops at the first default value: (int a, int b = 1) gives 1.
        if (parameter.hasInitializer()) break;
        count++;
      }
    }
    return count;
  }

  /** Whether a call may pass the function that many arguments (of overloads, the one a call chooses). */
  public boolean takesArguments(int count) {
    // With f(int a, int b = 0), calls with 1 or 2 arguments pass and 0 or 3 do not; a vararg lifts
    // the upper bound.
    return getNonInitializedParameters() <= count && (count <= getParameterNames().size() || isVararg());
  }

  /** A function whose parameters end with "...". */
  public boolean isVararg() {
    return myType != null && myType.isVararg();
  }

  /**
   * "name(int, char *) : void": the qualified name, the parameter types and the return type.
   */
  public String getPresentableSignature() {
    StringBuilder builder = new StringBuilder(getQualifiedName().getCanonicalName(true)).append('(');
    List<OCType> argumentTypes = myType.getArgumentTypes();
    // Null argument types give "name() : type".
    for (int i = 0; argumentTypes != null && i < argumentTypes.size(); i++) {
      if (i > 0) builder.append(", ");
      builder.append(argumentTypes.get(i).getName());
    }
    return builder.append(") : ").append(getReturnType().getName()).toString();
  }
}
