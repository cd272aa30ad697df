/*
 * Supplies the debugger's expression editors with documents that hold Objective-C code.
 * createDocument first asks OCDebugProcess for a PSI context element at the source position. When
 * one exists, it builds a code fragment bound to that context inside a write action and returns
 * the fragment's document. Without a context, the text goes into a standalone in-memory file
 * instead. If neither path yields a document, an IllegalStateException is thrown.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.EvaluationMode;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.jetbrains.objc.OCFileType;
import com.jetbrains.objc.psi.OCElementFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OCDebuggerEditorsProvider extends XDebuggerEditorsProvider {


  @Override
  @NotNull
  public FileType getFileType() {
    return OCFileType.INSTANCE;
  }

  @NotNull
  @Override
  public Document createDocument(@NotNull final Project project, @NotNull final String text, @Nullable final XSourcePosition sourcePosition,
                                 @NotNull final EvaluationMode mode) {
    // A null context selects the in-memory file branch below instead of a code fragment.
    final PsiElement context = OCDebugProcess.getContextElement(sourcePosition, project);

    if (context != null) {
      // run cannot return a value, so the fragment's document is passed out through the Result
      // holder and read back with getResultObject.
      Document document = new WriteAction<Document>() {
        @Override
        protected void run(final Result<Document> result) throws Throwable {
          // EXPRESSION mode accepts only a single expression; every other mode also allows
          // statements.
          PsiFile fragment = (mode == EvaluationMode.EXPRESSION)
                             ? OCElementFactory.expressionCodeFragment(text, project, context)
                             : OCElementFactory.expressionOrStatementsCodeFragment(text, project, context);

          result.setResult(PsiDocumentManager.getInstance(project).getDocument(fragment));
        }
      }.execute().getResultObject();

      // A null document here falls through to the exception; the in-memory file branch is not
      // tried.
      if (document != null) {
        return document;
      }
    }
    else {
      // The file is tied to no context element, so the text is not resolved against any source
      // code.
      LightVirtualFile file = new LightVirtualFile("oc-debug-editor-when-no-source-position-available.txt", text);
      Document document = FileDocumentManager.getInstance().getDocument(file);

      if (document != null) {
        return document;
      }
    }
    throw new IllegalStateException();
  }
}
