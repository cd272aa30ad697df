/*
 * Reports a relative path that names no file, when resolved from the style sheet's folder. The
 * path can come from a url(...) or from the string form of @import. Both visitor methods hand the
 * element and its path to check, which walks the path one segment at a time through the virtual
 * file system. A problem is reported only when a step of that walk finds nothing.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlToken;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a url(...), or the string of an @import, whose relative path names no file next to the
 * style sheet.
 */
public class CssUnknownTargetInspection extends CssBaseInspection {
  @NotNull
  public String getDisplayName() {
    return "Unknown target";
  }

  @NotNull
  public String getShortName() {
    return "CssUnknownTarget";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new CssElementVisitor() {
      public void visitXmlToken(XmlToken token) {
        CssUri uri = PsiTreeUtil.getParentOfType(token, CssUri.class);
        // Every token inside a url is visited, and only its first token starts the check, so each
        // url is checked once.
        if (uri == null || token != uri.getFirstChild()) return;
        check(uri, uri.getValue(), holder);
      }

      // the string form: @import "file.css";
      public void visitCssImport(CssImport cssImport) {
        CssString string = PsiTreeUtil.getChildOfType(cssImport, CssString.class);
        if (string != null) check(string, string.getValue(), holder);
      }
    };
  }

  private static void check(PsiElement element, String path, ProblemsHolder holder) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file.getVirtualFile();
    // Paths with a colon, such as a scheme, are skipped, as are absolute paths, fragment-only
    // references, empty paths and style sheets with no virtual file.
    if (path.isEmpty() || path.contains(":") || path.startsWith("/") || path.startsWith("#") || virtualFile == null) return;
    VirtualFile target = virtualFile.getParent();
    // The query or fragment is cut off first. Then .. moves up a folder, . and empty segments
    // stay, and any other segment looks up a child. For ../img/a.png?v=2 the walk goes up one
    // folder, then into img, then to a.png; a missing step leaves null and the path is reported.
    for (String part : path.split("[?#]")[0].split("/")) {
      if (target == null) break;
      target = part.equals("..") ? target.getParent() : part.equals(".") || part.isEmpty() ? target : target.findChild(part);
    }
    if (target == null) holder.registerProblem(element, "Cannot resolve file '" + path + "'", ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
  }
}
