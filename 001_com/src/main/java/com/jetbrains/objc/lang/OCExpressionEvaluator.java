package com.jetbrains.objc.lang;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.hash.HashSet;
import com.jetbrains.objc.psi.OCBinaryExpression;
import com.jetbrains.objc.psi.OCCastExpression;
import com.jetbrains.objc.psi.OCConditionalExpression;
import com.jetbrains.objc.psi.OCDeclarator;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCParenthesizedExpression;
import com.jetbrains.objc.psi.OCReferenceExpression;
import com.jetbrains.objc.psi.OCUnaryExpression;
import com.jetbrains.objc.psi.OCVisitor;
import com.jetbrains.objc.psi.types.OCPointerType;
import com.jetbrains.objc.psi.types.OCStructType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.symbols.OCDeclaratorSymbol;
import com.jetbrains.objc.symbols.OCStructSymbol;
import com.jetbrains.objc.symbols.OCSymbol;
import com.jetbrains.objc.symbols.OCSymbolKind;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Folds a constant-expression subtree into a value chosen by an Evaluator; any part it cannot fold
 * yields null.
 */
public class OCExpressionEvaluator {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.objc.lang.OCConstantIntegerExpressionEvaluator");

  private OCExpressionEvaluator() {
  }

  @Nullable
  public static Integer evaluate(OCExpression psi) {
    final Object o = evaluate(psi, new ValueEvaluator());
    return o instanceof Integer ? (Integer)o : null;
  }

  @Nullable
  public static Object evaluateToObject(OCExpression psi) {
    return evaluate(psi, new ValueEvaluator());
  }

  public static boolean isPositive(OCExpression psi) {
    final Pair<Boolean, Integer> result = evaluate(psi, new PositiveEvaluator());
    return result != null ? result.getFirst() : false;
  }

  @Nullable
  public static OCType getPointerType(OCExpression psi) {
    return evaluate(psi, new PointerTypeEvaluator());
  }

  public static boolean isLikeNil(OCExpression psi) {
    return getPointerType(psi) instanceof OCUnknownType;
  }

