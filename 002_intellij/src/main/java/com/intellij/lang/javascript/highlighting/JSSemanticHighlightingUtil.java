/*
 * Adds info annotations that colour JavaScript references, variables, object properties and
 * metadata attributes by kind: class, interface, static or instance method or field, global
 * function or variable, local variable or parameter. The reference overload resolves to every
 * candidate, ORs kind flags across them and then picks one key in a fixed priority order, except
 * that a variable or class candidate short-circuits into its own marker. Each key goes through the
 * highlighter's getMappedKey, and lineMarker narrows the annotated range to the name identifier
 * where one exists. In unit-test mode each annotation also carries a short description string,
 * otherwise none.
 */
package com.intellij.lang.javascript.highlighting;

import static com.intellij.lang.javascript.highlighting.ECMAL4Highlighter.ECMAL4_METADATA;
import static com.intellij.lang.javascript.highlighting.JSHighlighter.JS_CLASS;
import static com.intellij.lang.javascript.highlighting.JSHighlighter.JS_GLOBAL_FUNCTION;
import static com.intellij.lang.javascript.highlighting.JSHighlighter.JS_GLOBAL_VARIABLE;
import static com.intellij.lang.javascript.highlighting.JSHighlighter.JS_INSTANCE_MEMBER_FUNCTION;
import static com.intellij.lang.javascript.highlighting.JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE;
import static com.intellij.lang.javascript.highlighting.JSHighlighter.JS_INTERFACE;
import static com.intellij.lang.javascript.highlighting.JSHighlighter.JS_LOCAL_VARIABLE;
import static com.intellij.lang.javascript.highlighting.JSHighlighter.JS_PARAMETER;
import static com.intellij.lang.javascript.highlighting.JSHighlighter.JS_STATIC_MEMBER_FUNCTION;
import static com.intellij.lang.javascript.highlighting.JSHighlighter.JS_STATIC_MEMBER_VARIABLE;

