/*
 * Walks a parsed JavaScript file once and turns its declarations into index items, plus the
 * inheritance its prototypes set up. The visitor keeps a stack of namespaces. Entering an object
 * literal held by a variable, property or qualified assignment pushes the name it hangs on, so the
 * literal's properties are recorded under that name. Function bodies are not walked; only a named
 * function's this-assignments are taken, through getThisAssignments. Inheritance found along the
 * way fills the entry's two maps.
 */
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.FileContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Reads the declarations a JavaScript file makes outside function bodies: functions, variables,
 * the properties of the object literals they hold, and the members assigned to qualified names
 * (a.b.c = ...) or, in a function's body, to this (this.name = ..., a member of the function's
 * objects); and the inheritance set up by Sub.prototype = new Base() or
 * Sub.prototype = Object.create(Base.prototype).
 */
public class JSSymbolUtil {
  public static IndexEntry indexFile(PsiFile file, FileContent content) {
    final List<JSNamedElementIndexItem> items = new ArrayList<JSNamedElementIndexItem>();
    final IndexEntry result = new IndexEntry(new JSIndexEntry(items));
    // With no parsed file, the entry has no items and empty inheritance maps.
    if (file == null) return result;
    file.acceptChildren(new JSRecursiveElementVisitor() {
      // The top of the stack is the namespace of the items added now; visitValue pairs each push
      // with a pop.
      private final List<String> myNamespaces = new ArrayList<String>();

      public void visitElement(PsiElement element) {
        String namespace = myNamespaces.isEmpty() ? null : myNamespaces.get(myNamespaces.size() - 1);
        // Example: function Point() { this.x = 0; this.move = function () {}; } at top level adds
        // Point as a Function, x as a Property and move as a FunctionProperty, both of the last
        // two in namespace Point.
        if (element instanceof JSFunction && !(element instanceof JSFunctionExpression)) {
          add(((JSFunction)element).getName(), JSNamedElementIndexItem.NamedItemType.Function, namespace, element);
          // the members it sets on the objects it constructs (this.name = ...)
          for (JSAssignmentExpression assignment : getThisAssignments((JSFunction)element)) {
            // The casts hold because getThisAssignments only returns assignments whose left side
            // is a definition wrapping a reference.
            JSExpression left = ((JSDefinitionExpression)assignment.getLOperand()).getExpression();
            add(((JSReferenceExpression)left).getReferencedName(), assignment.getROperand() instanceof JSFunctionExpression
                                                                   ? JSNamedElementIndexItem.NamedItemType.FunctionProperty
                                                                   : JSNamedElementIndexItem.NamedItemType.Property,
                qualify(namespace, ((JSFunction)element).getName()), left);
          }
          // The body is not walked, so its locals and inner functions never reach the index.
          return;
        }
        if (element instanceof JSVariable) {
          add(((JSVariable)element).getName(), JSNamedElementIndexItem.NamedItemType.Variable, namespace, element);
          // For var a = {b: 1, c: function () {}}, b becomes a Property and c a MemberFunction,
          // both in namespace a.
          visitValue(((JSVariable)element).getName(), ((JSVariable)element).getInitializer());
          return;
        }
        if (element instanceof JSProperty) {
          boolean function = ((JSProperty)element).getValue() instanceof JSFunctionExpression;
          add(((JSProperty)element).getName(), function ? JSNamedElementIndexItem.NamedItemType.MemberFunction
                                                        : JSNamedElementIndexItem.NamedItemType.Property, namespace, element);
          // Nested literals qualify further: inside a, {b: {c: 1}} puts c in namespace a.b. An
          // unnamed property records nothing, and its value is not walked.
          if (((JSProperty)element).getName() != null) visitValue(qualify(namespace, ((JSProperty)element).getName()), ((JSProperty)element).getValue());
          return;
        }
        if (element instanceof JSAssignmentExpression && ((JSAssignmentExpression)element).getLOperand() instanceof JSDefinitionExpression) {
          JSExpression left = ((JSDefinitionExpression)((JSAssignmentExpression)element).getLOperand()).getExpression();
          JSExpression right = ((JSAssignmentExpression)element).getROperand();
          if (left instanceof JSReferenceExpression && ((JSReferenceExpression)left).getQualifier() != null) {
            // The qualifier is taken as source text, so the namespace is exactly as written.
            String qualifier = ((JSReferenceExpression)left).getQualifier().getText();
            String name = ((JSReferenceExpression)left).getReferencedName();
            if ("prototype".equals(name)) {
              inherit(qualifier, right);
            }
            else {
              add(name, right instanceof JSFunctionExpression ? JSNamedElementIndexItem.NamedItemType.FunctionProperty
                                                              : JSNamedElementIndexItem.NamedItemType.Property, qualifier, left);
            }
            // A literal on the right is walked under the full left text: a.b.c = {d: 1} puts d in
            // a.b.c, and Sub.prototype = {m: function () {}} puts m in Sub.prototype without
            // recording any inheritance.
            visitValue(left.getText(), right);
            return;
          }
        }
        // A function that gets this far is a function expression not handled above, such as one
        // passed as an argument, and its body is skipped. Unqualified assignments and all other
        // elements fall through to a plain descent.
        if (element instanceof JSFunction) return;
        super.visitElement(element);
      }

      private void visitValue(String namespace, JSExpression value) {
        if (!(value instanceof JSObjectLiteralExpression) || namespace == null) return;
        myNamespaces.add(namespace);
        value.acceptChildren(this);
        myNamespaces.remove(myNamespaces.size() - 1);
      }

      private void add(String name, JSNamedElementIndexItem.NamedItemType type, String namespace, PsiElement element) {
        if (name == null) return;
        JSNamespace jsNamespace = namespace == null ? null : new JSNamespace(namespace);
        // Go to symbol later takes the leaf at this offset and its parent as the declaration.
        items.add(new JSNamedElementIndexItem(name, type, jsNamespace, element.getTextOffset()));
      }

      private void inherit(String type, JSExpression value) {
        String base = null;
        if (value instanceof JSNewExpression && ((JSNewExpression)value).getMethodExpression() != null) {
          // The base is the constructor's text: Sub.prototype = new ns.Base() gives ns.Base.
          base = ((JSNewExpression)value).getMethodExpression().getText();
        }
        else if (value instanceof JSCallExpression && value.getText().startsWith("Object.create(")) {
          JSExpression[] arguments = ((JSCallExpression)value).getArgumentList().getArguments();
          if (arguments.length > 0 && arguments[0].getText().endsWith(".prototype")) {
            base = arguments[0].getText().substring(0, arguments[0].getText().length() - ".prototype".length());
          }
        }
        if (base == null) return;
        // A later assignment to the same type's prototype replaces its recorded base, while the
        // base's set of subtypes only grows.
        result.inheritanceMap.put(type, base);
        if (!result.subclassesMap.containsKey(base)) result.subclassesMap.put(base, new HashSet<String>());
        result.subclassesMap.get(base).add(type);
      }
    });
    return result;
  }

  /** The assignments to members of this (this.name = ...) that the function's body makes, not those of the functions it holds. */
  public static List<JSAssignmentExpression> getThisAssignments(JSFunction function) {
    final List<JSAssignmentExpression> result = new ArrayList<JSAssignmentExpression>();
    function.acceptChildren(new JSRecursiveElementVisitor() {
      public void visitJSAssignmentExpression(JSAssignmentExpression node) {
        JSExpression left = node.getLOperand() instanceof JSDefinitionExpression ? ((JSDefinitionExpression)node.getLOperand()).getExpression() : null;
        if (left instanceof JSReferenceExpression && ((JSReferenceExpression)left).getQualifier() instanceof JSThisExpression) result.add(node);
        super.visitJSAssignmentExpression(node);
      }

      public void visitElement(PsiElement element) {
        // Stopping at every function keeps nested bodies out; the starting function itself is
        // never offered here, since the walk begins at its children.
        if (!(element instanceof JSFunction)) super.visitElement(element);
      }
    });
    return result;
  }

  private static String qualify(String namespace, String name) {
    // Example: (null, x) gives x, and (a, b) gives a.b.
    return namespace == null ? name : namespace + "." + name;
  }
}