  @Nullable
  public static <T> T evaluate(OCExpression psi, final Evaluator<T> evaluator) {
    if (psi == null) return null;
    // One-element array so the anonymous visitor can hand its result back; null stays if no visit
    // method sets it.
    final Object[] result = new Object[]{null};
    psi.accept(new OCVisitor() {
      // Symbols being entered during this walk; a second visit of the same symbol, as with a
      // self-referring const initializer, falls through to evalDefault instead of recursing
      // forever.
      private HashSet<OCSymbol> myProcessing = new HashSet<OCSymbol>();

      private T eval(OCExpression e) {
        result[0] = null;
        if (e != null) e.accept(this);
        //noinspection unchecked
        return (T)result[0];
      }

      @Override
      public void visitLiteralExpression(OCLiteralExpression expression) {
        PsiElement firstChild = expression.getFirstChild();
        if (firstChild == null) return;
        ASTNode leaf = firstChild.getNode();
        IElementType type = leaf.getElementType();
        if (type == OCTokenTypes.FAKE_TRUE) {
          result[0] = evaluator.evalInteger(1);
        } else if (type == OCTokenTypes.FAKE_FALSE) {
          result[0] = evaluator.evalInteger(0);
        } else if (type == OCTokenTypes.INTEGER_LITERAL) {
          try {
            // A literal too large for an int, or one Integer.decode rejects, leaves the result
            // null.
            result[0] = evaluator.evalInteger(parseInteger(leaf.getText()));
          }
          catch (NumberFormatException ignore) {}
        } else if (type == OCTokenTypes.CHARACTER_LITERAL) {
          final Integer value = parseChar(leaf.getText());
          if (value != null) {
            result[0] = evaluator.evalInteger(value);
          }
        } else if (type == OCTokenTypes.IDENTIFIER &&
                   OCTokenTypes.TokenHelper.getToken(leaf.getText()) == OCTokenTypes.TRUE_CPP_KEYWORD) {
          // The true and false keywords reach here as IDENTIFIER tokens and are recognised by
          // their text.
          result[0] = evaluator.evalBool(new Boolean(true));
        } else if (type == OCTokenTypes.IDENTIFIER &&
                   OCTokenTypes.TokenHelper.getToken(leaf.getText()) == OCTokenTypes.FALSE_CPP_KEYWORD) {
          result[0] = evaluator.evalBool(new Boolean(false));
        } else if (type == OCTokenTypes.__NULL_KEYWORD ||
                   type == OCTokenTypes.IDENTIFIER &&
                   OCTokenTypes.TokenHelper.getToken(leaf.getText()) == OCTokenTypes.NULL_CPP_KEYWORD) {
          result[0] = evaluator.evalNullptr();
        }
      }

      @Override
      public void visitReferenceExpression(OCReferenceExpression expression) {
        OCSymbol resolve = expression.resolveToSymbol();
          if (myProcessing.add(resolve) && resolve instanceof OCDeclaratorSymbol) {
          Integer evaluate = null;
          if (resolve.getKind() == OCSymbolKind.ENUM_CONST) {
            evaluate = evaluateEnumConst(resolve);
            myProcessing.remove(resolve);
          }
          else if (((OCDeclaratorSymbol )resolve).isConst()) {
            final PsiElement as = ((OCDeclaratorSymbol )resolve).locateDefinition();
            if (as instanceof OCDeclarator) {
              OCExpression initializer = ((OCDeclarator )as).getInitializer();
              if (initializer != null) {
                // Evaluates the initializer with this same visitor, so myProcessing stays shared
                // and the initializer's result becomes the reference's result.
                initializer.accept(this);
                myProcessing.remove(resolve);
                return;
              }
            }
          }
          if (evaluate != null) {
            result[0] = evaluator.evalInteger(evaluate);
            return;
          }
        }
        // Reached for unresolved, non-declarator, repeated, and non-const symbols, and for enum
        // constants whose value cannot be computed.
        result[0] = evaluator.evalDefault(expression);
      }

      @Override
      public void visitCastExpression(OCCastExpression expression) {
        // Casts are ignored: the operand's value passes through unchanged, with no narrowing or
        // widening.
        result[0] = eval(expression.getOperand());
      }

      @Override
      public void visitParenthesizedExpression(OCParenthesizedExpression expression) {
        result[0] = eval(expression.getOperand());
      }

      @Override
      public void visitBinaryExpression(OCBinaryExpression expression) {
        // Both operands are always evaluated; short-circuit operators see no difference because
        // folding has no side effects.
        result[0] = evaluator.evalBinary(expression.getOperationSign(),
                                         eval(expression.getLeft()), eval(expression.getRight()));
      }

      @Override
      public void visitUnaryExpression(OCUnaryExpression expression) {
        result[0] = evaluator.evalUnary(expression.getOperationSign(), eval(expression.getOperand()));
      }

      @Override
      public void visitConditionalExpression(OCConditionalExpression expression) {
        // The condition itself is never evaluated; only the two branches are combined.
        result[0] = evaluator.evalConditional(eval(expression.getPositiveExpression()),
                                              eval(expression.getNegativeExpression()));
      }

      @Override
      public void visitExpression(OCExpression expression) {
        result[0] = evaluator.evalDefault(expression);
      }
    });
    //noinspection unchecked
    return (T)result[0];
  }

  @Nullable
  private static Integer parseChar(String text) {
    // Needs at least one character between the quotes, so the empty literal '' yields null.
    if (StringUtil.startsWithChar(text, '\'') && StringUtil.endsWithChar(text, '\'') && text.length() > 2) {
      char c = text.charAt(1);
      // After a backslash the next character is kept, except that a simple escape such as '\n'
      // or '\0' gives the character it stands for.
      if (c == '\\' && text.length() > 3) {
        c = text.charAt(2);
        int escape = "ntvbrfa0".indexOf(c);
        if (escape >= 0) {
          c = "\n\t\u000B\b\r\f\u0007\0".charAt(escape);
        }
      }
      return new Integer(c);
    }
    return null;
  }

  @NotNull
  private static Integer parseInteger(String text) {
    // Strips trailing non-hex characters, such as the suffixes in 10u or 7UL; "" gives decode a
    // NumberFormatException.
    while (text.length() > 0 && !StringUtil.isHexDigit(text.charAt(text.length() - 1))) {
      text = text.substring(0, text.length() - 1);
    }
    // decode reads 0x as hex and a leading 0 as octal, so "010" gives 8.
    return Integer.decode(text);
  }

