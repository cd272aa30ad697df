// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Each severity is highlighted with the attributes key of its name.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.Project;

public class SeverityRegistrar {
  private static final SeverityRegistrar INSTANCE = new SeverityRegistrar();

  public static SeverityRegistrar getInstance(Project project) {
    return INSTANCE;
  }

  public HighlightInfoType getHighlightInfoTypeBySeverity(HighlightSeverity severity) {
    // The platform gives the standard severities their own keys, not keys named after the
    // severity.
    final TextAttributesKey key = TextAttributesKey.createTextAttributesKey(severity.toString());
    return () -> key;
  }
}
