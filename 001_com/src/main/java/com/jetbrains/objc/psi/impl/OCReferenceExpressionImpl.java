package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.util.Processor;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCReferenceElement;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.resolve.OCResolveUtil;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name used as an expression.
 */
public class OCReferenceExpressionImpl extends OCExpressionBase implements OCReferenceExpression {
  public OCReferenceExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitReferenceExpression(this);
  }

  @Nullable
  public OCReferenceElement getReferenceElement() {
    return findChildByClass(OCReferenceElement.class);
  }

  /**
   * The first symbol of the name that the file sees, declared before the reference in the file
   * itself, or in the files it includes.
   */
  @Nullable
  public OCSymbol resolveToSymbol() {
    OCReferenceElement element = getReferenceElement();
    if (element == null || !(getContainingFile() instanceof OCFile)) return null;
    final Ref<OCSymbol> result = Ref.create(null);
    OCResolveUtil.processGlobalSymbols(element.getCanonicalText(), null, (OCFile)getContainingFile(), getTextOffset(), new Processor<OCSymbol>() {
      public boolean process(OCSymbol symbol) {
        result.set(symbol);
        return false;
      }
    });
    return result.get();
  }

  public boolean isExpression() {
    return true;
  }

  @Nullable
  public OCElementTypes.SelfSuperToken getSelfSuperToken() {
    return OCElementUtil.getSelfSuperToken(getText(), this);
  }

  public boolean isCppThis() {
    return "this".equals(getText()) && getContainingOCFile().isCpp();
  }

  /**
   * A variable's declared type; unknown for any other name.
   */
  @NotNull
  @Override
  public OCType getType() {
    OCSymbol symbol = resolveToSymbol();
    return symbol instanceof OCDeclaratorSymbol ? ((OCDeclaratorSymbol)symbol).getType() : super.getType();
  }
}
