// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Compares two trees leaf by leaf, skipping the elements the filter rejects.
package com.intellij.codeInsight;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PsiEquivalenceUtil {
  /**
   * This stub ignores the resolved-elements comparator and the comments flag and compares
   * references by their text, while the platform compares what they resolve to and skips comments
   * unless they are significant.
   */
  public static boolean areElementsEquivalent(PsiElement element1, PsiElement element2, Comparator<PsiElement> resolvedElementsComparator,
                                              Comparator<PsiElement> leafElementsComparator, Condition<PsiElement> isElementSignificantCondition,
                                              boolean areCommentsSignificant) {
    List<PsiElement> children1 = significantChildren(element1, isElementSignificantCondition);
    List<PsiElement> children2 = significantChildren(element2, isElementSignificantCondition);
    if (children1.isEmpty() && children2.isEmpty()) {
      return leafElementsComparator != null ? leafElementsComparator.compare(element1, element2) == 0 : element1.getText().equals(element2.getText());
    }
    if (children1.size() != children2.size()) return false;
    for (int i = 0; i < children1.size(); i++) {
      if (!areElementsEquivalent(children1.get(i), children2.get(i), resolvedElementsComparator, leafElementsComparator,
                                 isElementSignificantCondition, areCommentsSignificant)) {
        return false;
      }
    }
    return true;
  }

  private static List<PsiElement> significantChildren(PsiElement element, Condition<PsiElement> condition) {
    List<PsiElement> result = new ArrayList<PsiElement>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (condition == null || condition.value(child)) result.add(child);
    }
    return result;
  }
}
