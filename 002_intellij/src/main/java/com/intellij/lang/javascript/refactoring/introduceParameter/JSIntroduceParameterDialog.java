package com.intellij.lang.javascript.refactoring.introduceParameter;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSNamesValidator;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;

/**
 * Asks the name of the new parameter (an identifier that the function does not declare or use yet)
 * and, when the expression occurs more than once, whether all occurrences are replaced. The calls pass the expression's text.
 */
public class JSIntroduceParameterDialog implements JSIntroduceParameterSettings,
                                                   JSBaseIntroduceHandler.BaseIntroduceDialog<JSIntroduceParameterSettings> {
  private final JSExpression[] myOccurrences;
  private final String myInitialValue;
  private final JSFunction myFunction;
  private String myName;
  private boolean myReplaceAll;

  public JSIntroduceParameterDialog(Project project, JSExpression[] occurrences, JSExpression selectedExpr, String initialValue, JSFunction function) {
    myOccurrences = occurrences;
    myInitialValue = initialValue;
    myFunction = function;
  }

  public JSIntroduceParameterSettings showAndGetSettings() {
    String title = JSBundle.message("javascript.introduce.parameter.title");
    // Offers "param" as the initial name; cancelling gives null.
    myName = Messages.showInputDialog((Project)null, JSBundle.message("javascript.introduce.parameter.name.prompt"), title,
                                      Messages.getQuestionIcon(), "param", null);
    // A cancelled or blank name ends the refactoring without a message. Surrounding spaces are
    // dropped.
    if (myName == null || myName.trim().isEmpty()) return null;
    myName = myName.trim();
    // a name that is no identifier, or that the function already declares or uses, is refused
    String problem = !new JSNamesValidator().isIdentifier(myName, myFunction.getProject()) ? "javascript.introduce.parameter.bad.name"
                     : usesName(myFunction, myName) ? "javascript.introduce.parameter.name.in.use" : null;
    if (problem != null) {
      Messages.showErrorDialog(myFunction.getProject(), JSBundle.message(problem, myName), title);
      return null;
    }
    // The question is asked only for more than one occurrence. With a single occurrence, replacing
    // only the selected expression is the same thing.
    myReplaceAll = myOccurrences.length > 1 &&
                   Messages.showYesNoDialog(JSBundle.message("javascript.introduce.replace.occurrences", myOccurrences.length), title,
                                            Messages.getQuestionIcon()) == Messages.YES;
    // The dialog itself serves as the settings.
    return this;
  }

  /** Whether a declaration in the function (a parameter, a variable, a function) or a plain name it refers to has the name. */
  private static boolean usesName(final JSFunction function, final String name) {
    // An array holds the result so that the anonymous visitor can set it.
    final boolean[] result = new boolean[1];
    // Only the children are visited, so the function's own name is not checked as a declaration.
    function.acceptChildren(new JSRecursiveElementVisitor() {
      public void visitElement(PsiElement element) {
        // Once true, the result stays true. A qualified reference such as obj.x does not count as
        // using x.
        result[0] |= element instanceof JSNamedElement && name.equals(((JSNamedElement)element).getName()) ||
                     element instanceof JSReferenceExpression && ((JSReferenceExpression)element).getQualifier() == null &&
                     name.equals(((JSReferenceExpression)element).getReferencedName());
        // This descends into the element's children; without it, only the function's direct
        // children would be checked.
        super.visitElement(element);
      }
    });
    return result[0];
  }

  public String getVariableName() {
    return myName;
  }

  public boolean isReplaceAllOccurences() {
    return myReplaceAll;
  }

  public JSFunction functionForIntroduceParameter() {
    return myFunction;
  }

  public String getInitialValue() {
    return myInitialValue;
  }

  public boolean addOptionalParameter() {
    // The new parameter is never optional.
    return false;
  }
}
