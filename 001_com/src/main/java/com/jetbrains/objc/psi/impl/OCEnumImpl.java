/*
 * PSI element for an enum. It reuses the struct-like base, reports the ENUM symbol kind, and
 * always shows the ENUM icon, whatever flags are passed. Its enum constants are its symbols with
 * struct symbols filtered out.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.util.Processor;
import com.jetbrains.objc.psi.OCEnum;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class OCEnumImpl extends OCStructLikeImpl implements OCEnum {
  public OCEnumImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitEnum(this);
  }

  @Override
  public OCSymbolKind getKind() {
    return OCSymbolKind.ENUM;
  }

  @Override
  public Icon getIcon(int flags) {
    return OCSymbolKind.ENUM.getIcon();
  }

  @Override
  public void processEnumConsts(final Processor<OCSymbol> processor) {
    // Struct symbols are skipped by returning true, so the walk goes on. For every other symbol
    // the caller's processor decides, and its result is passed back.
    processSymbols(new Processor<OCSymbol>() {
      @Override
      public boolean process(OCSymbol symbol) {
        if (!(symbol instanceof OCStructSymbol)) return processor.process(symbol);
        return true;
      }
    });
  }
}