  @Nullable
  public static Integer evaluateEnumConst(@Nullable final OCSymbol enumConst) {
    final OCSymbolKind kind = enumConst == null ? null : enumConst.getKind();

    if (kind != OCSymbolKind.ENUM_CONST || !(enumConst instanceof OCDeclaratorSymbol)) {
      return null;
    }

    final OCType type = enumConst.getType();
    final OCDeclaratorSymbol field = (OCDeclaratorSymbol)enumConst;

    if (!(type instanceof OCStructType)) {
      return null;
    }

    final OCStructType structType = (OCStructType)type;
    final List<OCDeclaratorSymbol> fields = structType.getFields();
    int index = fields.indexOf(field);
    // The constant must be one of its own enum's fields.
    assert index != -1;

    int base = 0;
    int definingFieldIndex = 0;

    // Walks back to the nearest constant with an explicit initializer; if there is none, base
    // stays 0 and counting starts at index 0.
    for (Integer i = index; i >= 0; i--) {
      final OCDeclaratorSymbol currentField = fields.get(i);
      final OCStructSymbol structSymbol = structType.getStructs().get(0);
      final String enumInitializer = structSymbol.getEnumInitializer(currentField);

      if (enumInitializer != null) {
        try {
          final Integer value = parseChar(enumInitializer);
          base = value != null ? value : parseInteger(enumInitializer);
        }
        catch (NumberFormatException ignore) {
          return null;
        }
        definingFieldIndex = i;
        break;
      }
    }

    // For example, with A = 5, B, C, C gives 5 + 2 - 0 = 7.
    return base + index - definingFieldIndex;
  }

  @Nullable
  public static OCSymbol findMatchingEnumConst(final OCStructType enumType, final int value) {
    final OCStructSymbol enumSymbol = enumType.getSymbol();
    if (enumSymbol.getKind() != OCSymbolKind.ENUM) {
      return null;
    }

    // Starts at -1 so that a first constant with no initializer becomes 0.
    int curValue = -1;
    for (final OCDeclaratorSymbol field : enumType.getFields()) {
      final String enumInitializer = enumSymbol.getEnumInitializer(field);
      if (enumInitializer != null) {
        try {
          final Integer integer = parseChar(enumInitializer);
          curValue = integer != null ? integer : parseInteger(enumInitializer);
        }
        catch (NumberFormatException ignore) {
          return null;
        }
      } else {
        curValue++;
      }
      // Returns the first constant with the value, so with duplicates the earliest wins.
      if (curValue == value) {
        return field;
      }
    }
    return null;
  }

  /**
   * One strategy per result type; each method may return null for "unknown", and evalBinary,
   * evalUnary and evalConditional receive such nulls.
   */
  public static interface Evaluator<T> {
    @Nullable T evalInteger(Integer value);
    @Nullable T evalBool(Boolean value);
    @Nullable T evalNullptr();
    @Nullable T evalDefault(OCExpression psi);
    @Nullable T evalBinary(OCElementType opType, T left, T right);
    @Nullable T evalUnary(OCElementType opType, T a);
    @Nullable T evalConditional(T left, T right);
  }

  public static class ValueEvaluator implements Evaluator<Object> {
    @Override
    public Integer evalDefault(OCExpression psi) {
      return null;
    }

    @Override
    public Object evalConditional(Object left, Object right) {
      return null;
    }

    @Override
    public Object evalInteger(Integer value) {
      return value;
    }

    @Override
    public Object evalBool(Boolean value) {
      return value;
    }

    @Override
    public Object evalNullptr() {
      return null;
    }

