/*
 * Quick fix that rewrites the ownership qualifier in a declaration's type element. It scans the
 * element's leaves for the first token that ARCAttribute recognizes and replaces that token with
 * the new keyword, or with nothing to remove it. When no qualifier is present and the keyword is
 * not empty, the keyword and a space are put before the type element.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCTypeElement;
import com.jetbrains.objc.psi.types.ARCAttribute;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the declaration of a variable another ownership qualifier under automatic reference
 * counting: the qualifier its type has is replaced, or the new one goes before the type.
 */
public class OCChangeARCAttributeIntentionAction extends OCQuickFix {
  private final OCSymbol mySymbol;
  /**
   * A null attribute, or one without a keyword, means the qualifier is removed.
   */
  @Nullable private final ARCAttribute myAttribute;

  public OCChangeARCAttributeIntentionAction(@NotNull OCSymbol symbol, @Nullable ARCAttribute attribute) {
    mySymbol = symbol;
    myAttribute = attribute;
  }

  @Override
  protected String getTextInternal() {
    return myAttribute == null || myAttribute.getKeyword() == null
           ? "Remove the ownership qualifier of " + mySymbol.getNameWithKindLowercase()
           : "Make " + mySymbol.getNameWithKindLowercase() + " '" + myAttribute.getKeyword() + "'";
  }

  @NotNull
  public String getFamilyName() {
    return "Change ownership qualifier";
  }

  @Override
  protected boolean isAvailable() {
    return OCChangeTypeIntentionAction.findTypeElement(mySymbol) != null;
  }

  @Override
  protected void invoke(PsiFile file) {
    OCTypeElement typeElement = OCChangeTypeIntentionAction.findTypeElement(mySymbol);
    if (typeElement == null) return;
    PsiFile typeFile = typeElement.getContainingFile();
    // An empty keyword turns the replacement into a deletion of the existing qualifier token.
    String keyword = myAttribute == null || myAttribute.getKeyword() == null ? "" : myAttribute.getKeyword();
    // Walks leaves from the first child and stops at the first leaf outside the type element's
    // range, so tokens of the following code are never touched.
    for (PsiElement leaf = PsiTreeUtil.firstChild(typeElement); leaf != null && typeElement.getTextRange().contains(leaf.getTextRange());
         leaf = PsiTreeUtil.nextLeaf(leaf)) {
      if (ARCAttribute.fromElementType(leaf.getNode().getElementType()) != null) {
        OCChangeTextIntentionAction.replaceText(typeFile, leaf.getTextRange().getStartOffset(), leaf.getTextRange().getEndOffset(), keyword);
        // Only the first qualifier found is changed.
        return;
      }
    }
    // Removing a qualifier from a type that has none is a no-op.
    if (keyword.isEmpty()) return;
    int offset = typeElement.getTextRange().getStartOffset();
    OCChangeTextIntentionAction.replaceText(typeFile, offset, offset, keyword + " ");
  }
}
