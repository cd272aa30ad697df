/*
 * Static helpers for JavaScript and ActionScript types. findExpectedType infers the type an
 * expression should have from its enclosing syntax. It picks a type string and a scope element for
 * each parent kind, then passes both to createType, which parses the string and falls back to a
 * plain named type. The other methods rename, compare or render types, and isImmutableType reads a
 * fixed name set filled once in the static block.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationProcessor;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.ImplicitJSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSDecoratedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSPrimitiveTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeVisitor;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilBase;

import gnu.trove.THashSet;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeUtils {
  /**
   * Filled only by the static initializer below and read only by isImmutableType; matching is
   * exact and case-sensitive on type text.
   */
  private static final Set<String> ourImmutableTypes = new THashSet<String>(5);

  static {
    ourImmutableTypes.add("Boolean");
    ourImmutableTypes.add("int");
    ourImmutableTypes.add("Number");
    ourImmutableTypes.add("String");
    ourImmutableTypes.add("uint");
  }

  /**
   * Compares the resolved type text, so "Number" matches but "number" or "Vector.<int>" do not.
   */
  public static boolean isImmutableType(final JSType jsType) {
    String typeStr = jsType.getResolvedTypeText();
    return ourImmutableTypes.contains(typeStr);
  }

  /**
   * Maps an element to its counterpart in the original file tree. Implicit variables are returned
   * unchanged. The last fallback returns whatever leaf sits at the same start offset, which may be
   * null or of a different element type.
   */
  public static PsiElement getScopeInOriginalTree(PsiElement scope) {
    if (scope instanceof ImplicitJSVariableImpl) return scope;

    PsiElement orig = PsiUtilBase.getOriginalElement(scope, scope.getClass());
    if (orig != null) return orig;

    PsiElement someElementAtOriginalTree = scope.getContainingFile().getOriginalFile().findElementAt(scope.getTextRange().getStartOffset());
    return someElementAtOriginalTree;
  }

  /**
   * Returns null when the parent kind is not handled below or the handled branch finds no type
   * string; otherwise the type's source is the chosen scope element.
   */
  @Nullable
  public static JSType findExpectedType(final JSExpression expression) {
    PsiElement parent = expression.getParent();
    // Parentheses are skipped so that "(x)" gets the same expected type as x. Later identity
    // checks such as getCondition() == expression still compare against the unwrapped expression
    // itself.
    while(parent instanceof JSParenthesizedExpression) {
      parent = parent.getParent();
    }

    String type = null;
    PsiElement scope = null;

    // A variable's initializer is expected to have the variable's declared type.
    if (parent instanceof JSVariable) {
      scope = parent;
      type = ((JSVariable)parent).getTypeString();
    }
    else if (parent instanceof JSArgumentList) {
      // Each argument takes the declared type of the parameter it binds to.
      final JSParameter param = JSResolveUtil.findParameterForUsedArgument(expression, (JSArgumentList)parent);
      if (param != null) {
        type = param.getTypeString();
        scope = param;

        if (param.isRest()) {
          // for rest parameters of Vector methods, take the expected type from the vector's element type
          final JSFunction fun = PsiTreeUtil.getParentOfType(param, JSFunction.class);
          // Resolves the element that owns the function, which is the class when the function is a
          // method.
          final PsiElement element = JSResolveUtil.findParent(fun);

          // The generic name is normalized so that a parameterized Vector matches the plain name
          // "Vector".
          if (element instanceof JSClass &&
              "Vector".equals(
                ResolveProcessor.fixGenericTypeName(((JSClass)element).getQualifiedName()))
          ) {
            final String name = fun.getName();
            String qualifiedExpressionType = null;
            // The argument list is looked up in the original tree, and its parent there is cast to
            // a call expression to reach the receiver.
            JSExpression methodExpression = ((JSCallExpression)getScopeInOriginalTree(parent).getParent()).getMethodExpression();

            if (methodExpression instanceof JSReferenceExpression) {
              JSExpression qualifier = ((JSReferenceExpression)methodExpression).getQualifier();
              if (qualifier != null) qualifiedExpressionType = JSResolveUtil.getQualifiedExpressionType(
                qualifier,
                qualifier.getContainingFile()
              );
            }

            if (qualifiedExpressionType != null) {
              // push, unshift and splice take single elements, so the element type is expected: a
              // receiver of type "Vector.<String>" yields "String". concat takes vectors, so the
              // whole receiver type is used. Any other Vector method keeps the parameter's own
              // type.
              if ("push".equals(name) ||
                  "unshift".equals(name) ||
                  "splice".equals(name)
                ) {
                JSResolveUtil.GenericSignature signature = JSResolveUtil.extractGenericSignature(qualifiedExpressionType);
                if (signature != null) {
                  type = signature.genericType;
                  scope = methodExpression;
                }
              } else if ("concat".equals(name)) {
                type = qualifiedExpressionType;
                scope = methodExpression;
              }
            }
          }
          else {
            // A rest argument of a method not owned by Vector is expected to be an Object, scoped
            // to the argument itself.
            type = "Object";
            scope = expression;
          }
        }
      }
    }
    else if (parent instanceof JSReturnStatement) {
      // A returned value is expected to match the declared return type of the nearest enclosing
      // function.
      JSFunction fun = PsiTreeUtil.getParentOfType(parent, JSFunction.class);
      if (fun != null ) {
        scope = fun;
        type = fun.getReturnTypeString();
      }
    }
    else if (parent instanceof JSAssignmentExpression) {
      JSExpression lOperand = ((JSAssignmentExpression)parent).getLOperand();
      if (lOperand != null) {
        // The left operand is swapped for its original-tree counterpart before resolving its type.
        lOperand = PsiUtilBase.getOriginalElement(lOperand, lOperand.getClass());
        type = JSResolveUtil.getQualifiedExpressionType(lOperand, parent.getContainingFile());
        scope = lOperand;
      }
    }
    else if (
      (parent instanceof JSIfStatement && (((JSIfStatement)parent).getCondition() == expression))  ||
      (parent instanceof JSLoopStatement && (((JSLoopStatement)parent).getCondition() == expression)) ||
      (parent instanceof JSPrefixExpression && JSTokenTypes.EXCL == ((JSPrefixExpression)parent).getOperationSign() &&
       (!(parent.getParent() instanceof JSPrefixExpression) || JSTokenTypes.EXCL != ( (JSPrefixExpression) parent.getParent()).getOperationSign() )
      )
      ) {
      // Boolean is expected for an if or loop condition and for the operand of a single "!". In
      // "!!x", x itself gets no type here because its parent "!" sits under another "!". The inner
      // "!x" is still expected to be Boolean.
      type = "Boolean";
      scope = parent;
    }
    else if (parent instanceof JSArrayLiteralExpression && parent.getParent() instanceof JSNewExpression) {
      // For an array literal under "new", the element type comes from the new expression's generic
      // type: "Vector.<int>" gives "int".
      String expressionType = JSResolveUtil.getExpressionType((JSExpression)parent.getParent(), parent.getContainingFile());

      if (expressionType != null) {
        JSResolveUtil.GenericSignature signature = JSResolveUtil.extractGenericSignature(expressionType);

        if (signature != null) {
          type = signature.genericType;
          scope = parent;
        }
      }
    }
    else if (parent instanceof JSThrowStatement) {
      // A thrown value defaults to Error, but a THROWS tag in the enclosing function's doc comment
      // overrides it. If several tags match, each overwrites the previous one in the Ref.
      type = "Error";
      scope = parent;

      final JSFunction fun = PsiTreeUtil.getParentOfType(expression, JSFunction.class);
      if (fun != null) {
        final PsiElement docComment = JSDocumentationUtils.findDocComment(fun);
        if (docComment != null) {
          final Ref<String> throwsTypeFromCommentRef = new Ref<String>();
          JSDocumentationUtils.processDocumentationTextFromComment(docComment.getNode(), new JSDocumentationProcessor() {
            public boolean onPatternMatch(@NotNull MetaDocType type, @Nullable String matchName, @Nullable String matchValue, @Nullable String remainingLineContent, @NotNull String line, @NotNull String patternMatched) {
              if (type == MetaDocType.THROWS && matchName != null) {
                throwsTypeFromCommentRef.set(matchName);
              }
              return true;
            }

            public boolean onCommentLine(@NotNull String p) {
              return false;
            }

            public boolean needsPlainCommentData() {
              return false;
            }

            public void postProcess() {

            }
          });

          String throwsTypeFromComment = throwsTypeFromCommentRef.get();
          if (throwsTypeFromComment != null) {
            type = throwsTypeFromComment;
          }
        }
      }
    }
    else if (parent instanceof JSConditionalExpression) {
      // Both branches of a ternary inherit the expected type of the whole ternary, found by
      // recursion, while its condition is Boolean.
      if (((JSConditionalExpression)parent).getCondition() != expression) {
        return findExpectedType((JSExpression)parent);
      } else {
        type = "Boolean";
        scope = parent;
      }
    }
    else if (parent instanceof JSIndexedPropertyAccessExpression && ((JSIndexedPropertyAccessExpression)parent).getIndexExpression() == expression) {
      // An index is expected to be int or uint, returned at once as a composite type rather than
      // through createType.
      return JSCompositeTypeImpl.createType(new JSTypeSource(parent), "int", "uint");
    }
    else if (parent instanceof JSBinaryExpression && JSBaseIntroduceHandler.unparenthesize(((JSBinaryExpression)parent).getROperand()) == expression) {
      scope = parent;
      final IElementType opType = ((JSBinaryExpression)parent).getOperationSign();

      // Operands of "||" and "&&" are expected to be Boolean. For other operators, the right
      // operand is expected to match the left operand's type: in "a + x" with a:Number, x is
      // expected to be Number.
      if (JSTokenTypes.OROR == opType || JSTokenTypes.ANDAND == opType) {
        type = "Boolean";
      } else {
        final JSExpression lOperand = ((JSBinaryExpression)parent).getLOperand();
        if (lOperand != null) type = JSResolveUtil.getQualifiedExpressionType(lOperand, parent.getContainingFile());
      }
    }
    else if (parent instanceof JSCaseClause && ((JSCaseClause)parent).getCaseExpression() == expression) {
      JSSwitchStatement switchStatement = PsiTreeUtil.getParentOfType(parent, JSSwitchStatement.class);
      if (switchStatement != null) {
        JSExpression switchExpression = switchStatement.getSwitchExpression();
        if (switchExpression != null) {
          // A case label is expected to match the switch expression's type. The scope is set even
          // when no switch or type is found, in which case the result is null.
          type = JSResolveUtil.getQualifiedExpressionType(switchExpression, parent.getContainingFile());
        }
      }
      scope = parent;
    }

    return type != null ? createType(type, new JSTypeSource(scope)) : null;
  }

  private JSTypeUtils() {}

  /**
   * Maps the ActionScript integer types to Number and returns every other value unchanged,
   * including null.
   */
  public static String transformActionScriptSpecificTypesIntoEcma(String type) {
    if ("int".equals(type) || "uint".equals(type)) {
      type = "Number";
    }
    return type;
  }

  public static boolean isNewPropertiesDefinitionAllowed(@Nullable String typeName) {
    // True for an unknown (null) type name and for Object, Array or Function in any letter case.
    return typeName == null ||
           typeName.equalsIgnoreCase("Object") || typeName.equalsIgnoreCase("Array") || typeName.equalsIgnoreCase("Function");
  }

  @NotNull
  public static JSType createType(@Nullable String typeString, @Nullable JSTypeSource source) {
    // Never returns null: an empty or null string yields NO_TYPE.
    if (StringUtil.isEmpty(typeString)) {
      return JSType.NO_TYPE;
    }

    JSTypeParser parser = new JSTypeParser(typeString, source);
    JSType type = parser.parse();
    
    // When the parser cannot handle the text, the raw string becomes a plain named type.
    if (type == null) {
      type = JSTypeImpl.createType(typeString, source);
    }
    
    return type;
  }

  /**
   * Array-decorated types render as "Array". A type with generic arguments renders as its base
   * type, so "Vector.<int>" gives "Vector". Anything else uses its own text.
   */
  public static String getBaseArrayTypeString(JSType type) {
    if (type instanceof JSDecoratedTypeImpl) {
      JSDecoratedTypeImpl decoratedType = (JSDecoratedTypeImpl)type;

      if (decoratedType.getDecorations().contains(JSTypeVisitor.TypeDecoration.ARRAY)) {
        return "Array";
      }
      else if (!decoratedType.getGenericArguments().isEmpty()) {
        type = decoratedType.getType();
      }
    }

    return type.getTypeText();
  }

  public static boolean typeCanBeAssignedWithoutCoercion(final JSType lOpType, final JSType rOpType) {
    // Number accepts int, uint and Number. int and uint accept only each other and themselves, so
    // assigning a Number to an int is reported as needing coercion. Object accepts anything, and
    // other primitives need an equivalent type.
    if (lOpType instanceof JSPrimitiveTypeImpl.JSNumberType) {
      return rOpType instanceof JSPrimitiveTypeImpl.JSIntType ||
             rOpType instanceof JSPrimitiveTypeImpl.JSNumberType ||
             rOpType instanceof JSPrimitiveTypeImpl.JSUintType;
    } else if (lOpType instanceof JSPrimitiveTypeImpl.JSIntType || lOpType instanceof JSPrimitiveTypeImpl.JSUintType) {
      return rOpType instanceof JSPrimitiveTypeImpl.JSIntType ||
             rOpType instanceof JSPrimitiveTypeImpl.JSUintType;
    } else if (lOpType instanceof JSPrimitiveTypeImpl.JSObjectType) {
      return true;
    } else if (lOpType instanceof JSPrimitiveTypeImpl) {
      return lOpType.isEquivalentTo(rOpType);
    } else if (lOpType instanceof JSCompositeTypeImpl) {
      boolean anyTypeCanBeAssignedWithoutCoercion = false;
      for (JSType lOpTypePart : ((JSCompositeTypeImpl)lOpType).getTypes()) {
        // The "|=" evaluates every part, and one accepting part suffices: int|String accepts uint
        // through its int part.
        anyTypeCanBeAssignedWithoutCoercion |= typeCanBeAssignedWithoutCoercion(lOpTypePart, rOpType);
      }
      return anyTypeCanBeAssignedWithoutCoercion;
    } else {
      // A non-primitive, non-composite target rejects Object, undefined, null, NO_TYPE and ANY. It
      // accepts every other source type without further checks.
      if (rOpType instanceof JSPrimitiveTypeImpl.JSObjectType ||
               rOpType instanceof JSPrimitiveTypeImpl.JSUndefinedType ||
               rOpType instanceof JSPrimitiveTypeImpl.JSNullType ||
               rOpType == JSType.NO_TYPE ||
               rOpType == JSType.ANY)
      {
        return false;
      }

    }

    return true;
  }

  @Nullable
  public static String getActionScriptType(final JSType type) {
    return getActionScriptType(type, false);
  }

  @Nullable
  public static String getActionScriptType(JSType type, final boolean resolved) {
    // The resolved flag chooses resolved text over written text. Array-decorated types give
    // "Array", null gives "*", and NO_TYPE gives null.
    if (type instanceof JSDecoratedTypeImpl) {
      JSDecoratedTypeImpl decoratedType = (JSDecoratedTypeImpl)type;
      if (decoratedType.getDecorations().contains(JSTypeVisitor.TypeDecoration.ARRAY)){
        return "Array";
      }
      // Decorations are cleared on a new decorated type built from the argument, so the text is
      // produced without them.
      type = new JSDecoratedTypeImpl(decoratedType);
      ((JSDecoratedTypeImpl)type).getDecorations().clear();
    } else if (type instanceof JSPrimitiveTypeImpl.JSNullType) {
      return "*";
    } else if (type == JSType.NO_TYPE) return null;

    return (resolved) ? type.getResolvedTypeText() : type.getTypeText();
  }
}
