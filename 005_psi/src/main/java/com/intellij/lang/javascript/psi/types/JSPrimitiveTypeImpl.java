/*
 * Models the built-in type names Object, String, Number, Function, Boolean, int, uint, Array,
 * null, undefined and RegExp as JSType values, each tied to a PSI scope. getPrimitiveType
 * normalises a type string and builds the one nested subclass whose name matches. Each subclass
 * overrides isDirectlyAssignableType to add its own accepted types around the shared base check.
 * The base check unwraps unions and decorated types, and accepts the any type and
 * case-insensitively equal primitives. The ecma flag is computed once from the scope's file
 * language and changes several of these rules and how null is printed.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constructor is private, so only the nested classes can extend this type, and
 * getPrimitiveType is the factory shown for them.
 */
public abstract class JSPrimitiveTypeImpl implements JSType {

  /**
   * Keeps the caller's spelling as given; the name comparisons below ignore case.
   */
  @NotNull private String type;
  @Nullable private PsiElement scope;
  protected final boolean ecma;

  private JSPrimitiveTypeImpl(@NotNull String type, @Nullable PsiElement scope) {
    this.type = type;
    this.scope = scope;
    final PsiFile psiFile = PsiTreeUtil.getNonStrictParentOfType(scope, PsiFile.class);
    // True only when a containing file is found and its language is a kind of ECMA_SCRIPT_L4;
    // without a containing file, every ecma-dependent rule takes its non-ECMA branch.
    ecma = psiFile != null && psiFile.getLanguage().isKindOf(JavaScriptSupportLoader.ECMA_SCRIPT_L4);
  }

  /**
   * The normalised string is checked against each name, and the names all differ, so at most one
   * branch assigns; anything else, such as "Date", returns null. The subclass receives the
   * original typeString, not the normalised one, so getTypeText keeps the caller's spelling even
   * when normalisation maps it onto a name here.
   */
  @Nullable
  static JSType getPrimitiveType(String typeString, final PsiElement scope) {
    final String typeStringUnified = JSDocumentationUtils.doCapitalizeCommentTypeIfNeeded(typeString);
    JSPrimitiveTypeImpl primitiveType = null;
    if ("Object".equals(typeStringUnified)) {
      primitiveType = new JSObjectType(typeString, scope);
    }
    if ("String".equals(typeStringUnified)) {
      primitiveType = new JSStringType(typeString, scope);
    }
    if ("Number".equals(typeStringUnified)) {
      primitiveType = new JSNumberType(typeString, scope);
    }
    if ("Function".equals(typeStringUnified)) {
      primitiveType = new JSFunctionType(typeString, scope);
    }
    if ("Boolean".equals(typeStringUnified)) {
      primitiveType = new JSBooleanType(typeString, scope);
    }
    if ("int".equals(typeStringUnified)) {
      primitiveType = new JSIntType(typeString, scope);
    }
    if ("uint".equals(typeStringUnified)) {
      primitiveType = new JSUintType(typeString, scope);
    }
    if ("Array".equals(typeStringUnified)) {
      primitiveType = new JSArrayType(typeString, scope);
    }
    if ("null".equals(typeStringUnified)) {
      primitiveType = new JSNullType(typeString, scope);
    }
    if ("undefined".equals(typeStringUnified)) {
      primitiveType = new JSUndefinedType(typeString, scope);
    }
    if ("RegExp".equals(typeStringUnified)) {
      primitiveType = new JSRegexpType(typeString, scope);
    }
    return primitiveType;
  }

  @Override
  public String getResolvedTypeText() {
    return getTypeText();
  }

  @Nullable
  public JSTypeSource getSource() {
    // Builds a new source around scope on each call, so scope may be null inside it.
    return new JSTypeSource(scope);
  }

  @NotNull
  @Override
  public String getTypeText() {
    return type;
  }

  @Override
  public boolean isMatchedByTypeText(String typeText) {
    // Case-insensitive, so a Number type created from "Number" also matches "number".
    return type.equalsIgnoreCase(typeText);
  }

