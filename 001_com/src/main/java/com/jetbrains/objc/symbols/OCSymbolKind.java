/*
 * Lists the kinds of declared symbol, each constant fixing a lowercase name, a capitalized name,
 * an icon and the PSI element class expected to declare it. The boolean predicates group kinds by
 * comparing identity with fixed sets of constants, and several build on each other: isType uses
 * isClass, isStructLike and isTypedefOrAlias, and isExpression uses isLocal, isGlobalVariable and
 * isCallable. Some pairs of kinds carry identical fields, such as FUNCTION_DECLARATION and
 * FUNCTION_PREDECLARATION, so only the predicates tell them apart.
 */
package com.jetbrains.objc.symbols;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCDefineDirective;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCStructLike;
import com.jetbrains.objc.ui.OCIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * What a symbol declares. Each kind knows its name for messages ("struct", "Instance variable"),
 * its icon and the class of the PSI element that declares it.
 */
public enum OCSymbolKind {
  /**
   * INTERFACE, IMPLEMENTATION and PROTOCOL share the OCClassDeclaration element class, and isClass
   * accepts exactly these three.
   */
  INTERFACE("interface", "Interface", OCIcons.CLASS, OCClassDeclaration.class),
  IMPLEMENTATION("implementation", "Implementation", OCIcons.CLASS, OCClassDeclaration.class),
  PROTOCOL("protocol", "Protocol", OCIcons.PROTOCOL, OCClassDeclaration.class),
  /**
   * COMPATIBILITY_ALIAS counts as a type in isType, but isClass and isClassOrTypedef do not accept
   * it.
   */
  COMPATIBILITY_ALIAS("compatibility alias", "Compatibility alias", OCIcons.CLASS, OCElement.class),
  METHOD("method", "Method", OCIcons.METHOD_ICON, OCMethod.class),
  PROPERTY("property", "Property", OCIcons.PROPERTY, OCDeclarator.class),
  SYNTHESIZE_PROPERTY("synthesized property", "Synthesized property", OCIcons.PROPERTY, OCElement.class),
  INSTANCE_VARIABLE("instance variable", "Instance variable", OCIcons.INSTANCE_VARIABLE, OCDeclarator.class),
  STRUCT("struct", "Struct", OCIcons.STRUCT, OCStructLike.class),
  UNION("union", "Union", OCIcons.UNION, OCStructLike.class),
  ENUM("enum", "Enum", OCIcons.ENUM, OCStructLike.class),
  ENUM_CONST("enum constant", "Enum constant", OCIcons.ENUM_CONST, OCDeclarator.class),
  /**
   * STRUCT_FIELD reuses the instance variable icon, and isExpression accepts it.
   */
  STRUCT_FIELD("field", "Field", OCIcons.INSTANCE_VARIABLE, OCDeclarator.class),
  TYPEDEF("typedef", "Typedef", OCIcons.TYPE, OCDeclarator.class),
  FUNCTION_DECLARATION("function", "Function", OCIcons.FUNCTION, OCDeclarator.class),
  /**
   * Same names, icon and class as FUNCTION_DECLARATION, so messages show both as "function";
   * isPredefinition is what separates them, and isCallable accepts both.
   */
  FUNCTION_PREDECLARATION("function", "Function", OCIcons.FUNCTION, OCDeclarator.class),
  CPP_CONSTRUCTOR_DECLARATION("constructor", "Constructor", OCIcons.FUNCTION, OCDeclarator.class),
  CPP_CONSTRUCTOR_PREDECLARATION("constructor", "Constructor", OCIcons.FUNCTION, OCDeclarator.class),
  GLOBAL_VARIABLE("global variable", "Global variable", OCIcons.GLOBAL, OCDeclarator.class),
  GLOBAL_VARIABLE_PREDEFINITION("global variable", "Global variable", OCIcons.GLOBAL, OCDeclarator.class),
  LOCAL_VARIABLE("local variable", "Local variable", OCIcons.LOCAL_VARIABLE, OCDeclarator.class),
  PARAMETER("parameter", "Parameter", OCIcons.LOCAL_VARIABLE, OCDeclarator.class),
  CATCH_EXCEPTION_VARIABLE("exception variable", "Exception variable", OCIcons.LOCAL_VARIABLE, OCDeclarator.class),
  TEMPLATE_VALUE_PARAMETER("template parameter", "Template parameter", OCIcons.LOCAL_VARIABLE, OCDeclarator.class),
  /**
   * TEMPLATE_TYPE_PARAMETER is a type in isType, while TEMPLATE_VALUE_PARAMETER on the line above
   * is a value in isExpression.
   */
  TEMPLATE_TYPE_PARAMETER("template parameter", "Template parameter", OCIcons.TYPE, OCElement.class),
  NAMESPACE("namespace", "Namespace", OCIcons.NAMESPACE, OCElement.class),
  NAMESPACE_ALIAS("namespace alias", "Namespace alias", OCIcons.NAMESPACE, OCElement.class),
  NAMESPACE_USING_SYMBOL("using directive", "Using directive", OCIcons.NAMESPACE, OCElement.class),
  SYMBOL_USING_SYMBOL("using declaration", "Using declaration", OCIcons.TYPE, OCElement.class),
  ALIAS_USING_SYMBOL("type alias", "Type alias", OCIcons.TYPE, OCElement.class),
  MACRO("macro", "Macro", OCIcons.MACRO, OCDefineDirective.class),
  /**
   * Same names as MACRO, but declared by a plain OCElement rather than an OCDefineDirective.
   */
  UNDEF_MACRO("macro", "Macro", OCIcons.MACRO, OCElement.class),
  MACRO_PARAMETER("macro parameter", "Macro parameter", OCIcons.LOCAL_VARIABLE, OCElement.class),
  INCLUDE("include", "Include", OCIcons.MACRO, OCElement.class),
  /**
   * The only kind whose element class is plain PsiElement; none of the predicates below accepts
   * it.
   */
  LOCALIZED_STRING("localized string", "Localized string", OCIcons.STRING_FILE_ICON, PsiElement.class);

