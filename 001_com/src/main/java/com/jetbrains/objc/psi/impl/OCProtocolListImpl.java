/*
 * Wraps the parse-tree node of a protocol list, exposing its reference-element children as the
 * listed protocols and routing visitors to visitProtocolsList.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.psi.OCProtocolList;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCProtocolListImpl extends OCElementBase implements OCProtocolList {
  public OCProtocolListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<OCReferenceElement> getProtocols() {
    // Children of any other type are not included in the returned list.
    return findChildrenByType(OCElementTypes.REFERENCE_ELEMENT);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitProtocolsList(this);
  }
}
