package com.jetbrains.objc.symbols;

import com.intellij.lang.NodeStructure;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.objc.preprocessor.OCMacroForeignLeafPsiElement;
import com.jetbrains.objc.preprocessor.OCMacroForeignLeafType;
import com.jetbrains.objc.psi.OCElement;

/**
 * A complex offset tells apart the tokens a macro expansion puts at one place of the text: the low
 * bits hold the text offset, the high bits the position in the macro's substitution plus one (0
 * for text written in the file). Adding to a complex offset moves its text offset only.
 */
public class OCSymbolOffsetUtil {
  /**
   * Text offsets take 22 bits, up to 4,194,303. The high 9 bits hold a position of at most 510,
   * stored as 511 or less, so a complex offset stays non-negative.
   */
  private static final int TEXT_BITS = 22;
  private static final int TEXT_MASK = (1 << TEXT_BITS) - 1;
  private static final int MAX_SUBSTITUTION = (1 << (31 - TEXT_BITS)) - 2;

  private OCSymbolOffsetUtil() {
  }

  public static int getTextOffset(int complexOffset) {
    return complexOffset & TEXT_MASK;
  }

  public static int getOffsetInSubstitution(int complexOffset) {
    // Gives -1 for a plain text offset.
    return (complexOffset >>> TEXT_BITS) - 1;
  }

  public static int getComplexOffset(int textOffset, int offsetInSubstitution) {
    // A zero or negative position gives the plain text offset. Example: (100, 3) gives (4 << 22) |
    // 100 = 16777316.
    if (offsetInSubstitution <= 0) return textOffset;
    // Positions above 510 are clamped, so such tokens at one text offset share a complex offset.
    return (Math.min(offsetInSubstitution, MAX_SUBSTITUTION) + 1) << TEXT_BITS | textOffset & TEXT_MASK;
  }

  public static <T> int getComplexOffset(NodeStructure<T> structure, T node) {
    IElementType type = structure.getTokenType(node);
    int subst = type instanceof OCMacroForeignLeafType ? ((OCMacroForeignLeafType)type).getOffsetInTopSubstitution() : 0;
    return getComplexOffset(structure.getStartOffset(node), subst);
  }

  /**
   * The element's start with the substitution position of its first leaf.
   */
  public static int getComplexOffset(PsiElement element) {
    PsiElement leaf = element;
    // The substitution position sits on leaves, so walk down first children to the first token.
    while (leaf.getFirstChild() != null) {
      leaf = leaf.getFirstChild();
    }
    int subst = leaf instanceof OCMacroForeignLeafPsiElement ? ((OCMacroForeignLeafPsiElement)leaf).getOffsetInTopSubstitution() : 0;
    return getComplexOffset(element.getTextRange().getStartOffset(), subst);
  }

  /**
   * The complex offset of an element as a symbol records it: OC elements know their own.
   */
  public static int getVirtualComplexOffset(PsiElement element) {
    return element instanceof OCElement ? ((OCElement)element).getComplexOffset() : getComplexOffset(element);
  }

  /**
   * Keeps the text offset of an enclosing node and takes the substitution position of the inner
   * node when it comes from a macro expansion at that place.
   */
  public static int adjast(int offset, int innerOffset) {
    // Takes the inner offset only when it carries a substitution position at the same text offset.
    // For example, outer 100 and inner 16777316 give 16777316, while outer 100 and inner 200 give
    // 100.
    if (innerOffset >>> TEXT_BITS == 0 || getTextOffset(innerOffset) != getTextOffset(offset)) return offset;
    return innerOffset;
  }
}