    @Nullable
    @Override
    public Object evalBinary(OCElementType opType, Object left, Object right) {
      // One unknown operand makes the whole result unknown.
      if (left == null || right == null) return null;
      // A boolean beside an integer, or compared, counts as 1 or 0, as C does.
      if (left instanceof Boolean != right instanceof Boolean || OCTokenTypes.COMPARISON_OPERATIONS.contains(opType)) {
        if (left instanceof Boolean) left = (Boolean)left ? 1 : 0;
        if (right instanceof Boolean) right = (Boolean)right ? 1 : 0;
      }

      if (opType == OCTokenTypes.PLUS && left instanceof Integer && right instanceof Integer) {
        return (Integer)left + (Integer)right;
      }
      else if (opType == OCTokenTypes.MINUS && left instanceof Integer && right instanceof Integer) {
        return (Integer)left - (Integer)right;
      }
      else if (opType == OCTokenTypes.MUL && left instanceof Integer && right instanceof Integer) {
        return (Integer)left * (Integer)right;
      }
      else if (opType == OCTokenTypes.DIV && left instanceof Integer && right instanceof Integer) {
        // Division or remainder by zero gives null rather than throwing.
        return (Integer)right != 0 ? (Integer)left / (Integer)right : null;
      }
      else if (opType == OCTokenTypes.PERC && left instanceof Integer && right instanceof Integer) {
        return (Integer)right != 0 ? (Integer)left % (Integer)right : null;
      }
      else if (opType == OCTokenTypes.OR && left instanceof Integer && right instanceof Integer) {
        return (Integer)left | (Integer)right;
      }
      else if (opType == OCTokenTypes.OR && left instanceof Boolean && right instanceof Boolean) {
        return (Boolean)left | (Boolean)right;
      }
      else if (opType == OCTokenTypes.XOR && left instanceof Integer && right instanceof Integer) {
        return (Integer)left ^ (Integer)right;
      }
      else if (opType == OCTokenTypes.XOR && left instanceof Boolean && right instanceof Boolean) {
        return (Boolean)left ^ (Boolean)right;
      }
      else if (opType == OCTokenTypes.AND && left instanceof Integer && right instanceof Integer) {
        return (Integer)left & (Integer)right;
      }
      else if (opType == OCTokenTypes.AND && left instanceof Boolean && right instanceof Boolean) {
        return (Boolean)left & (Boolean)right;
      }
      else if (opType == OCTokenTypes.LTLT && left instanceof Integer && right instanceof Integer) {
        return (Integer)left << (Integer)right;
      }
      else if (opType == OCTokenTypes.GTGT && left instanceof Integer && right instanceof Integer) {
        return (Integer)left >> (Integer)right;
      }
      else if (opType == OCTokenTypes.OROR && left instanceof Integer && right instanceof Integer) {
        // Integer logical and comparison operators return 1 or 0, as C does, not a Boolean.
        return (Integer)left == 0 && (Integer)right == 0 ? 0 : 1;
      }
      else if (opType == OCTokenTypes.OROR && left instanceof Boolean && right instanceof Boolean) {
        return (Boolean)left || (Boolean)right;
      }
      else if (opType == OCTokenTypes.ANDAND && left instanceof Integer && right instanceof Integer) {
        return (Integer)left != 0 && (Integer)right != 0 ? 1 : 0;
      }
      else if (opType == OCTokenTypes.ANDAND && left instanceof Boolean && right instanceof Boolean) {
        return (Boolean)left && (Boolean)right;
      }
      else if (opType == OCTokenTypes.LT && left instanceof Integer && right instanceof Integer) {
        return (Integer)left < (Integer)right ? 1 : 0;
      }
      else if (opType == OCTokenTypes.LTEQ && left instanceof Integer && right instanceof Integer) {
        return (Integer)left <= (Integer)right ? 1 : 0;
      }
      else if (opType == OCTokenTypes.GT && left instanceof Integer && right instanceof Integer) {
        return (Integer)left > (Integer)right ? 1 : 0;
      }
      else if (opType == OCTokenTypes.GTEQ && left instanceof Integer && right instanceof Integer) {
        return (Integer)left >= (Integer)right ? 1 : 0;
      }
      else if (opType == OCTokenTypes.EQEQ && left instanceof Integer && right instanceof Integer) {
        return left.equals(right) ? 1 : 0;
      }
      else if (opType == OCTokenTypes.EXCLEQ && left instanceof Integer && right instanceof Integer) {
        return !left.equals(right) ? 1 : 0;
      }
      else {
        // Operators that are not listed end up here.
        LOG.error("Unexpected binary operation: " + opType);
        return null;
      }
    }

