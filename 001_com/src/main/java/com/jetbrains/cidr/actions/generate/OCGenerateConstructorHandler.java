/*
 * Builds an instance initializer from the chosen instance variables. performAction derives the
 * signature and the parameter list, stores both in the context, and then lets the text base class
 * insert into the interface and the implementation; getInsertText reads them back for each
 * element. The superclass initializer it calls is found once, when the context is made. An element
 * that already has a method of the new selector is left alone.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.CommonProcessors;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCInterface;
import com.jetbrains.objc.psi.OCSymbolDeclarator;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;
import com.jetbrains.objc.refactoring.changeSignature.OCParameterInfo;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Writes an initializer that takes a value for each chosen instance variable: its declaration in
 * the interface and, in the implementation, a body that calls the superclass's init and assigns
 * the instance variables.
 */
public class OCGenerateConstructorHandler extends OCObjCClassTextActionHandlerBase<OCInstanceVariableSymbol, OCGenerateConstructorActionContext> {
  @Override
  protected String getActionTitle() {
    return "Generate Initializer";
  }

  @Override
  protected String getChooserTitle() {
    return "Select Instance Variables to Initialize";
  }

  @Override
  protected boolean allowEmptySelection() {
    // True: with no instance variable chosen, a plain "- (id)init" is still generated.
    return true;
  }

  /** The context's method is the "init" of a superclass, which the new initializer calls. */
  @NotNull
  @Override
  protected OCGenerateConstructorActionContext evaluateActionContext(OCSymbolDeclarator<OCClassSymbol> classDeclaration) {
    final OCClassSymbol symbol = classDeclaration.getSymbol();
    OCObjectType type = ((OCClassDeclaration)classDeclaration).getType(true);
    CommonProcessors.FindFirstProcessor<OCMethodSymbol> superInit = new CommonProcessors.FindFirstProcessor<OCMethodSymbol>() {
      @Override
      protected boolean accept(OCMethodSymbol method) {
        // Only an instance method declared outside this class, so the class's own init is never
        // picked as the one to call.
        return !method.isStatic() && !method.getParent().isSameClass(symbol);
      }
    };
    // Without a type nothing is searched, and the context is made with whatever the processor
    // holds, which is no method.
    if (type != null) type.processMembers("init", OCMethodSymbol.class, superInit, true, false);
    return new OCGenerateConstructorActionContext(symbol, superInit.getFoundValue(), classDeclaration);
  }

  @Override
  protected void performAction(Project project, Editor editor, PsiFile file, OCGenerateConstructorActionContext context,
                               List<OCInstanceVariableSymbol> ivars) {
    // "initWithA:(A)a b:(B)b", or "init" without instance variables.
    StringBuilder signature = new StringBuilder("- (id)");
    List<OCParameterInfo> parameters = new ArrayList<OCParameterInfo>();
    for (OCInstanceVariableSymbol ivar : ivars) {
      // Each parameter is named after the instance variable's property name, which is also the
      // name given to the generated property.
      String name = OCGeneratePropertiesHandler.propertyName(ivar);
      // Only the first part carries "initWith" and the capitalized name: for the names "name" and
      // "count" the parts are "initWithName" and "count".
      String selector = parameters.isEmpty() ? "initWith" + Character.toUpperCase(name.charAt(0)) + name.substring(1) : name;
      OCParameterInfo parameter = new OCParameterInfo(-1, selector, name, ivar.getType(), null, null);
      signature.append(parameters.isEmpty() ? "" : " ").append(selector).append(":(").append(parameter.getTypeText()).append(')').append(name);
      parameters.add(parameter);
    }
    // With no instance variables the signature ends as "- (id)init".
    if (parameters.isEmpty()) signature.append("init");
    context.setMethodSignature(signature.toString());
    context.setParameters(parameters);
    // The signature and the parameters must be in the context before super.performAction, because
    // getInsertText reads them for each element.
    super.performAction(project, editor, file, context, ivars);
  }

  /** Nothing where the class has a method of the initializer's selector already. */
  @Override
  protected String getInsertText(PsiElement owner, List<OCInstanceVariableSymbol> ivars, OCGenerateConstructorActionContext context) {
    List<OCParameterInfo> parameters = context.getParameters();
    // The selector checked against existing methods: "init" with no parameters, else the one
    // OCChangeInfo forms from the parameter list.
    String selector = parameters.isEmpty() ? "init" : OCChangeInfo.selectorOf(parameters.toArray(new OCParameterInfo[0]));
    if (owner instanceof OCInterface) {
      // The interface gets only the declaration, and nothing when it or one of its categories
      // already has an instance method of that selector.
      return OCClassActionContext.hasMethod(context.getInterfaceSymbol(), selector, false) ? null : context.getMethodSignature() + ";\n";
    }
    // Any other element, and an implementation that already has the method, get nothing.
    if (!(owner instanceof OCImplementation) || OCClassActionContext.hasMethod(context.getImplementationSymbol(), selector, false)) return null;
    // Without ARC an object is retained by the instance variable that keeps it.
    boolean retain = OCCompilerSettings.isArcDisabled(owner.getContainingFile());
    StringBuilder result = new StringBuilder(context.getMethodSignature()).append(" {\n");
    // Calls the superclass initializer found when the context was made, by its name, and assigns
    // only when self is non-nil.
    result.append("    self = [super ").append(context.getData().getName()).append("];\n    if (self) {\n");
    for (int i = 0; i < ivars.size(); i++) {
      OCInstanceVariableSymbol ivar = ivars.get(i);
      // Parameters line up with instance variables by index, since performAction built both in the
      // same order.
      String value = context.getParameters().get(i).getName();
      // Without ARC, an object pointer is stored as "[name retain]".
      if (retain && ivar.getType().isPointerToObjectCompatible()) value = "[" + value + " retain]";
      // A parameter with the variable's own name hides it, so the assignment goes through
      // "self->": "count" gives "self->count = count;", while "_name" gives "_name = name;".
      result.append("        ").append(ivar.getName().equals(context.getParameters().get(i).getName()) ? "self->" : "")
        .append(ivar.getName()).append(" = ").append(value).append(";\n");
    }
    return result.append("    }\n    return self;\n}\n").toString();
  }
}
