package com.intellij.lang.javascript.refactoring.introduceParameter;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

/**
 * Asks the name of the new parameter and, when the expression occurs more than once, whether all
 * occurrences are replaced. The calls pass the expression's text.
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
    myName = Messages.showInputDialog((Project)null, JSBundle.message("javascript.introduce.parameter.name.prompt"), title,
                                      Messages.getQuestionIcon(), "param", null);
    if (myName == null || myName.trim().isEmpty()) return null;
    myName = myName.trim();
    myReplaceAll = myOccurrences.length > 1 &&
                   Messages.showYesNoDialog(JSBundle.message("javascript.introduce.replace.occurrences", myOccurrences.length), title,
                                            Messages.getQuestionIcon()) == Messages.YES;
    return this;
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
    return false;
  }
}