  @Override
  public JSClass resolveClass() {
    // Looks the class up by the normalised name within scope; a result that is not a JSClass
    // yields null.
    final PsiElement clazz = JSResolveUtil.findType(JSDocumentationUtils.doCapitalizeCommentTypeIfNeeded(type), scope, true);

    if (clazz instanceof JSClass) {
      return ((JSClass)clazz);
    }
    return null;
  }

  @Override
  public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
    // For a union, one assignable member is enough; if no member is, control falls through to the
    // final test on the union itself.
    if (elementType instanceof JSCompositeTypeImpl) {
      for (JSType type : ((JSCompositeTypeImpl)elementType).getTypes()) {
        if (isDirectlyAssignableType(type, processingContext)) {
          return true;
        }
      }
    }
    else if (elementType instanceof JSDecoratedTypeImpl) {
      // Decorations are dropped here, and only the underlying type is tested.
      return isDirectlyAssignableType(((JSDecoratedTypeImpl)elementType).getType(), processingContext);
    }
    // Example: in an ECMA file a String type accepts undefined through the last clause, while
    // elsewhere it accepts only ANY or another primitive whose text equals "String" ignoring case.
    return elementType == JSType.ANY ||
           isEquivalentTo(elementType) ||
           (ecma && elementType instanceof JSUndefinedType);
  }

  @Override
  public boolean isEquivalentTo(JSType jsType) {
    // Equivalence compares text alone, so JSIntType "int" and JSNumberType "Number" are not
    // equivalent; their widening lives in the subclass overrides.
    return jsType instanceof JSPrimitiveTypeImpl && type.equalsIgnoreCase(jsType.getTypeText());
  }

  public static final class JSRegexpType extends JSPrimitiveTypeImpl {
    JSRegexpType(String type, PsiElement scope) {
      super(type, scope);
    }

    @Override
    public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
      return super.isDirectlyAssignableType(elementType, processingContext);
    }
  }

  /**
   * Unlike its siblings this constructor is public, so undefined types can be built without
   * getPrimitiveType.
   */
  public static final class JSUndefinedType extends JSPrimitiveTypeImpl {
    public JSUndefinedType(String type, PsiElement scope) {
      super(type, scope);
    }

    @Override
    public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
      return super.isDirectlyAssignableType(elementType, processingContext);
    }
  }

  public static final class JSNullType extends JSPrimitiveTypeImpl {
    JSNullType(String type, PsiElement scope) {
      super(type, scope);
    }

    @Override
    public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
      if (elementType instanceof JSDecoratedTypeImpl) {
        final JSDecoratedTypeImpl decoratedType = ((JSDecoratedTypeImpl)elementType);
        // A decorated type marked NULLABLE is accepted before the base check, which would
        // otherwise test only its underlying type.
        if (decoratedType.getDecorations().contains(JSTypeVisitor.TypeDecoration.NULLABLE)) return true;
      }
      return super.isDirectlyAssignableType(elementType, processingContext);
    }

    @Override
    public String getResolvedTypeText() {
      return ecma ? "*" : super.getResolvedTypeText();
    }

    @NotNull
    @Override
    public String getTypeText() {
      // In ECMA files null prints as "*", and isEquivalentTo on other primitives reads this text,
      // so they compare their name against "*". isMatchedByTypeText still uses the stored name.
      return ecma ? "*" : super.getTypeText();
    }
  }

  public static final class JSArrayType extends JSPrimitiveTypeImpl {
    JSArrayType(String type, PsiElement scope) {
      super(type, scope);
    }

    @Override
    public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
      // Array also accepts null, any decorated type carrying the ARRAY decoration, and a
      // JSTypeImpl whose resolved name has "Array" in its type hierarchy, searched from that
      // type's scope.
      return super.isDirectlyAssignableType(elementType, processingContext) ||
             elementType instanceof JSNullType ||
             (elementType instanceof JSDecoratedTypeImpl &&
              ((JSDecoratedTypeImpl)elementType).getDecorations().contains(JSTypeVisitor.TypeDecoration.ARRAY)) ||
             (elementType instanceof JSTypeImpl &&
              JSTypeCastUtil.isParentInTypeHierarchy(
                "Array", elementType.getResolvedTypeText(),
                ((JSTypeImpl)elementType).scope
              ));
    }
  }

  public static final class JSBooleanType extends JSPrimitiveTypeImpl {
    JSBooleanType(String type, PsiElement scope) {
      super(type, scope);
    }

    @Override
    public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
      // In ECMA files Boolean accepts every type except a JSTypeImpl whose text is exactly "void";
      // elsewhere only the base rules apply.
      return (ecma && !(elementType instanceof JSTypeImpl && "void".equals(elementType.getTypeText()))) || super
        .isDirectlyAssignableType(elementType, processingContext);
    }
  }

  public static final class JSFunctionType extends JSPrimitiveTypeImpl {
    JSFunctionType(String type, PsiElement scope) {
      super(type, scope);
    }

    @Override
    public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
      // Function accepts null and any function signature type, in addition to the base rules.
      return elementType instanceof JSNullType ||
             elementType instanceof JSFunctionTypeImpl ||
             super.isDirectlyAssignableType(elementType, processingContext);
    }
  }

  public static final class JSUintType extends JSPrimitiveTypeImpl {
    JSUintType(String type, PsiElement scope) {
      super(type, scope);
    }

    @Override
    public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
      // uint widens from Number and int; JSIntType and JSUintType do not extend JSNumberType, so
      // each of them is listed explicitly.
      return elementType instanceof JSNumberType ||
             elementType instanceof JSIntType ||
             super.isDirectlyAssignableType(elementType, processingContext);
    }
  }

  public static final class JSIntType extends JSPrimitiveTypeImpl {
    JSIntType(String type, PsiElement scope) {
      super(type, scope);
    }

    @Override
    public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
      // int accepts Number and uint, mirroring the uint rule above.
      return elementType instanceof JSNumberType ||
             elementType instanceof JSUintType ||
             super.isDirectlyAssignableType(elementType, processingContext);
    }
  }

  public static final class JSNumberType extends JSPrimitiveTypeImpl {
    JSNumberType(String type, PsiElement scope) {
      super(type, scope);
    }

    @Override
    public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
      // Number accepts null, int and uint; unlike int and uint, it also takes null.
      return elementType instanceof JSNullType ||
             elementType instanceof JSIntType ||
             elementType instanceof JSUintType ||
             super.isDirectlyAssignableType(elementType, processingContext);
    }
  }

  public static final class JSStringType extends JSPrimitiveTypeImpl {
    JSStringType(String type, PsiElement scope) {
      super(type, scope);
    }

    @Override
    public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
      // String accepts null and JSTypeImpl types named exactly "XML" or "XMLList"; the case of
      // these names matters.
      return elementType instanceof JSNullType ||
             (elementType instanceof JSTypeImpl &&
              (("XML".equals(elementType.getTypeText()) || "XMLList".equals(elementType.getTypeText())))) ||
             super.isDirectlyAssignableType(elementType, processingContext);
    }
  }

  public static final class JSObjectType extends JSPrimitiveTypeImpl {
    JSObjectType(String type, PsiElement scope) {
      super(type, scope);
    }

    @Override
    public boolean isDirectlyAssignableType(JSType elementType, ProcessingContext processingContext) {
      // In ECMA files Object accepts everything. Elsewhere it accepts any JSTypeImpl and any
      // primitive except Boolean, String, Number and undefined. So null, Array, Function, RegExp,
      // int and uint pass, but a Number reaches only the base check, which rejects it.
      return ecma ||
             elementType instanceof JSTypeImpl ||
             (elementType instanceof JSPrimitiveTypeImpl &&
              !(elementType instanceof JSBooleanType) &&
              !(elementType instanceof JSStringType) &&
              !(elementType instanceof JSNumberType) &&
              !(elementType instanceof JSUndefinedType)) ||
             super.isDirectlyAssignableType(elementType, processingContext);
    }
  }
}
