/*
 * Keeps a copied list of elements and deletes every one that is still valid, in list order,
 * through processElements with a processor that never stops it. The caller supplies the text and
 * the family name; the two-argument constructor uses the text for both.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Processor;
import com.jetbrains.objc.lang.OCChangeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Removes elements from the code, e.g. a redundant cast or a statement that is never reached.
 */
public class OCRemoveElementsIntentionAction extends OCQuickFix {
  /**
   * Copied, so later changes to the caller's collection do not reach this list.
   */
  private final List<PsiElement> myElements;
  private final String myText;
  private final String myFamilyName;

  public OCRemoveElementsIntentionAction(PsiElement element, String text) {
    this(Collections.singletonList(element), text, text);
  }

  public OCRemoveElementsIntentionAction(PsiElement element, String text, String familyName) {
    this(Collections.singletonList(element), text, familyName);
  }

  public OCRemoveElementsIntentionAction(Collection<? extends PsiElement> elements, String text, String familyName) {
    myElements = new ArrayList<PsiElement>(elements);
    myText = text;
    myFamilyName = familyName;
  }

  @Override
  protected String getTextInternal() {
    return myText;
  }

  @NotNull
  public String getFamilyName() {
    return myFamilyName;
  }

  /**
   * Passes each element that is still in the code to the processor, until it returns false.
   */
  protected void processElements(Processor<PsiElement> processor) {
    for (PsiElement element : myElements) {
      // Invalid elements are skipped without ending the loop, e.g. one inside an element already
      // deleted.
      if (element.isValid() && !processor.process(element)) return;
    }
  }

  @Override
  protected void invoke(PsiFile file) {
    processElements(new Processor<PsiElement>() {
      public boolean process(PsiElement element) {
        // Returning true keeps the loop going over all elements.
        OCChangeUtil.delete(element);
        return true;
      }
    });
  }
}
