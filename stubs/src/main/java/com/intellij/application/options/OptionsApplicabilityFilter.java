// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Tells the code-style pages whether an option applies to a language (extension "optionsApplicabilityFilter").
package com.intellij.application.options;

public abstract class OptionsApplicabilityFilter {
  public abstract boolean isOptionApplicable(OptionId optionId);
}
