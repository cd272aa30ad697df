/*
 * Reports every option ID as not applicable, whatever option is asked about.
 */
package com.jetbrains.cidr.settings;

import com.intellij.application.options.OptionId;
import com.intellij.application.options.OptionsApplicabilityFilter;

public class OCOptionsApplicabilityFilter extends OptionsApplicabilityFilter {
  @Override
  public boolean isOptionApplicable(OptionId optionId) {
    return false;
  }
}
