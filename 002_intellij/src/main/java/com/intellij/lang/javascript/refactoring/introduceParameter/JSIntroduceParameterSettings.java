package com.intellij.lang.javascript.refactoring.introduceParameter;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceHandler;

/**
 * What Introduce Parameter asks: besides the name, the function that gets the parameter, the value
 * its calls pass, and whether the parameter is optional.
 */
public interface JSIntroduceParameterSettings extends JSBaseIntroduceHandler.BaseIntroduceSettings {
  JSFunction functionForIntroduceParameter();

  /**
   * The text each call passes for the new parameter.
   */
  String getInitialValue();

  /**
   * Whether the parameter is added as optional.
   */
  boolean addOptionalParameter();
}
