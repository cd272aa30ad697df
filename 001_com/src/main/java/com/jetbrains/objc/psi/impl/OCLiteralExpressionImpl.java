package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.types.OCIntType;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCRealType;
import com.jetbrains.objc.psi.types.OCReferenceType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCTypeArgument;

import java.math.BigInteger;
import java.util.Collections;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCElementType;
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
    // The text after the "@" starts at the token's end within this element.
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
    // Array and dictionary literals are checked first. Without a string token the literal is a
    // number or character.
    if (findChildByType(OCTokenTypes.STRING_LITERAL) == null) return getNumberType();
    return OCPointerType.to(findChildByType(OCTokenTypes.AT) != null ? new OCReferenceType("NSString", Collections.<String>emptyList())
                                                                       : new OCIntType("char"));
  }

  /**
   * A number as C types it: an integer int, long or long long as its "l" suffixes say, unsigned with
   * "u", the next wider type when its value does not fit (a hexadecimal or octal one the unsigned of
   * its rank first); a floating number double, float with "f", long double with "l"; a character
   * char. Unknown for anything else (a wide character, an unreadable number).
   */
  @NotNull
  private OCType getNumberType() {
    // Only a literal of exactly one token is typed here.
    if (getFirstChild() != getLastChild() || getFirstChild() == null) return super.getType();
    String text = getText().toLowerCase();
    OCElementType token = (OCElementType)getFirstChild().getNode().getElementType();
    // A wide character such as L'x' starts with "l" once lowercased, so its type is unknown.
    if (token == OCTokenTypes.CHARACTER_LITERAL) return text.startsWith("'") ? new OCIntType("char") : super.getType();
    // A hexadecimal floating number goes on and gets the unknown type, since its token is not an
    // integer one.
    if (token == OCTokenTypes.FLOAT_LITERAL && !text.startsWith("0x")) {
      return new OCRealType(text.endsWith("f") ? "float" : text.endsWith("l") ? "long double" : "double");
    }
    if (token != OCTokenTypes.INTEGER_LITERAL) return super.getType();
    int end = text.length();
    while (end > 0 && "ul".indexOf(text.charAt(end - 1)) >= 0) end--;
    String suffix = text.substring(end);
    boolean unsigned = suffix.contains("u");
    // Rank 0 is int, 1 is long, 2 is long long; the suffix sets the narrowest rank allowed.
    int rank = suffix.contains("ll") ? 2 : suffix.contains("l") ? 1 : 0;
    BigInteger value;
    try {
      // "0x" is hexadecimal, "0b" binary, a leading 0 with more digits octal, anything else
      // decimal. A lone "0" is decimal.
      value = text.startsWith("0x") ? new BigInteger(text.substring(2, end), 16)
              : text.startsWith("0b") ? new BigInteger(text.substring(2, end), 2)
              : text.startsWith("0") && end > 1 ? new BigInteger(text.substring(1, end), 8)
              : new BigInteger(text.substring(0, end));
    }
    catch (NumberFormatException e) {
      // Digits the radix does not allow, as "08", or no digits at all, as "0x", leave the type
      // unknown.
      return super.getType();
    }
    boolean decimal = !text.startsWith("0") || end == 1;
    // Value bits of int, long and long long, indexed by rank.
    int[] bits = {32, 64, 64};
    for (; rank < 3; rank++) {
      // A signed type needs a free sign bit. Decimal 2147483648 has 32 bits, so it skips int and
      // becomes long. The hexadecimal 0x80000000, with the same 32 bits, becomes unsigned int.
      if (!unsigned && value.bitLength() < bits[rank]) return new OCIntType(RANKS[rank]);
      if ((unsigned || !decimal) && value.bitLength() <= bits[rank]) return new OCIntType("unsigned " + RANKS[rank]);
    }
    // Wider than 64 bits: unknown.
    return super.getType();
  }

  private static final String[] RANKS = {"int", "long", "long long"};
}
