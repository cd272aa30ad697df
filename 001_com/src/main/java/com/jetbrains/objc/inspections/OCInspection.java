package com.jetbrains.objc.inspections;

import com.intellij.codeInspection.LocalInspectionTool;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the Objective-C inspections: the short name is the class name without its "OC" prefix
 * and "Inspection" suffix, e.g. "UnusedMacro".
 */
public abstract class OCInspection extends LocalInspectionTool {
  @NotNull
  @Override
  public String getShortName() {
    String name = getClass().getSimpleName();
    // "OCUnusedMacroInspection" gives "UnusedMacro"; a name with neither prefix nor suffix, as
    // "ARCIssues", is kept whole.
    if (name.startsWith("OC")) name = name.substring(2);
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }
}
