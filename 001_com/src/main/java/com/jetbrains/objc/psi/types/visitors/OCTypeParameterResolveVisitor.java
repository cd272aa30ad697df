/*
 * Keeps a type unchanged unless it holds something to resolve against the PSI file given at
 * construction. Scalar, struct, void, magic, object, id and unknown types are returned as the same
 * instance. A reference type is resolved only when its substitution maps one of the names in its
 * qualified name. An auto type is always resolved.
 */
package com.jetbrains.objc.psi.types.visitors;

import com.intellij.psi.PsiFile;
import com.jetbrains.objc.psi.types.OCAutoType;
import com.jetbrains.objc.psi.types.OCIdType;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCMagicType;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCRealType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.psi.types.OCVoidType;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCSymbolReference;

public class OCTypeParameterResolveVisitor extends OCTypeCloneVisitor {

  private final PsiFile myContext;

  public OCTypeParameterResolveVisitor(PsiFile context) {
    super(false);
    myContext = context;
  }

  @Override
  public OCType visitIntType(OCIntType type) {
    return type;
  }

  @Override
  public OCType visitRealType(OCRealType type) {
    return type;
  }

  @Override
  public OCType visitStructType(OCStructType type) {
    return type;
  }

  @Override
  public OCType visitVoidType(OCVoidType type) {
    return type;
  }

  @Override
  public OCType visitMagicType(OCMagicType type) {
    return type;
  }

  @Override
  public OCType visitObjectType(OCObjectType type) {
    return type;
  }

  @Override
  public OCType visitIdType(OCIdType type) {
    return type;
  }

  @Override
  public OCType visitUnknownType(OCUnknownType type) {
    return type;
  }

  @Override
  public OCType visitReferenceType(OCReferenceType type) {
    OCSymbolReference reference = type.getReference();
    OCTypeSubstitution subst = type.getSubstitution();
    // Without a file there is nothing to resolve against, and the identity substitution maps no
    // names, so either case returns the type untouched.
    if (myContext == null || subst == OCTypeSubstitution.ID) {
      return type;
    }
    OCQualifiedName qualifiedName = reference.getQualifiedName();
    // The first flattened name that the substitution maps triggers resolution. For example, with
    // names "A" and "T" and a substitution for "T", the loop resolves on "T". If no name matches,
    // the type is returned as is.
    for (String name : qualifiedName.flatten()) {
      if (subst.hasSubstitutionForName(name)) {
        return type.resolve(myContext);
      }
    }
    return type;
  }

  @Override
  public OCType visitAutoType(OCAutoType type) {
    // Unlike reference types, this runs even when the context file is null.
    return type.resolve(myContext);
  }
}
