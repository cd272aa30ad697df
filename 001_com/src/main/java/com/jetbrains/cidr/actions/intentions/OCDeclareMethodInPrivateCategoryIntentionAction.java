package com.jetbrains.cidr.actions.intentions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCImplementation;
import com.jetbrains.objc.psi.OCInterface;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares the method defined at the caret in the class extension ("@interface Name ()") of its
 * class in the same file, so that the rest of the file may use it without the public interface
 * declaring it.
 */
public class OCDeclareMethodInPrivateCategoryIntentionAction extends OCDeclareMethodInInterfaceIntentionAction {
  @NotNull
  @Override
  public String getText() {
    return "Declare method in private category";
  }

  /** Only for a method the public interface does not declare either. */
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // The parent check already uses this class's getClassDeclaration: the extension must exist,
    // have "@end" and not declare the method.
    if (!super.isAvailable(project, editor, file)) return false;
    // This is the public interface; with none, nothing else stands in the way.
    OCClassDeclaration publicInterface = super.getClassDeclaration(project, editor, file);
    // The parent's check passed, so there is a candidate here.
    return publicInterface == null || !declares(publicInterface, locateCandidate(project, editor, file).getName());
  }

  @Nullable
  @Override
  protected OCClassDeclaration getClassDeclaration(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    OCImplementation implementation = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), OCImplementation.class);
    // Only an extension in the caret's file is used.
    return implementation == null ? null : findClassExtension(file, implementation.getName());
  }

  /** The "@interface Name ()" of the file. */
  @Nullable
  static OCInterface findClassExtension(@NotNull PsiFile file, String className) {
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof OCInterface && className.equals(((OCInterface)child).getName()) &&
          child.getText().replaceAll("\\s", "").startsWith("@interface" + className + "()")) {
        return (OCInterface)child;
      }
    }
    return null;
  }
}
