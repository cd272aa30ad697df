/*
 * Class action context that also carries one extra value of any type. The value is fixed at
 * construction and read back through getData.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;
import com.jetbrains.objc.symbols.OCSymbolWithParent;

public class OCExtendedClassActionContext<M extends OCSymbolWithParent, T> extends OCClassActionContext<M> {
  /**
   * May be null; subclasses such as the constructor context check it.
   */
  private final T myData;

  public OCExtendedClassActionContext(OCClassSymbol interfaceSymbol, T data, PsiElement context) {
    super(interfaceSymbol, context);
    myData = data;
  }

  public T getData() {
    return myData;
  }
}
