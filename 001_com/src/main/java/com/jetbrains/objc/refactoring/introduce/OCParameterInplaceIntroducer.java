package com.jetbrains.objc.refactoring.introduce;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.actions.intentions.utils.OCParenthesesUtils;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCCallable;
import com.jetbrains.objc.psi.OCElementFactory;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCFunctionPredefinition;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeInfo;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeSignatureUsageProcessor;
import com.jetbrains.objc.refactoring.changeSignature.OCMethodDescriptor;
import com.jetbrains.objc.refactoring.changeSignature.OCParameterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Introduce Parameter: the expression becomes a new last parameter of the method or function that holds it,
 * and the method's calls pass the expression for it (a Change Signature of the method).
 */
public class OCParameterInplaceIntroducer extends OCBaseInplaceIntroducer<PsiElement> {
  public OCParameterInplaceIntroducer(Project project, Editor editor, PsiElement expression, List<PsiElement> occurrences,
                                      String refactoringName) {
    super(project, editor, expression, occurrences, refactoringName);
  }

  @Override
  protected PsiElement getScope() {
    PsiElement method = getMethod();
    return method != null ? method : myExpression.getContainingFile();
  }

  @Override
  protected String getDeclarationText(String name) {
    // No statement is added here: the signature change in introduce declares the parameter.
    return "";
  }

  /** The method or function around the expression. */
  private OCCallable getMethod() {
    // Whichever of the two kinds is nearest above the expression.
    return PsiTreeUtil.getParentOfType(myExpression, OCMethod.class, OCFunctionPredefinition.class);
  }

  /** A method without parameters takes the new one after its name; else it gets a part of the name. */
  @Override
  protected void introduce(String name) {
    OCCallable method = getMethod();
    // Does nothing without a callable or without its symbol.
    if (method == null || method.getSymbol() == null) return;
    OCMethodDescriptor descriptor = OCMethodDescriptor.of(method.getSymbol());
    // a selector without parameters gets the new one in its only part
    List<OCParameterInfo> old = new ArrayList<OCParameterInfo>();
    for (OCParameterInfo each : descriptor.getParameters()) {
      if (!each.isSelectorOnly()) old.add(each);
    }
    // the expression's text around each self in it, whose place a call's receiver takes
    String text = myExpression.getText();
    int start = myExpression.getTextRange().getStartOffset();
    // Children come in text order, which the cutting below relies on; an expression that is itself
    // a reference is checked too.
    List<OCReferenceExpression> names = new ArrayList<OCReferenceExpression>(PsiTreeUtil.findChildrenOfType(myExpression, OCReferenceExpression.class));
    if (myExpression instanceof OCReferenceExpression) names.add((OCReferenceExpression)myExpression);
    final List<String> pieces = new ArrayList<String>();
    for (OCReferenceExpression each : names) {
      if (each.getSelfSuperToken() != OCElementTypes.SelfSuperToken.SELF) continue;
      // Example: "[self count] + 1" at offset 100, with self at 101 to 105, gives the piece "["
      // and leaves " count] + 1", with start becoming 105.
      pieces.add(text.substring(0, each.getTextRange().getStartOffset() - start));
      text = text.substring(each.getTextRange().getEndOffset() - start);
      start = each.getTextRange().getEndOffset();
    }
    pieces.add(text);
    final PsiFile file = myExpression.getContainingFile();
    // The array is one longer than the kept parameters, which leaves the last slot for the new
    // one.
    OCParameterInfo[] parameters = old.toArray(new OCParameterInfo[old.size() + 1]);
    // When it stands alone, the new parameter's selector part is the method's name; after other
    // parameters, it is the chosen name.
    parameters[parameters.length - 1] = new OCParameterInfo(-1, parameters.length == 1 ? descriptor.getName() : name, name, null,
                                                            OCVariableInplaceIntroducer.typeText((OCExpression)myExpression), myExpression.getText()) {
      /** A call passes the expression of its receiver (super's being self), in parentheses where it binds less tightly than a name. */
      @Override
      public String getDefaultValue(@Nullable String receiver) {
        if (receiver == null || receiver.equals("super")) return getDefaultValue();
        // The expression is just self, so the receiver stands in for it whole and needs no
        // parentheses.
        boolean alone = pieces.size() == 2 && pieces.get(0).isEmpty() && pieces.get(1).isEmpty();
        // With the pieces of the example above and the receiver obj, this gives "[obj count] + 1".
        return String.join(alone || OCParenthesesUtils.getPrecedence(OCElementFactory.expressionFromText(receiver, file)) == 0
                           ? receiver : "(" + receiver + ")", pieces);
      }
    };
    OCChangeInfo changeInfo = new OCChangeInfo(descriptor, descriptor.getCallableKind(), descriptor.getName(), descriptor.getReturnType(), parameters, null);
    Map<TextRange, String> occurrences = new HashMap<TextRange, String>();
    // Each occurrence is replaced by the name, keyed by its range, and all of them lie in the
    // method's file.
    for (PsiElement each : myOccurrences) occurrences.put(each.getTextRange(), name);
    Map<PsiFile, Map<TextRange, String>> edits = new HashMap<PsiFile, Map<TextRange, String>>();
    edits.put(method.getContainingFile(), occurrences);
    OCChangeSignatureUsageProcessor.processUsages(changeInfo, myProject, edits);
  }
}
