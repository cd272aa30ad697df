// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Makes the reference of a path written in an attribute value: to the file it names relative to
// the folder of the file that holds it.
package com.intellij.openapi.paths;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;

public class PathReferenceManager {
  private static final PathReferenceManager ourInstance = new PathReferenceManager();

  public static PathReferenceManager getInstance() {
    return ourInstance;
  }

  /**
   * One reference covers the whole path, ignoring endingSlashNotAllowed and relativePathsAllowed;
   * the platform makes one per path segment.
   */
  public PsiReference[] createReferences(final PsiElement element, final boolean soft, boolean endingSlashNotAllowed, boolean relativePathsAllowed) {
    final String text = element.getText();
    final int quote = text.length() >= 2 && (text.charAt(0) == '"' || text.charAt(0) == '\'') ? 1 : 0;
    final String path = text.substring(quote, text.length() - quote);
    if (path.isEmpty()) return PsiReference.EMPTY_ARRAY;
    return new PsiReference[]{new PsiReference() {
      public PsiElement getElement() {
        return element;
      }

      public TextRange getRangeInElement() {
        return new TextRange(quote, quote + path.length());
      }

      public PsiElement resolve() {
        PsiFile file = element.getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        VirtualFile target = virtualFile == null || virtualFile.getParent() == null ? null : virtualFile.getParent().findFileByRelativePath(path);
        return target == null ? null : PsiManager.getInstance(element.getProject()).findFile(target);
      }

      public String getCanonicalText() {
        return path;
      }

      public boolean isReferenceTo(PsiElement other) {
        return other != null && other == resolve();
      }

      public boolean isSoft() {
        return soft;
      }
    }};
  }
}
