/*
 * Introduces an instance variable. The base introducer replaces the occurrences in the method
 * first, and only then does addMemberDeclaration run. It adds a declaration to the instance
 * variable list of the implementation, using the implementation, type and insert that the
 * superclass supplies. It does nothing when either the implementation or its list is missing.
 */
package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCInstanceVariablesList;

import java.util.List;

/**
 * Introduce Instance Variable: the variable is declared in the instance variables of the class's
 * implementation.
 */
public class OCIvarInplaceIntroducer extends OCMemberInplaceIntroducer {
  public OCIvarInplaceIntroducer(Project project, Editor editor, PsiElement expression, List<PsiElement> occurrences,
                                 String refactoringName) {
    super(project, editor, expression, occurrences, refactoringName);
  }

  @Override
  protected String suggestName() {
    // The leading underscore follows the usual Objective-C naming of instance variables.
    return "_value";
  }

  @Override
  protected void addMemberDeclaration(String name) {
    OCImplementation implementation = getImplementation();
    OCInstanceVariablesList list = implementation == null ? null : PsiTreeUtil.findChildOfType(implementation, OCInstanceVariablesList.class);
    // Without a list nothing is declared, though the occurrences have already been rewritten by
    // then.
    if (list == null) return;
    String type = getType();
    // The declaration is indented four spaces, with a space before the name unless the type ends
    // in '*': "NSString *" and "_value" give "    NSString *_value;".
    String declaration = "    " + type + (type.endsWith("*") ? "" : " ") + name + ";\n";
    // A list whose text ends in '}' has braces, so the declaration goes just before the closing
    // one, at the end offset minus one.
    String text = list.getText();
    // Into the braces of the list, or a new pair of braces right after the class's name.
    if (text.endsWith("}")) insert(list.getContainingFile(), list.getTextRange().getEndOffset() - 1, declaration);
    else {
      String fileText = list.getContainingFile().getText();
      // The offset steps back over white space before the list: with "@implementation Foo\n" it
      // lands right after "Foo", giving "Foo {\n    int _value;\n}".
      int offset = list.getTextRange().getStartOffset();
      while (offset > 0 && Character.isWhitespace(fileText.charAt(offset - 1))) offset--;
      insert(list.getContainingFile(), offset, " {\n" + declaration + "}");
    }
  }
}