    @Nullable
    @Override
    public Object evalUnary(OCElementType opType, Object a) {
      if (a == null) return null;

      if (opType == OCTokenTypes.EXCL && a instanceof Integer) {
        return ((Integer) a) == 0 ? 1 : 0;
      }
      else if (opType == OCTokenTypes.EXCL && a instanceof Boolean) {
        return !((Boolean) a);
      }
      else if (opType == OCTokenTypes.PLUS && a instanceof Integer) {
        return (Integer)a;
      }
      else if (opType == OCTokenTypes.MINUS && a instanceof Integer) {
        return -(Integer)a;
      }
      else if (opType == OCTokenTypes.TILDE && a instanceof Integer) {
        return ~(Integer)a;
      }
      return null;
    }
  }

  /**
   * Looks for a null-pointer constant: OCUnknownType.INSTANCE marks a nil-like value, a pointer
   * type marks a real pointer, and null means neither.
   */
  public static class PointerTypeEvaluator implements Evaluator<OCType> {
    @Override
    public OCType evalDefault(OCExpression psi) {
      OCType type = psi.getResolvedType();
      return type instanceof OCPointerType ? type : null;
    }

    @Nullable
    @Override
    public OCType evalInteger(Integer value) {
      // Only the literal 0 (or false) acts as a null pointer; other integers are not pointers.
      return value == 0 ? OCUnknownType.INSTANCE : null;
    }

    @Override
    public OCType evalBool(Boolean value) {
      return !value ? OCUnknownType.INSTANCE : null;
    }

    @Override
    public OCType evalNullptr() {
      return OCUnknownType.INSTANCE;
    }

    @Override
    public OCType evalBinary(OCElementType opType, OCType left, OCType right) {
      return null;
    }

    @Override
    public OCType evalUnary(OCElementType opType, OCType a) {
      return null;
    }

    @Override
    public OCType evalConditional(OCType left, OCType right) {
      // A conditional with nil on one side takes the other side's type.
      if (left == OCUnknownType.INSTANCE) {
        return right;
      }
      else if (right == OCUnknownType.INSTANCE) {
        return left;
      }
      else {
        return null;
      }
    }
  }

  /**
   * The pair holds whether the value is non-negative, and the value itself when known.
   */
  public static class PositiveEvaluator implements Evaluator<Pair<Boolean, Integer>> {
    private ValueEvaluator valueEvaluator = new ValueEvaluator();

    @Override
    public Pair<Boolean, Integer> evalDefault(OCExpression psi) {
      return null;
    }

    @Override
    public Pair<Boolean, Integer> evalInteger(Integer value) {
      return new Pair<Boolean, Integer>(value >= 0, value);
    }

    @Override
    public Pair<Boolean, Integer> evalBool(Boolean value) {
      return null;
    }

    @Override
    public Pair<Boolean, Integer> evalNullptr() {
      return null;
    }

    @Nullable
    @Override
    public Pair<Boolean, Integer> evalUnary(OCElementType opType, Pair<Boolean, Integer> a) {
      if (a == null) return null;
      Object result = valueEvaluator.evalUnary(opType, a.getSecond());
      // A non-integer result becomes (false, null) rather than null, so the value counts as not
      // known to be positive.
      return new Pair<Boolean, Integer>(result instanceof Integer && (Integer)result >= 0, result instanceof Integer ? ((Integer)result) : null);
    }

    @Nullable
    @Override
    public Pair<Boolean, Integer> evalBinary(OCElementType opType, Pair<Boolean, Integer> left, Pair<Boolean, Integer> right) {
      if (left == null || right == null) return null;
      Object result = valueEvaluator.evalBinary(opType, left.getSecond(), right.getSecond());
      return new Pair<Boolean, Integer>(result instanceof Integer && (Integer)result >= 0, result instanceof Integer ? ((Integer)result) : null);
    }

    @Nullable
    @Override
    public Pair<Boolean, Integer> evalConditional(Pair<Boolean, Integer> left, Pair<Boolean, Integer> right) {
      if (left == null || right == null) return null;
      // Both branches must be non-negative; the combined value is unknown.
      return new Pair<Boolean, Integer>(left.getFirst() && right.getFirst(), null);
    }
  }
}
