/*
 * A try statement node fixed to TRY_STATEMENT, with no members beyond those of JSElementImpl.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSTryStatement;

public class JSTryStatementImpl extends JSElementImpl implements JSTryStatement {
  public JSTryStatementImpl() {
    super(JSElementTypes.TRY_STATEMENT);
  }
}
