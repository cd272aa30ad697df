/*
 * Supplies the two member-specific steps of the member introducer: the text that replaces each
 * occurrence, and the property line written into the interface's text before its @end.
 */
package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.List;

/**
 * Introduce Property: the property is declared in the class's interface, and read and written
 * through self.
 */
public class OCPropertyInplaceIntroducer extends OCMemberInplaceIntroducer {
  public OCPropertyInplaceIntroducer(Project project, Editor editor, PsiElement expression, List<PsiElement> occurrences,
                                     String refactoringName) {
    super(project, editor, expression, occurrences, refactoringName);
  }

  @Override
  protected String getReplacementText(String name) {
    return "self." + name;
  }

  @Override
  protected void addMemberDeclaration(String name) {
    PsiElement declaration = getInterface();
    if (declaration == null) return;
    String type = getType();
    int end = -1;
    // Scans the interface's children from last to first and stops at the first "@end"; without
    // one, the line goes at the interface's end offset.
    for (PsiElement child = declaration.getLastChild(); child != null && end < 0; child = child.getPrevSibling()) {
      if ("@end".equals(child.getText())) end = child.getTextRange().getStartOffset();
    }
    // A pointer type is joined to the name directly, giving "NSString *name", while "int" gets a
    // space: "int name".
    insert(declaration.getContainingFile(), end >= 0 ? end : declaration.getTextRange().getEndOffset(),
           "@property (nonatomic) " + type + (type.endsWith("*") ? "" : " ") + name + ";\n");
  }
}
