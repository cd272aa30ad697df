/*
 * Go-to-class contributor whose filter keeps class, typedef and struct-like symbols, but rejects
 * typedefs whose resolved owner is anything other than a namespace. It passes false for member
 * processing.
 */
package com.jetbrains.objc.psi.index;

import com.intellij.openapi.util.Condition;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;
import com.jetbrains.objc.symbols.OCSymbolWithQualifiedName;

public class OCGotoClassContributor extends OCGotoByNameContributor {
  public OCGotoClassContributor() {
    super(new Condition<OCSymbol>() {
      public boolean value(OCSymbol ocSymbol) {
        final OCSymbolKind kind = ocSymbol.getKind();
        if (ocSymbol.getKind() == OCSymbolKind.TYPEDEF) {
          // only allow typedefs that are not owned by anything other than a namespace
          final OCDeclaratorSymbol os = (OCDeclaratorSymbol)ocSymbol;
          final OCSymbolWithQualifiedName ownerSymbol = os.getResolvedOwner();
          // A typedef with no resolved owner, or with a namespace owner, still falls through to
          // the kind check below.
          if (ownerSymbol != null && ownerSymbol.getKind() != OCSymbolKind.NAMESPACE) return false;
        }
        return kind.isClassOrTypedef() || kind.isStructLike();
      }
    }, false);
  }
}
