// Stand-in for the IDE platform's class of this name: only the members this project calls.
// An annotator that runs an outside tool: it collects what the tool needs from the file, runs it
// (off the editor's thread in the IDE) and turns the result into annotations.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiFile;

public abstract class ExternalAnnotator<InitialInfoType, AnnotationResultType> {
  public InitialInfoType collectionInformation(PsiFile file) {
    return null;
  }

  public AnnotationResultType doAnnotate(InitialInfoType collectedInfo) {
    return null;
  }

  public void apply(PsiFile file, AnnotationResultType annotationResult, AnnotationHolder holder) {
  }
}
