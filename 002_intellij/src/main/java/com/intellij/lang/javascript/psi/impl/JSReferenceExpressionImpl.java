package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

public class JSReferenceExpressionImpl extends JSElementImpl implements JSReferenceExpression {
  public JSReferenceExpressionImpl() {
    super(JSElementTypes.REFERENCE_EXPRESSION);
  }

  public PsiElement getReferenceNameElement() {
    // The identifier token directly under this node: in a.b it is b, as a lies inside the
    // qualifier child.
    ASTNode name = findChildByType(JSTokenTypes.IDENTIFIER);
    return name == null ? null : name.getPsi();
  }

  public String getReferencedName() {
    PsiElement name = getReferenceNameElement();
    return name == null ? null : name.getText();
  }

  public PsiElement getElement() {
    return this;
  }

  public TextRange getRangeInElement() {
    PsiElement name = getReferenceNameElement();
    // Relative to this element: foo.bar at offset 100 has bar at 104..107, giving 4..7. Without an
    // identifier the whole text is the range.
    return name == null ? new TextRange(0, getTextLength()) : name.getTextRange().shiftRight(-getTextRange().getStartOffset());
  }

  public PsiElement resolve() {
    return JSResolveUtil.resolve(this);
  }

  public ResolveResult[] multiResolve(boolean incompleteCode) {
    List<PsiElement> targets = JSResolveUtil.multiResolve(this);
    ResolveResult[] results = new ResolveResult[targets.size()];
    // Targets keep the order multiResolve gives them.
    for (int i = 0; i < results.length; i++) results[i] = new PsiElementResolveResult(targets.get(i));
    return results;
  }

  public String getCanonicalText() {
    return getText();
  }

  /**
   * Whether it resolves to the element (and is not the name the element is defined under), to
   * the variable or property a function expression element is the value of, to the function a
   * property element holds, or to the property of a function element's name that holds a
   * reference to it (f: f).
   */
  public boolean isReferenceTo(PsiElement element) {
    // A null element runs the loop over an empty list and so matches nothing.
    for (PsiElement target : element == null ? new ArrayList<PsiElement>() : JSResolveUtil.multiResolve(this)) {
      if (element == target && !JSResolveUtil.isSelfReference(this) ||
          element instanceof JSFunctionExpression && (target instanceof JSVariable && ((JSVariable)target).getInitializer() == element ||
                                                      target instanceof JSProperty && ((JSProperty)target).getValue() == element) ||
          element instanceof JSProperty && ((JSProperty)element).getValue() == target ||
          element instanceof JSFunction && target instanceof JSProperty && ((JSProperty)target).getValue() instanceof JSReferenceExpression &&
          ((JSProperty)target).getName().equals(((JSFunction)element).getName()) && ((JSReferenceExpression)((JSProperty)target).getValue()).resolve() == element) {
        return true;
      }
    }
    return false;
  }

  /** Rename of what it refers to writes the new name over the referenced one, and over the name of the property of its name it is the value of (f: f). */
  public PsiElement handleElementRename(String newElementName) {
    PsiElement name = getReferenceNameElement();
    // In f: f the property name and the value name stay equal after the rename.
    if (getParent() instanceof JSProperty && ((JSProperty)getParent()).getValue() == this && getReferencedName() != null &&
        getReferencedName().equals(((JSProperty)getParent()).getName())) {
      ((JSProperty)getParent()).setName(newElementName);
    }
    // Replaced after the property check, since that check reads the old name.
    if (name != null) name.replace(JSChangeUtil.createNameIdentifier(getProject(), newElementName));
    return this;
  }

  public boolean isSoft() {
    return false;
  }

  public PsiReference[] getReferences() {
    // The element is its own single reference.
    return new PsiReference[]{this};
  }

  /**
   * The first expression child is the qualifier a in a.b; null for a plain name.
   */
  public JSExpression getQualifier() {
    return findChildByClass(JSExpression.class);
  }

  public void accept(JSElementVisitor visitor) {
    visitor.visitJSReferenceExpression(this);
  }
}
