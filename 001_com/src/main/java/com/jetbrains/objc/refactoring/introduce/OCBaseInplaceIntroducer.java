package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCNamesValidator;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCExpressionStatement;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Introduces a name for an element: asks for the name, refuses one that is no identifier or that
 * a declaration in the scope already has, writes the declaration before the anchor and puts the
 * name in place of every occurrence.
 */
public abstract class OCBaseInplaceIntroducer<T extends PsiElement> {
  protected final Project myProject;
  protected final Editor myEditor;
  protected final T myExpression;
  protected final List<T> myOccurrences;
  protected final String myRefactoringName;

  protected OCBaseInplaceIntroducer(Project project, Editor editor, T expression, List<T> occurrences, String refactoringName) {
    myProject = project;
    myEditor = editor;
    myExpression = expression;
    myOccurrences = occurrences;
    myRefactoringName = refactoringName;
  }

  /**
   * This is the name the dialog proposes; subclasses give their own, such as "VALUE" or "_value".
   */
  protected String suggestName() {
    return "value";
  }

  /** The element the declaration goes before: by default the statement that holds the first occurrence, in the block that holds them all. */
  protected PsiElement getAnchor() {
    // With no occurrences found, the expression itself is the anchor.
    PsiElement statement = myOccurrences.isEmpty() ? myExpression : myOccurrences.get(0);
    // Occurrences come in document order, so the common parent of the first and the last holds
    // every one.
    PsiElement all = PsiTreeUtil.findCommonParent(statement, myOccurrences.isEmpty() ? statement : myOccurrences.get(myOccurrences.size() - 1));
    // This climbs to the child of the innermost block that also holds all occurrences. With no
    // such block it stops at the root.
    while (statement.getParent() != null && !(statement.getParent() instanceof OCBlockStatement && PsiTreeUtil.isAncestor(statement.getParent(), all, false))) {
      statement = statement.getParent();
    }
    return statement;
  }

  /** Where a declaration of the same name clashes with the new one. */
  protected abstract PsiElement getScope();

  protected abstract String getDeclarationText(String name);

  /** Why the name can't be taken, or null. */
  @Nullable
  protected String checkName(String name) {
    if (!OCNamesValidator.isIdentifier(name)) return "'" + name + "' is not a valid identifier";
    return checkDeclarations(getScope(), name);
  }

  /** The refusal of a name that a declaration in the scope already has, or null. */
  @Nullable
  protected static String checkDeclarations(PsiElement scope, String name) {
    // A declarator anywhere under the scope clashes, nested blocks included, not only the ones
    // before the anchor.
    for (OCDeclarator each : PsiTreeUtil.findChildrenOfType(scope, OCDeclarator.class)) {
      if (each instanceof PsiNamedElement && name.equals(((PsiNamedElement)each).getName())) {
        return "Duplicate declaration of " + (each.getSymbol() != null ? each.getSymbol().getNameWithKindLowercase() : "'" + name + "'");
      }
    }
    return null;
  }

  public boolean performInplaceRefactoring() {
    final String name = Messages.showInputDialog(myEditor.getComponent(), "Name:", myRefactoringName, null, suggestName(), null);
    // Null means the dialog was cancelled, and nothing is changed.
    if (name == null) return false;
    String error = checkName(name);
    if (error != null) {
      Messages.showErrorDialog(myProject, error, myRefactoringName);
      return false;
    }
    // the dialogs are done: the changes are one command, in a write action
    new WriteCommandAction(myProject, myRefactoringName) {
      protected void run(Result result) {
        introduce(name);
      }
    }.execute();
    return true;
  }

  /** Declares the name and puts it in place of the occurrences. */
  protected void introduce(String name) {
    Document document = myEditor.getDocument();
    PsiElement statement = getAnchor();
    // From the last occurrence back, so the offsets of the earlier ones still hold; the anchor
    // comes before them all. A statement that is the first occurrence alone gives way to the declaration.
    for (int i = myOccurrences.size() - 1; i >= 0; i--) {
      PsiElement each = myOccurrences.get(i);
      // The return skips the insertion below, so the declaration takes the statement's place
      // instead of going before it.
      if (each.getParent() == statement && statement instanceof OCExpressionStatement) {
        document.replaceString(statement.getTextRange().getStartOffset(), statement.getTextRange().getEndOffset(), getDeclarationText(name));
        addMemberDeclaration(name);
        return;
      }
      document.replaceString(each.getTextRange().getStartOffset(), each.getTextRange().getEndOffset(), getReplacementText(name));
    }
    // The anchor's start still holds, because every replacement lay after it.
    int anchor = statement.getTextRange().getStartOffset();
    String text = document.getText();
    // This copies the text from the line start to the anchor, so the anchor keeps its indentation
    // on the next line. For "    x = a + b;" it inserts the declaration, "\n" and four spaces.
    // With the anchor at offset 0, lastIndexOf gives -1 and lineStart 0.
    int lineStart = text.lastIndexOf('\n', anchor - 1) + 1;
    document.insertString(anchor, getDeclarationText(name) + "\n" + text.substring(lineStart, anchor));
    addMemberDeclaration(name);
  }

  /** What goes in place of each occurrence: by default the name. */
  protected String getReplacementText(String name) {
    return name;
  }

  /** Declares the name as a member of the class, where the subclass introduces one. */
  protected void addMemberDeclaration(String name) {
  }
}
