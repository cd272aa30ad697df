package com.jetbrains.objc.lang;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCProtocolList;
import com.jetbrains.objc.psi.OCReferenceElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Changes of the tree that keep macro calls whole: an element that stands for text of a macro's
 * expansion is changed where the expansion's text was written.
 */
public class OCChangeUtil {
  private OCChangeUtil() {
  }

  /**
   * Reformats the range of the file (its document, when it has one), unless the file is a fragment
   * of another language's text, whose layout that text's formatter owns.
   */
  public static void reformatTextIfNotInjected(@NotNull com.intellij.psi.PsiFile file, int startOffset, int endOffset) {
    // A non-null context marks a fragment injected into another file; its layout is left alone.
    if (file.getContext() != null) return;
    com.intellij.psi.codeStyle.CodeStyleManager.getInstance(file.getProject()).reformatRange(file, startOffset, endOffset, true);
  }

  /**
   * Replaces the element, or the macro call it came from; returns the element now in the tree.
   */
  public static PsiElement replaceHandlingMacros(@NotNull PsiElement oldElement, @NotNull PsiElement newElement) {
    OCMacroRange range = OCElementUtil.getRangeInMacroCall(oldElement);
    // An element from a macro's own body is changed by replacing the whole call. One from an
    // argument stands in the call's written text, so it is replaced directly.
    PsiElement target = range != null && !range.mapsToArguments() ? range.getMacroCall() : oldElement;
    return target.replace(newElement);
  }

  public static void delete(@NotNull PsiElement element) {
    element.delete();
  }

  /**
   * Adds the element to the parent before the anchor, or at its end when there is no anchor.
   */
  public static PsiElement addHandlingMacros(@NotNull PsiElement parent, @NotNull PsiElement element, @Nullable PsiElement anchor) {
    return anchor != null ? parent.addBefore(element, anchor) : parent.add(element);
  }

  /**
   * Adds the callable as the last member of the class, before its "@end"; returns it as it is in
   * the tree.
   */
  public static <T extends PsiElement> T add(@NotNull com.jetbrains.objc.psi.OCClassDeclaration aClass, @NotNull T callable) {
    // Only a last child whose text is exactly "@end" anchors the insertion; otherwise the callable
    // goes after everything.
    PsiElement end = aClass.getLastChild();
    //noinspection unchecked
    return (T)addHandlingMacros(aClass, callable, end != null && end.getText().equals("@end") ? end : null);
  }

  /**
   * Adds the callable at the end of the file; returns it as it is in the tree.
   */
  public static <T extends PsiElement> T add(@NotNull com.intellij.psi.PsiFile file, @NotNull T callable) {
    //noinspection unchecked
    return (T)addHandlingMacros(file, callable, null);
  }

  /**
   * Adds the element at the end of the parent: of a block, before its closing brace; a protocol to
   * a protocol list as "<A, B>" reads, the list written anew. Returns the element as it stands in
   * the tree.
   */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T add(@NotNull PsiElement parent, @NotNull T element) {
    if (!(parent instanceof OCProtocolList)) {
      PsiElement anchor = parent instanceof OCBlockStatement ? ((OCBlockStatement)parent).getClosingBrace() : null;
      return (T)addHandlingMacros(parent, element, anchor);
    }
    // With protocols A and B and new C, the text is "A, B, C"; an empty list gives just "C".
    StringBuilder names = new StringBuilder();
    for (OCReferenceElement each : ((OCProtocolList)parent).getProtocols()) names.append(each.getText()).append(", ");
    // The whole list is replaced, so parent is invalid afterwards. The result is the last protocol
    // of the new list, not the element passed in.
    OCProtocolList list = (OCProtocolList)parent.replace(OCElementFactory.protocolListFromText(names + element.getText(), parent));
    List<OCReferenceElement> protocols = list.getProtocols();
    return (T)protocols.get(protocols.size() - 1);
  }

  /**
   * Where text goes into the parent before the anchor: before the top-level child of the parent that
   * holds the anchor (the next one after white space), never before the opening brace of a struct
   * (there, and without an anchor, before its closing brace); null when the text goes at its end.
   */
  @Nullable
  public static PsiElement getRealAnchorForInsertion(@NotNull PsiElement parent, @Nullable PsiElement anchor) {
    // This climbs from the anchor to the parent's direct child, then skips white space forward. An
    // anchor outside the parent, or only white space after it, ends at null, which means the end.
    PsiElement child = anchor;
    while (child != null && child.getParent() != parent) child = child.getParent();
    while (child instanceof com.intellij.psi.PsiWhiteSpace) child = child.getNextSibling();
    if (parent instanceof com.jetbrains.objc.psi.OCStructLike) {
      int membersStart = ((com.jetbrains.objc.psi.OCStructLike)parent).getMembersStartOffset();
      // With no anchor, or one before where members start, the insertion goes before the closing
      // brace. That brace is found by walking back from the last child; with no "}" the result is
      // null.
      if (child == null || child.getTextRange().getStartOffset() < membersStart) {
        PsiElement brace = parent.getLastChild();
        while (brace != null && !"}".equals(brace.getText())) brace = brace.getPrevSibling();
        return brace;
      }
    }
    return child;
  }

  /**
   * Replaces the length characters at the offset of the file's text (an offset of the tree as it was
   * before the documents changed in this command) with the text, in the file's document; with
   * commit, the tree is brought up to the document then.
   */
  public static void changeText(@NotNull com.intellij.openapi.project.Project project, @NotNull com.intellij.psi.PsiFile file, int offset,
                                int length, @NotNull String text, boolean commit) {
    com.intellij.psi.PsiDocumentManager manager = com.intellij.psi.PsiDocumentManager.getInstance(project);
    com.intellij.openapi.editor.Document document = manager.getDocument(file);
    if (document == null) return;
    // Offsets from the tree lag behind edits already made to the document in this command; the
    // shift brings the offset up to the document.
    offset += com.jetbrains.cidr.actions.generate.OCClassTextActionHandlerBase.shiftOf(document, file, offset);
    document.replaceString(offset, offset + length, text);
    // This commits every document of the project, not only this file's.
    if (commit) manager.commitAllDocuments();
  }
}
