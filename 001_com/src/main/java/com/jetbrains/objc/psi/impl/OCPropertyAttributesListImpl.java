/*
 * Wraps the parse-tree node of a property attribute list, returning its attribute children and
 * routing visitors to their attribute-list callback.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCPropertyAttribute;
import com.jetbrains.objc.psi.OCPropertyAttributesList;
import com.jetbrains.objc.psi.OCVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCPropertyAttributesListImpl extends OCElementBase implements OCPropertyAttributesList {
  public OCPropertyAttributesListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<OCPropertyAttribute> getAttributes() {
    // Only nodes of type PROPERTY_ATTRIBUTE are collected, so any other children of the list node
    // are left out.
    return findChildrenByType(OCElementTypes.PROPERTY_ATTRIBUTE);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitPropertyAttributesList(this);
  }
}
