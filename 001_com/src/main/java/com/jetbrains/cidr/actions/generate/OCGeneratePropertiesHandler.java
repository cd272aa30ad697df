/*
 * Offers the instance variables that have no property yet. For each chosen one it writes a
 * property declaration into the interface and a synthesize line into the implementation. The
 * property name comes from propertyName, which the initializer generator also uses for its
 * parameter names. The property's semantics come from the variable's type.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCInterface;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.refactoring.OCNameSuggester;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCPropertySymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Declares a property, with its getter and setter, for each chosen instance variable: "@property"
 * in the interface and, where the names differ, "@synthesize name = ivar" in the implementation.
 */
public class OCGeneratePropertiesHandler extends OCObjCClassTextActionHandlerBase<OCInstanceVariableSymbol, OCGeneratePropertiesActionContext> {
  @Override
  protected String getActionTitle() {
    return "Generate Properties";
  }

  @Override
  protected String getChooserTitle() {
    return "Select Instance Variables to Generate Properties";
  }

  @NotNull
  @Override
  protected OCGeneratePropertiesActionContext evaluateActionContext(OCSymbolDeclarator<OCClassSymbol> classDeclaration) {
    // The context gets the class symbol, the type of its declaration and the declaration itself.
    return new OCGeneratePropertiesActionContext(classDeclaration.getSymbol(), ((OCClassDeclaration)classDeclaration).getType(true),
                                                 classDeclaration);
  }

  /** Instance variables that no property uses yet. */
  @Override
  protected Condition<OCInstanceVariableSymbol> getCandidatesFilter(final OCGeneratePropertiesActionContext context) {
    return new Condition<OCInstanceVariableSymbol>() {
      @Override
      public boolean value(OCInstanceVariableSymbol ivar) {
        CommonProcessors.FindFirstProcessor<OCPropertySymbol> property = new CommonProcessors.FindFirstProcessor<OCPropertySymbol>();
        context.getInterfaceSymbol().processMembersInAllCategories(propertyName(ivar), OCPropertySymbol.class, property, false);
        // A variable is left out when it was generated from a property, already has one, or when a
        // property of the derived name exists in the interface or any of its categories.
        return ivar.getGeneratedFromProperty() == null && ivar.getAssociatedProperty() == null && !property.isFound();
      }
    };
  }

  /** The property of an instance variable: "_name" and "name" both give "name". */
  static String propertyName(OCInstanceVariableSymbol ivar) {
    // When the suggester gives no name, the variable's own name is used unchanged.
    String name = OCNameSuggester.getClang4PropertyName(ivar.getName());
    return name != null ? name : ivar.getName();
  }

  @Override
  protected String getInsertText(PsiElement owner, List<OCInstanceVariableSymbol> ivars, OCGeneratePropertiesActionContext context) {
    StringBuilder result = new StringBuilder();
    for (OCInstanceVariableSymbol ivar : ivars) {
      String name = propertyName(ivar);
      if (owner instanceof OCInterface) {
        OCPropertySymbol.PropertySemantics semantics = OCPropertySymbol.getDefaultSemanticsForType(ivar.getType(), owner);
        String type = ivar.getType().getName();
        // ASSIGN adds nothing after "nonatomic", and any other semantics adds its lowercased name;
        // a type name that ends in "*" is joined to the property name without a space.
        result.append("@property (nonatomic").append(semantics == OCPropertySymbol.PropertySemantics.ASSIGN ? "" : ", " + semantics.name().toLowerCase())
          .append(") ").append(type).append(type.endsWith("*") ? "" : " ").append(name).append(";\n");
      }
      else if (owner instanceof OCImplementation) {
        // The variable is named only when the names differ: "_count" gives "@synthesize count =
        // _count;", and "count" gives "@synthesize count;".
        result.append("@synthesize ").append(name).append(name.equals(ivar.getName()) ? "" : " = " + ivar.getName()).append(";\n");
      }
    }
    // Any other owner gets an empty string, which the base class skips.
    return result.toString();
  }
}
