/*
 * Rebuilds each reference type so that its reference is a global one anchored to the symbol given
 * at construction. Type arguments inside its qualified name are rewritten by this same visitor, so
 * nested references are anchored too. The qualifier chain is walked recursively, and only names
 * whose chain contains arguments are reconstructed.
 */
package com.jetbrains.objc.psi.types.visitors;

import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeArgument;
import com.jetbrains.objc.symbols.OCQualifiedName;
import com.jetbrains.objc.symbols.OCQualifiedNameWithArguments;
import com.jetbrains.objc.symbols.OCSymbolReference;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class OCTypeParentSymbolSetter extends OCTypeCloneVisitor {

  private OCSymbolWithQualifiedName mySymbol;

  /**
   * Substitutes every reference type with its qualified name completed with a parent for global reference.
   */
  public OCTypeParentSymbolSetter(OCSymbolWithQualifiedName symbol) {
    super(false);
    mySymbol = symbol;
  }

  @Override
  public OCType visitReferenceType(OCReferenceType type) {
    OCQualifiedName qualifiedName = replaceQualifiedName(type.getReference().getQualifiedName());
    OCSymbolReference ref = OCSymbolReference.getGlobalReference(qualifiedName, mySymbol);
    // Protocol names and the ARC attribute carry over unchanged; only the reference is replaced.
    return new OCReferenceType(ref, type.getProtocolNames(), type.getARCAttribute());
  }

  @Nullable
  public OCQualifiedName replaceQualifiedName(OCQualifiedName qualifiedName) {
    if (qualifiedName == null) return null;
    if (qualifiedName instanceof OCQualifiedNameWithArguments) {
      List<OCTypeArgument> list = new ArrayList<OCTypeArgument>();
      for (OCTypeArgument arg : ((OCQualifiedNameWithArguments)qualifiedName).getArguments()) {
        if (arg instanceof OCType) {
          // Visiting type arguments with this visitor makes nested references global as well, for
          // example the T in A<T>.
          list.add(((OCType)arg).accept(this));
        } else {
          list.add(arg);
        }
      }
      return new OCQualifiedNameWithArguments(replaceQualifiedName(qualifiedName.getQualifier()), qualifiedName.getName(), list);
    }
    OCQualifiedName qualifier = replaceQualifiedName(qualifiedName.getQualifier());
    // A null qualifier maps to null, and an argument-free chain comes back as the same instance,
    // so such names are reused rather than copied.
    if (qualifier == qualifiedName.getQualifier()) {
      return qualifiedName;
    }
    return new OCQualifiedName(qualifier, qualifiedName.getName());
  }
}
