/*
 * Declares the introducer's capture default node and the elements it references.
 */
package com.jetbrains.objc.psi;

import com.intellij.lang.ASTNode;

import java.util.List;

public interface OCLambdaIntroducer extends OCElement {
  ASTNode getCaptureDefault();

  List<OCReferenceElement> getReferencedElements();
}