import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.index.JSNamedElementIndexItem;
import com.intellij.lang.javascript.index.JSNamedElementIndexItem.Property;
import com.intellij.lang.javascript.index.JSNamedElementIndexItemBase.NamedItemType;
import com.intellij.lang.javascript.index.JSNamedElementProxy;
import com.intellij.lang.javascript.index.JSNamespace;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLocalVariable;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JSSemanticHighlightingUtil {
  @NonNls
  public static final String INSTANCE_FIELD = "instance field";
  @NonNls
  public static final String INSTANCE_METHOD = "instance method";
  @NonNls
  public static final String PARAMETER_MESSAGE = "parameter";

  private JSSemanticHighlightingUtil() {
  }

  /**
   * A JS file with a non-null context counts as a class body too, so functions and variables
   * directly inside such an injected file are coloured as members rather than as globals.
   */
  private static boolean isClass(final PsiElement parent) {
    if (parent instanceof JSClass) return true;
    if (parent instanceof JSFile && parent.getContext() != null) return true; // injected
    return false;
  }

  /**
   * multiResolve(false) can return several targets. Most flags are ORed across them, so if one
   * candidate is static and another is not, the reference is coloured static. Assignments inside
   * the attribute-list and definition branches overwrite instead, and then the last such candidate
   * decides.
   */
  public static void highlight(final JSReferenceExpression node, final JSHighlighter highlighter, final AnnotationHolder holder) {
    final ResolveResult[] resolved = node.multiResolve(false);

    boolean isStatic = false;
    boolean isMethod = false;
    boolean isFunction = false;
    boolean isVariable = false;
    boolean isField = false;

    // Both stay null when no candidate matches any kind, and lineMarker then adds no annotation at
    // all.
    TextAttributesKey type = null;
    String text = null;

    for (ResolveResult r : resolved) {
      final PsiElement resolve = r.getElement();

      // Index proxies are classified by the type stored in their index item, not by their PSI
      // class.
      if (resolve instanceof JSNamedElementProxy) {
        final JSNamedElementIndexItem elementProxy = ((JSNamedElementProxy)resolve).getIndexItem();
        final NamedItemType namedItemType = elementProxy.getType();

        // Attribute values set type and text directly. Any flag set by this or a later candidate
        // makes the selection after the loop replace them.
        if (namedItemType == NamedItemType.AttributeValue) {
          type = highlighter.getMappedKey(JS_INSTANCE_MEMBER_VARIABLE);
          text = "field";
        } else {
          isStatic |= elementProxy.hasProperty(Property.Static);
          isMethod |= namedItemType == NamedItemType.MemberFunction || namedItemType == NamedItemType.FunctionProperty;
          isFunction |= namedItemType == NamedItemType.Function;
          isVariable |= namedItemType == NamedItemType.Variable;
          isField |= namedItemType == NamedItemType.Definition || namedItemType == NamedItemType.Property;

          // When the namespace's name id is -1 the function expression counts as a global
          // function; any other id makes it a method.
          if (namedItemType == NamedItemType.FunctionExpression) {
            final JSNamespace namespace = elementProxy.getNamespace();
            if (namespace.getNameId() == -1) isFunction = true;
            else {
              isMethod = true;
            }
          }
        }
      } else if (resolve instanceof JSAttributeListOwner) {
        // The first variable or class candidate ends the whole method. Remaining resolve results
        // and flags gathered so far are ignored.
        if (resolve instanceof JSVariable) {
          buildHighlightForVariable(resolve, node, highlighter, holder);
          return;
        } else if (resolve instanceof JSClass) {
          final boolean anInterface = ((JSClass)resolve).isInterface();
          // When the reference has a generic signature child, only the reference name element is
          // marked rather than the whole node including the signature.
          final ASTNode genericSignature = node.getNode().findChildByType(JSElementTypes.GENERIC_SIGNATURE);

          justLineMarker(genericSignature == null? node : node.getReferenceNameElement(),
                     anInterface ? highlighter.getMappedKey(JS_INTERFACE) : highlighter.getMappedKey(JS_CLASS),
                     anInterface ? "interface" : "class", holder);
          return;
        }

        final JSAttributeList attributeList = ((JSAttributeListOwner)resolve).getAttributeList();
        if (attributeList != null) {
          isStatic |= attributeList.hasModifier(JSAttributeList.ModifierType.STATIC);
        }

        // This is a plain assignment, so it resets any method flag from earlier candidates.
        // Constructors are never methods. A function whose parent is neither a class nor an
        // injected file becomes a global function instead.
        isMethod = resolve instanceof JSFunction && !((JSFunction)resolve).isConstructor();
        if (isMethod) {
          if (!isClass(resolve.getParent())) {
            isMethod = false;
            isFunction = true;
          }
        }
      } else if (resolve instanceof JSDefinitionExpression) {
        // A definition directly under an assignment is a method when the right operand is a
        // function expression and a field otherwise. A definition elsewhere sets no flag.
        final PsiElement parent = resolve.getParent();
        if (parent instanceof JSAssignmentExpression) {
          final JSExpression JSExpression = ((JSAssignmentExpression)parent).getROperand();
          if (JSExpression instanceof JSFunctionExpression) {
            isMethod = true;
          } else {
            isField = true;
          }
        }
      } else if (resolve instanceof JSProperty) {
        // Object-literal properties follow the same rule: a function-expression value means
        // method, any other value (or none) means field.
        final JSExpression expression = ((JSProperty)resolve).getValue();
        if (expression instanceof JSFunctionExpression) {
          isMethod = true;
        } else {
          isField = true;
        }
      }
    }

    // Priority is method, then function, then variable, then field, and static only changes the
    // method case. For example, candidates that are a static member function and a variable give a
    // static method.
    if (isMethod) {
      if (isStatic) {
        type = highlighter.getMappedKey(JS_STATIC_MEMBER_FUNCTION);
        text = "static method";
      } else {
        type = highlighter.getMappedKey(JS_INSTANCE_MEMBER_FUNCTION);
        text = INSTANCE_METHOD;
      }
    } else if (isFunction) {
      type = highlighter.getMappedKey(JS_GLOBAL_FUNCTION);
      text = "global function";
    } else if (isVariable) {
      type = highlighter.getMappedKey(JS_GLOBAL_VARIABLE);
      text = "global variable";
    } else if (isField) {
      type = highlighter.getMappedKey(JS_INSTANCE_MEMBER_VARIABLE);
      text = INSTANCE_FIELD;
    }

    lineMarker(node, type, text, holder);
  }


  /**
   * Parameters are checked first. Other variables are class fields when their grandparent passes
   * isClass, local variables when they are JSLocalVariable, and global otherwise. markerAddTo is
   * the element that gets marked, so a reference can be coloured by the variable it resolves to.
   */
  private static void buildHighlightForVariable(@NotNull final PsiElement element, @NotNull final PsiElement markerAddTo, final JSHighlighter highlighter, final AnnotationHolder holder) {
    TextAttributesKey type;
    String text;

    if (element instanceof JSParameter) {
      type = highlighter.getMappedKey(JS_PARAMETER);
      text = PARAMETER_MESSAGE;
    } else {
      final boolean classVar = isClass(element.getParent().getParent());

      if (classVar) {
        final JSAttributeList attributeList = ((JSAttributeListOwner)element).getAttributeList();
        // A missing attribute list counts as non-static, giving an instance field.
        final boolean isStatic = attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.STATIC);
        type = isStatic ? highlighter.getMappedKey(JS_STATIC_MEMBER_VARIABLE) : highlighter.getMappedKey(JS_INSTANCE_MEMBER_VARIABLE);
        text = (isStatic ? "static " : "") + "field";
      } else if (element instanceof JSLocalVariable) {
        type = highlighter.getMappedKey(JS_LOCAL_VARIABLE);
        text = "local variable";
      } else {
        type = highlighter.getMappedKey(JS_GLOBAL_VARIABLE);
        text = "global variable";
      }
    }

    lineMarker(markerAddTo, type, text, holder);
  }

  /**
   * Metadata attributes always use the fixed ECMAL4_METADATA key, without going through a
   * highlighter mapping.
   */
  public static void highlight(final JSAttribute attribute, final AnnotationHolder holder) {
    lineMarker(attribute, ECMAL4_METADATA, "attribute", holder);
  }

  /**
   * Read once when the class initialises. When true, annotations carry debugName as their message;
   * otherwise the message is null.
   */
  private static boolean debug = ApplicationManager.getApplication().isUnitTestMode();

  /**
   * By default the element's last child is marked. Named elements use their name identifier when
   * it is present, and attributes are marked whole. A null key, or a null target such as an
   * element with no children, adds nothing.
   */
  private static void lineMarker(PsiElement element, TextAttributesKey attrKey, @NonNls String debugName, final AnnotationHolder holder) {
    if (attrKey == null) return;

    PsiElement markedNode = element.getLastChild();
    if (element instanceof JSNamedElement) {
      ASTNode nameNode = ((JSNamedElement)element).findNameIdentifier();
      if (nameNode != null) {
        markedNode = nameNode.getPsi();
      }
    } else if (element instanceof JSAttribute) {
      markedNode = element;
    }
    if (markedNode == null)
      return;

    justLineMarker(markedNode, attrKey, debugName, holder);
  }

  private static void justLineMarker(final PsiElement markedNode, final TextAttributesKey attrKey, final String debugName, final AnnotationHolder holder) {
    holder.createInfoAnnotation(markedNode, debug ? debugName : null).setTextAttributes(attrKey);
  }

  /**
   * Properties declared in object literals always get instance colours; there is no static check
   * here.
   */
  public static void highlight(JSProperty node, final JSHighlighter highlighter, final AnnotationHolder holder) {
    JSExpression expression = node.getValue();
    TextAttributesKey type;
    String text;
    if (expression instanceof JSFunctionExpression) {
      type = highlighter.getMappedKey(JS_INSTANCE_MEMBER_FUNCTION);
      text = INSTANCE_METHOD;
    } else {
      type = highlighter.getMappedKey(JS_INSTANCE_MEMBER_VARIABLE);
      text = INSTANCE_FIELD;
    }

    lineMarker(node, type, text, holder);
  }

  public static void highlight(JSVariable node, final JSHighlighter highlighter, final AnnotationHolder holder) {
    // Parameters skip the name check and are always marked.
    if (!(node instanceof JSParameter)) {
      final ASTNode nameIdentifier = node.findNameIdentifier();
      if (nameIdentifier == null) {
        return;
      } else {
        final PsiElement element = nameIdentifier.getPsi();
        // The reference overload handles these, so skipping them avoids a second annotation on the
        // same name.
        if (element instanceof JSReferenceExpression) return; // already highlighted
      }
    }
    buildHighlightForVariable(node, node, highlighter, holder);
  }

}
