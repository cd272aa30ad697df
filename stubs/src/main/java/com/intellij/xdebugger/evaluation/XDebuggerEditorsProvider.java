// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.evaluation;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XSourcePosition;

/** Makes the documents the debugger's expression editors (evaluate, watches) edit. */
public abstract class XDebuggerEditorsProvider {
  public abstract FileType getFileType();

  public abstract Document createDocument(Project project, String text, XSourcePosition sourcePosition, EvaluationMode mode);
}
