/*
 * Reads a lambda capture list by walking its direct children: getCaptureDefault scans the tokens
 * in order for a default marker, and getReferencedElements collects the captured names.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCLambdaIntroducer;
import com.jetbrains.objc.psi.OCReferenceElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

/**
 * "[&, count]": the captures of a C++ lambda.
 */
public class OCLambdaIntroducerImpl extends OCElementBase implements OCLambdaIntroducer {
  public OCLambdaIntroducerImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The '=' or '&' that captures every name by value or by reference, not one before a name.
   */
  @Nullable
  public ASTNode getCaptureDefault() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      Object type = OCElementUtil.getElementType(child);
      if (type == OCTokenTypes.EQ) return child.getNode();
      // An '&' followed, past whitespace, by a reference element captures that one name by
      // reference, as in '&count'; any other '&' is the default, as in '[&, count]'.
      if (type == OCTokenTypes.AND && !(PsiTreeUtil.skipSiblingsForward(child, PsiWhiteSpace.class) instanceof OCReferenceElement)) {
        return child.getNode();
      }
    }
    // Null when neither token appears, as in '[count]'.
    return null;
  }

  public List<OCReferenceElement> getReferencedElements() {
    return Arrays.asList(findChildrenByClass(OCReferenceElement.class));
  }
}
