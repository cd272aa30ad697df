/*
 * Flags empty statements, meaning stray semicolons, and offers a quick fix that deletes them.
 * Bodies of loops and ifs are exempt, as is a semicolon that opens a non-injected top-level file
 * with only whitespace and comments before it.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSEmptyStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.validation.RemoveASTNodeFix;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;

public class JSUnnecessarySemicolonInspection extends JSInspection {
  /**
   * Returns the display name of the inspection.
   *
   * @return the inspection display name.
   */
  @NotNull
  public String getDisplayName() {
    return JSBundle.message("js.unnecessary.semicolon.inspection.name");
  }

  @Override
  protected JSElementVisitor createVisitor(final ProblemsHolder holder, LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSEmptyStatement(final JSEmptyStatement node) {
        final PsiElement parent = node.getParent();
        if (parent instanceof JSLoopStatement ||
            parent instanceof JSIfStatement) return;

        if (parent instanceof JSFile) {
          // A file with a context is injected into another file, and its leading semicolon is
          // reported like any other.
          if (parent.getContext() == null) {  // skip injection
            // Walks back over whitespace and comments to the earliest element before the
            // semicolon; if that is the file's first child, only such trivia precedes it.
            PsiElement elt = node;
            PsiElement prevSibling;

            while((prevSibling = elt.getPrevSibling()) != null && (prevSibling instanceof PsiWhiteSpace || prevSibling instanceof PsiComment)) elt = prevSibling;

            if (parent.getFirstChild() == elt) return;
          }
        }

        PsiElement firstChild = node.getFirstChild();
        // With a single child the whole statement node is removed; with several, only the first
        // child is, as start and end of the removed range are the same node.
        final ASTNode start = (firstChild == node.getLastChild() ? node : firstChild).getNode();
        holder.registerProblem(
          firstChild,
          JSBundle.message("js.unnecessary.semicolon.problem"),
          ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
          new RemoveASTNodeFix(
            "js.unnecessary.semicolon.fix.name", true, start, start)
        );
      }
    };
  }
}
