package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeArgument;

import java.util.Collections;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCNSArrayLiteral;
import com.jetbrains.objc.psi.OCNSDictionaryLiteral;
import com.jetbrains.objc.psi.OCVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A number, character or string literal.
 */
public class OCLiteralExpressionImpl extends OCExpressionBase implements OCLiteralExpression {
  public OCLiteralExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull OCVisitor visitor) {
    visitor.visitLiteralExpression(this);
  }

  /**
   * The literal as written, without a leading "@" of an Objective-C string.
   */
  public String getLiteralText() {
    PsiElement at = findChildByType(OCTokenTypes.AT);
    String text = at == null ? getText() : getText().substring(at.getStartOffsetInParent() + at.getTextLength());
    // a string's value is what stands between its quotes
    return findChildByType(OCTokenTypes.STRING_LITERAL) != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")
           ? text.substring(1, text.length() - 1) : text;
  }

  /**
   * A string: an NSString object for @"...", a char pointer for a C string; an NSArray for
   * "@[...]", an NSDictionary for "@{...}"; else not known yet.
   */
  @NotNull
  @Override
  public OCType getType() {
    if (findChildByClass(OCNSArrayLiteral.class) != null) return pointerToClass("NSArray");
    if (findChildByClass(OCNSDictionaryLiteral.class) != null) return pointerToClass("NSDictionary");
    if (findChildByType(OCTokenTypes.STRING_LITERAL) == null) return super.getType();
    return OCPointerType.to(findChildByType(OCTokenTypes.AT) != null ? new OCReferenceType("NSString", Collections.<String>emptyList())
                                                                       : new OCIntType("char"));
  }
}
