/*
 * Protocol declaration element: it reports the protocol symbol class to the shared
 * class-declaration base and builds its object type by resolving an id reference, qualified by the
 * protocol's own name, against the containing file. It also supplies the protocol icon and its
 * visitor callback.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCProtocol;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCProtocolSymbol;
import com.jetbrains.objc.ui.OCIcons;

import java.util.Collections;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCProtocolImpl extends OCClassDeclarationBaseImpl<OCProtocolSymbol> implements OCProtocol {
  public OCProtocolImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Nullable
  @Override
  public OCObjectType getType() {
    return getType(false);
  }

  @Override
  protected Class<? extends OCClassSymbol> getSymbolClass() {
    return OCProtocolSymbol.class;
  }

  @Override
  public OCObjectType getType(boolean ignoreImports) {
    final String name = getName();
    // For a protocol named P this is the type id<P>; a nameless protocol gets a bare id with no
    // protocols.
    OCType protocolType = new OCReferenceType("id", name != null ? Collections.singletonList(name) : Collections.<String>emptyList());
    protocolType = protocolType.resolve(getContainingOCFile(), ignoreImports);
    // Only a resolution that ends in a pointer to an object yields a result, namely the pointee
    // type; anything else returns null.
    return protocolType.isPointerToObject() ? (OCObjectType)((OCPointerType)protocolType).getRefType() : null;
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitProtocol(this);
  }

  @Override
  public Icon getIcon(int flags) {
    return OCIcons.PROTOCOL;
  }

}
