package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCDeclaration;
import com.jetbrains.objc.psi.OCProperty;
import com.jetbrains.objc.psi.OCPropertyAttributesList;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI node for an Objective-C property declaration inside a class, protocol or category.
 */
public class OCPropertyImpl extends OCElementBase implements OCProperty {
  public OCPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public OCClassDeclaration getContainingClass() {
    // Looks up the context chain rather than just parents, so a property in injected or copied
    // code still finds its class; null when none is around it.
    final OCClassDeclaration result = PsiTreeUtil.getContextOfType(this, OCClassDeclaration.class);
    return result;
  }

  @Override
  @Nullable
  public OCDeclaration getDeclaration_2() {
    // A plain declaration is preferred; a function predefinition is the fallback, and null means
    // neither child exists.
    OCDeclaration result = findChildByType(OCElementTypes.DECLARATION);
    if (result != null) return result;
    return findChildByType(OCElementTypes.FUNCTION_PREDEFINITION);
  }

  @Override
  public OCPropertyAttributesList getPropertyAttributesList() {
    return findChildByType(OCElementTypes.PROPERTY_ATTRIBUTES_LIST);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitProperty(this);
  }
}
