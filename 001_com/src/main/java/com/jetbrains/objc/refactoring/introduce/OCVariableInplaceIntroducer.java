package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCSymbolReference;

import java.util.List;

/**
 * Introduce Variable: a local variable of the expression's type, declared before the statement
 * that holds the first occurrence.
 */
public class OCVariableInplaceIntroducer extends OCBaseInplaceIntroducer<OCExpression> {
  public OCVariableInplaceIntroducer(Project project, Editor editor, OCExpression expression, List<OCExpression> occurrences,
                                     String refactoringName) {
    super(project, editor, expression, occurrences, refactoringName);
  }

  @Override
  protected PsiElement getScope() {
    PsiElement result = myExpression;
    while (result.getParent() != null && !(result.getParent() instanceof PsiFile) && !(result instanceof OCCallable)) result = result.getParent();
    return result;
  }

  @Override
  protected String getDeclarationText(String name) {
    return declarationText(myExpression, name);
  }

  /** "type name = expression;". */
  static String declarationText(OCExpression expression, String name) {
    String type = typeText(expression);
    // Example: "int", n and a + b give "int n = a + b;"; a pointer type keeps the star next to the
    // name.
    return type + (type.endsWith("*") ? "" : " ") + name + " = " + expression.getText() + ";";
  }

  /**
   * The expression's type as the code names it from the place (by a typedef's name, a template's arguments,
   * a namespace's qualifier), the type of a literal told by its form, and "id" where the type is not known.
   */
  static String typeText(OCExpression expression) {
    OCType written = expression.getType();
    // The written name is kept only when it means the same type here; otherwise the resolved
    // type's canonical name is used.
    String type = (isNamedFrom(written, expression) ? written : expression.getResolvedType()).getCanonicalName(true, true);
    String text = expression.getText();
    if (type == null || type.isEmpty() || type.contains("?")) {
      // Fallback by the literal's form: "42" gives int, "3.5" or ".5" gives double, text starting
      // with @" gives NSString *, and anything else, "1." included, gives id.
      type = text.matches("\\d+") ? "int" : text.matches("\\d*\\.\\d+") ? "double" : text.startsWith("@\"") ? "NSString *" : "id";
    }
    return type;
  }

  /** Whether the name the type is written with means the same type where it is looked up from the place. */
  private static boolean isNamedFrom(OCType type, OCExpression place) {
    if (!(type.getTerminalType() instanceof OCReferenceType)) return false;
    OCReferenceType name = (OCReferenceType)type.getTerminalType();
    // The same qualified name is looked up from the place, with the written protocols and
    // constness, so only the lookup differs.
    OCReferenceType here = new OCReferenceType(OCSymbolReference.getLocalReference(name.getReference().getQualifiedName(), place),
                                               name.getProtocolNames(), null);
    here.myConst = name.myConst;
    OCType meant = name.resolve(place.getContainingFile());
    // A name that resolves only to itself does not count.
    return !meant.equals(name) && meant.equals(here.resolve(place.getContainingFile()));
  }
}
