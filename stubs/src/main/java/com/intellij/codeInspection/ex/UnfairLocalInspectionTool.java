// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Marks an inspection whose problems another pass (an external annotator) reports.
package com.intellij.codeInspection.ex;

public interface UnfairLocalInspectionTool {
}
