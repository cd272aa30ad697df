// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.psi.PsiElement;

import java.util.regex.Pattern;

public class InspectionManagerEx {
  /** Whether a "noinspection ID" comment in the element's text turns the tool off for it. */
  public static boolean inspectionResultSuppressed(PsiElement place, LocalInspectionTool tool) {
    // Only the element's own text is searched, unlike the platform, which also looks at the
    // comments before it.
    return Pattern.compile("noinspection\\s+([\\w,]*,)?" + Pattern.quote(tool.getShortName()) + "\\b").matcher(place.getText()).find();
  }
}
