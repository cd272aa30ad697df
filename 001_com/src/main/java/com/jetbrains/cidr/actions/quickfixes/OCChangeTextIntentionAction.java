package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Replaces a range of a file's text by another text: inserts when the range is empty, deletes when
 * the new text is.
 */
public class OCChangeTextIntentionAction extends OCQuickFix {
  private final PsiFile myFile;
  private final int myOffset;
  private final int myLength;
  private final String myNewText;
  private final String myText;
  private final String myFamilyName;

  public OCChangeTextIntentionAction(@NotNull PsiFile file, int offset, int length, @NotNull String newText, @NotNull String text) {
    this(file, offset, length, newText, text, text);
  }

  public OCChangeTextIntentionAction(@NotNull PsiFile file, int offset, int length, @NotNull String newText, @NotNull String text,
                                     @NotNull String familyName) {
    myFamilyName = familyName;
    myFile = file;
    myOffset = offset;
    myLength = length;
    myNewText = newText;
    myText = text;
  }

  @Override
  protected String getTextInternal() {
    return myText;
  }

  @NotNull
  public String getFamilyName() {
    return myFamilyName;
  }

  @Override
  protected boolean isAvailable() {
    // The range must still fit the file, which may have changed since the fix was made.
    return myFile.isValid() && myOffset + myLength <= myFile.getTextLength();
  }

  @Override
  protected void invoke(PsiFile file) {
    replaceText(myFile, myOffset, myOffset + myLength, myNewText);
  }

  /**
   * Replaces the text from start to end in the file's tree: the token where the range starts takes
   * the new text with what stays of the tokens at both ends, the tokens after it up to the end go.
   */
  public static void replaceText(@NotNull PsiFile file, int start, int end, @NotNull String text) {
    PsiElement first = file.findElementAt(start);
    // At the very end of the file no element starts at the offset, so the last token is used.
    if (first == null && start > 0) first = file.findElementAt(start - 1);
    // An empty range makes the first and last token the same.
    PsiElement last = end > start ? file.findElementAt(end - 1) : first;
    if (first == null || last == null) return;
    int firstStart = first.getTextRange().getStartOffset();
    int lastStart = last.getTextRange().getStartOffset();
    // For token "foo" at 10 to 13, replacing 11 to 12 by "x" keeps "f" and "o" and gives "fxo".
    String newText = first.getText().substring(0, Math.max(0, Math.min(start - firstStart, first.getTextLength())))
                     + text + last.getText().substring(Math.min(Math.max(0, end - lastStart), last.getTextLength()));
    // An insertion past the end of the found token, as at the end of the file, is appended to it.
    if (end <= start && start >= firstStart + first.getTextLength()) newText = first.getText() + text;
    // The tokens after the first one, up to and including the last, are removed. The first is
    // replaced below.
    while (first != last) {
      PsiElement next = PsiTreeUtil.nextLeaf(first);
      if (next == null) break;
      ASTNode node = next.getNode();
      node.getTreeParent().removeChild(node);
      if (next == last) break;
    }
    ASTNode node = first.getNode();
    ASTNode parent = node.getTreeParent();
    // The new leaf takes the first token's element type whatever the new text is. It is added
    // before the old node, which is then removed.
    parent.addChild(new LeafPsiElement(node.getElementType(), newText), node);
    parent.removeChild(node);
  }
}
