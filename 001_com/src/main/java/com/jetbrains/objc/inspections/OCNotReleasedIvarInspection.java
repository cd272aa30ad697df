/*
 * Reports, when ARC is off, object instance variables declared inside an implementation whose
 * names never appear as the receiver of a release or autorelease message. The released names are
 * gathered by a tree walk over a text range into a field shared by the inspection instance and
 * guarded by locking on that set. Each visitor fills the set from the whole file on its first
 * declarator, then copies it. Every later check reads that private copy.
 */
package com.jetbrains.objc.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCInstanceVariableSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Without ARC: object instance variables of an implementation that the file never sends
 * "release" (or "autorelease") to.
 */
public class OCNotReleasedIvarInspection extends OCInspection {
  /**
   * Shared by every visitor of this inspection instance; every read and write synchronizes on the
   * set itself.
   */
  private final Set<String> myReleasedNames = new HashSet<String>();

  /** Collects the names the session's range releases. */
  public void inspectionStarted(@NotNull LocalInspectionToolSession session, boolean isOnTheFly) {
    // Clearing and refilling happen under one lock, so isIvarReleased never sees a half-built set.
    synchronized (myReleasedNames) {
      myReleasedNames.clear();
      collectReleases(session.getFile(), session.getStartOffset(), session.getEndOffset());
    }
  }

  private void collectReleases(PsiElement element, int start, int end) {
    // Subtrees wholly outside the range are skipped. With start 100, an element spanning 90 to 100
    // ends at the start and is left out.
    if (element.getTextRange().getEndOffset() <= start || element.getTextRange().getStartOffset() >= end) return;
    if (element instanceof OCSendMessageExpression) {
      OCSendMessageExpression message = (OCSendMessageExpression)element;
      OCExpression receiver = message.getReceiverExpression();
      String selector = message.getMessageSelector();
      // Only receivers that are reference expressions count, and their full text is stored: "[foo
      // release]" adds "foo", which is then compared with ivar names.
      if (receiver instanceof OCReferenceExpression && ("release".equals(selector) || "autorelease".equals(selector))) {
        myReleasedNames.add(receiver.getText());
      }
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collectReleases(child, start, end);
    }
  }

  public boolean isIvarReleased(@NotNull OCInstanceVariableSymbol symbol) {
    synchronized (myReleasedNames) {
      return myReleasedNames.contains(symbol.getName());
    }
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    final boolean onTheFly = isOnTheFly;
    return new OCVisitor() {
      // Per-visitor state: myStarted makes the file-wide collection run once, on the first
      // declarator visited.
      private boolean myStarted;
      // A private copy of the released names, so a later collection by another visitor cannot
      // change what this one checks.
      private Set<String> myReleased;

      @Override
      public void visitDeclarator(OCDeclarator declarator) {
        if (!myStarted) {
          PsiFile file = declarator.getContainingFile();
          synchronized (myReleasedNames) {
            // The session covers the whole file, from 0 to its length, so a release anywhere in
            // the file counts. The lock taken here is taken again inside inspectionStarted; Java
            // monitors are reentrant, so this does not block.
            inspectionStarted(new LocalInspectionToolSession(file, 0, file.getTextLength()), onTheFly);
            myReleased = new HashSet<String>(myReleasedNames);
          }
          myStarted = true;
        }
        OCSymbol symbol = declarator.getSymbol();
        // All five conditions must hold: an instance-variable symbol, declared under an
        // OCImplementation, with an object-pointer-compatible type, not in the released names, and
        // in a file with ARC disabled.
        if (symbol instanceof OCInstanceVariableSymbol && PsiTreeUtil.getParentOfType(declarator, OCImplementation.class) != null &&
            symbol.getResolvedType().isPointerToObjectCompatible() && !myReleased.contains(symbol.getName()) &&
            OCCompilerSettings.isArcDisabled(declarator.getContainingFile())) {
          PsiElement name = ((PsiNameIdentifierOwner)declarator).getNameIdentifier();
          // The problem is placed on the name identifier when there is one, and on the whole
          // declarator otherwise.
          holder.registerProblem(name != null ? name : declarator, "Instance variable '" + symbol.getName() + "' is not released",
                                 ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
        }
      }
    };
  }
}