  private final String myNameLowercase;
  private final String myNameUppercase;
  private final Icon myIcon;
  private final Class<? extends PsiElement> myPsiElementClass;

  OCSymbolKind(String nameLowercase, String nameUppercase, Icon icon, Class<? extends PsiElement> psiElementClass) {
    myNameLowercase = nameLowercase;
    myNameUppercase = nameUppercase;
    myIcon = icon;
    myPsiElementClass = psiElementClass;
  }

  @NotNull
  public String getNameLowercase() {
    return myNameLowercase;
  }

  @NotNull
  public String getNameUppercase() {
    return myNameUppercase;
  }

  public Icon getIcon() {
    return myIcon;
  }

  /**
   * Nothing checks T against the stored class: asking a STRUCT kind for Class<OCMethod> hands back
   * OCStructLike.class under that type, and the mismatch only shows where the result is used.
   */
  @SuppressWarnings("unchecked")
  public <T extends PsiElement> Class<T> getPsiElementClass() {
    return (Class<T>)myPsiElementClass;
  }

  /**
   * A forward declaration: the symbol's definition stands elsewhere.
   */
  public boolean isPredefinition() {
    // These three kinds are those whose definition stands elsewhere; their paired declaration
    // kinds return false.
    return this == FUNCTION_PREDECLARATION || this == CPP_CONSTRUCTOR_PREDECLARATION || this == GLOBAL_VARIABLE_PREDEFINITION;
  }

  public boolean isClass() {
    return this == INTERFACE || this == IMPLEMENTATION || this == PROTOCOL;
  }

  public boolean isStructLike() {
    return this == STRUCT || this == UNION || this == ENUM;
  }

  public boolean isTypedefOrAlias() {
    return this == TYPEDEF || this == ALIAS_USING_SYMBOL;
  }

  /**
   * Unlike isTypedefOrAlias, this accepts TYPEDEF but not ALIAS_USING_SYMBOL.
   */
  public boolean isClassOrTypedef() {
    return isClass() || this == TYPEDEF;
  }

  /**
   * Kinds whose name stands for a type.
   */
  public boolean isType() {
    // For example TYPEDEF passes through isTypedefOrAlias and ENUM through isStructLike, while
    // NAMESPACE and MACRO pass no test and give false.
    return isClass() || isStructLike() || isTypedefOrAlias() || this == COMPATIBILITY_ALIAS || this == TEMPLATE_TYPE_PARAMETER;
  }

  public boolean isConstructor() {
    return this == CPP_CONSTRUCTOR_DECLARATION || this == CPP_CONSTRUCTOR_PREDECLARATION;
  }

  public boolean isCallable() {
    // Constructor kinds count as callable through isConstructor, in both their declaration and
    // predeclaration forms.
    return this == METHOD || this == FUNCTION_DECLARATION || this == FUNCTION_PREDECLARATION || isConstructor();
  }

  public boolean isGlobalVariable() {
    return this == GLOBAL_VARIABLE || this == GLOBAL_VARIABLE_PREDEFINITION;
  }

  public boolean isLocal() {
    return this == LOCAL_VARIABLE || this == PARAMETER || this == CATCH_EXCEPTION_VARIABLE;
  }

  /**
   * Kinds whose name may stand in an expression as a value.
   */
  public boolean isExpression() {
    // Types, namespaces, macros, using symbols and SYNTHESIZE_PROPERTY are left out, so for
    // example PROPERTY gives true and SYNTHESIZE_PROPERTY false.
    return isLocal() || isGlobalVariable() || isCallable() || this == ENUM_CONST || this == STRUCT_FIELD || this == INSTANCE_VARIABLE ||
           this == PROPERTY || this == TEMPLATE_VALUE_PARAMETER;
  }
}
