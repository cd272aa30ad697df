/*
 * Base for JavaScript local inspections. The platform asks buildVisitor for a visitor, and
 * buildVisitor hands the holder, plus a session over the holder's whole file, to the subclass's
 * createVisitor. Every subclass is grouped under "JavaScript" and takes its short name from its
 * class name.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

/**
 * Base of the JavaScript inspections: each gives the visitor that reports its problems; its short
 * name is its class name without "Inspection".
 */
public abstract class JSInspection extends LocalInspectionTool {
  public abstract String getDisplayName();

  public String getGroupDisplayName() {
    return "JavaScript";
  }

  public String getShortName() {
    return calcShortNameFromClass(getClass());
  }

  /**
   * Only a trailing "Inspection" is stripped: JSLintValidationInspection gives JSLintValidation,
   * and a class named Foo stays Foo.
   */
  public static String calcShortNameFromClass(Class<? extends LocalInspectionTool> aClass) {
    String name = aClass.getSimpleName();
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }

  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    // The session covers offsets 0 up to the file's text length, so the whole file.
    return createVisitor(holder, new LocalInspectionToolSession(holder.getFile(), 0, holder.getFile().getTextLength()));
  }

  protected abstract PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session);
}
