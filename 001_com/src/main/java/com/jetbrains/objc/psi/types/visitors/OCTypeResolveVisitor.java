package com.jetbrains.objc.psi.types.visitors;

import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCSymbolReference;

/**
 * Rebuilds a type with the names it is written with resolved through a resolver, which remembers
 * what each name gave.
 */
public class OCTypeResolveVisitor extends OCTypeCloneVisitor {
  private final OCSymbolReference.Memoization myResolver;

  public OCTypeResolveVisitor(OCSymbolReference.Memoization resolver) {
    super(false);
    myResolver = resolver;
  }

  @Override
  public OCType visitReferenceType(OCReferenceType type) {
    // Only reference types change here; every other kind is rebuilt by the clone visitor and its
    // parts visited in turn.
    return myResolver.resolve(type);
  }
}
