// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Changes the text of an element by replacing it with the element parsed from its new text, in a
// file of the same type.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

public class ElementManipulators {
  /**
   * Never null here, unlike the platform, which returns null when no manipulator is registered for
   * the element.
   */
  public static <T extends PsiElement> ElementManipulator<T> getManipulator(T element) {
    return new ElementManipulator<T>() {
      @SuppressWarnings("unchecked")
      public T handleContentChange(T element, TextRange range, String newContent) throws IncorrectOperationException {
        PsiFile file = element.getContainingFile();
        String text = file.getText();
        int start = element.getTextRange().getStartOffset();
        String newText = text.substring(0, start + range.getStartOffset()) + newContent + text.substring(start + range.getEndOffset());
        PsiFile copy = PsiFileFactory.getInstance(file.getProject()).createFileFromText(file.getName(), file.getFileType(), newText);
        PsiElement replacement = copy.findElementAt(start);
        while (replacement != null && replacement.getTextRange().getStartOffset() == start &&
               replacement.getNode().getElementType() != element.getNode().getElementType()) {
          replacement = replacement.getParent();
        }
        if (replacement == null) throw new IncorrectOperationException("Can't change " + element);
        return (T)element.replace(replacement);
      }
    };
  }
}
