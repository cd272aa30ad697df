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
    if (file.getContext() != null) return;
    com.intellij.psi.codeStyle.CodeStyleManager.getInstance(file.getProject()).reformatRange(file, startOffset, endOffset, true);
  }

  /**
   * Replaces the element, or the macro call it came from; returns the element now in the tree.
   */
  public static PsiElement replaceHandlingMacros(@NotNull PsiElement oldElement, @NotNull PsiElement newElement) {
    OCMacroRange range = OCElementUtil.getRangeInMacroCall(oldElement);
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
    StringBuilder names = new StringBuilder();
    for (OCReferenceElement each : ((OCProtocolList)parent).getProtocols()) names.append(each.getText()).append(", ");
    OCProtocolList list = (OCProtocolList)parent.replace(OCElementFactory.protocolListFromText(names + element.getText(), parent));
    List<OCReferenceElement> protocols = list.getProtocols();
    return (T)protocols.get(protocols.size() - 1);
  }
}
