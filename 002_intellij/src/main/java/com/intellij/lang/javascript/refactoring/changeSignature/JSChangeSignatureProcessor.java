package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Changes the signature of a function: its name, parameters and (in ECMAScript 4) return type, in
 * the function and the methods of its hierarchy, and the arguments of their calls: a kept
 * parameter takes the argument it had, a new one the value the parameter info gives for the calls.
 */
public class JSChangeSignatureProcessor {
  private final JSFunction myFunction;
  private final String myNewName;
  private final String myReturnType;
  private final JSParameterInfo[] myParameters;
  /**
   * By default every declaration of the hierarchy is rewritten.
   */
  private Condition<JSFunction> myDeclarationsFilter = Conditions.alwaysTrue();

  /** The visibility (ECMAScript 4 attributes) is kept as it is, and the change goes to no callers of the callers. */
  public JSChangeSignatureProcessor(JSFunction function, JSAttributeList.AccessType visibility, String newName, String returnType,
                                    JSParameterInfo[] parameters, Set<PsiElement> functionsToPropagate) {
    myFunction = function;
    myNewName = newName;
    myReturnType = returnType;
    myParameters = parameters;
  }

  /** Which of the hierarchy's declarations are rewritten (their calls are rewritten all the same). */
  public void setDeclarationsFilter(Condition<JSFunction> declarationsFilter) {
    myDeclarationsFilter = declarationsFilter;
  }

  /** The declaration of the name inside the function (a parameter, variable or inner function) that the filter accepts, or null. */
  public static PsiElement getCollidingElement(JSFunction function, String name, Condition<PsiElement> filter) {
    // Searches the whole subtree, nested functions included, and returns the first match in tree
    // order.
    for (JSNamedElement each : PsiTreeUtil.findChildrenOfType(function, JSNamedElement.class)) {
      if (name.equals(each.getName()) && filter.value(each)) return each;
    }
    return null;
  }

  public void run() {
    // The function itself comes first, then the rest of its hierarchy, each declaration only once.
    final List<JSFunction> declarations = new ArrayList<JSFunction>();
    declarations.add(myFunction);
    JSInheritanceUtil.processHierarchy(myFunction, new Processor<JSFunction>() {
      public boolean process(JSFunction function) {
        if (!declarations.contains(function)) declarations.add(function);
        return true;
      }
    });
    final List<JSReferenceExpression> calls = new ArrayList<JSReferenceExpression>();
    for (JSFunction declaration : declarations) {
      ReferencesSearch.search(declaration).forEach(new Processor<PsiReference>() {
        public boolean process(PsiReference reference) {
          PsiElement element = reference.getElement();
          // Only the callee of a call is collected: f passed as a value in g(f) is neither renamed
          // nor given new arguments. A call found through two declarations is kept once.
          if (element instanceof JSReferenceExpression && element.getParent() instanceof JSCallExpression &&
              ((JSCallExpression)element.getParent()).getMethodExpression() == element && !calls.contains(element)) {
            calls.add((JSReferenceExpression)element);
          }
          return true;
        }
      });
    }
    // a call inside another call (in its arguments or qualifier) is changed before the call around it
    Collections.sort(calls, new Comparator<JSReferenceExpression>() {
      // A later start sorts first, and for the same start the shorter call does. E.g. f(g(1))
      // spans 0..7 and g(1) spans 2..6, so g goes first. Replacing the outer argument list first
      // would leave the inner reference invalid.
      public int compare(JSReferenceExpression a, JSReferenceExpression b) {
        TextRange ra = a.getParent().getTextRange();
        TextRange rb = b.getParent().getTextRange();
        if (ra.getStartOffset() != rb.getStartOffset()) return rb.getStartOffset() - ra.getStartOffset();
        return ra.getEndOffset() - rb.getEndOffset();
      }
    });
    // Calls are changed before declarations, because replacing a function would leave the
    // references found inside its body invalid.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        Set<PsiFile> files = new HashSet<PsiFile>();
        for (JSReferenceExpression call : calls) {
          files.add(call.getContainingFile());
          changeCall(call);
        }
        for (JSFunction declaration : declarations) {
          if (!myDeclarationsFilter.value(declaration)) continue;
          files.add(declaration.getContainingFile());
          changeDeclaration(declaration);
        }
        // the open editors show the changed files
        for (PsiFile file : files) {
          Document document = PsiDocumentManager.getInstance(file.getProject()).getCachedDocument(file);
          // Finishes the postponed document changes for each file whose document is loaded, so the
          // editor shows them.
          if (document != null) PsiDocumentManager.getInstance(file.getProject()).doPostponedOperationsAndUnblockDocument(document);
        }
      }
    });
  }

  private void changeCall(JSReferenceExpression reference) {
    JSCallExpression call = (JSCallExpression)reference.getParent();
    JSArgumentList arguments = call.getArgumentList();
    JSExpression[] oldArguments = arguments.getArguments();
    List<String> newArguments = new ArrayList<String>();
    for (JSParameterInfo parameter : myParameters) {
      int old = parameter.getOldIndex();
      // A kept parameter takes the argument at its old position and a new one the given value.
      // Null means none: the call left it out, or no value was given. E.g. (a, b) changed to (b,
      // x=0): f(1, 2) becomes f(2, 0).
      newArguments.add(old >= 0 && old < oldArguments.length ? oldArguments[old].getText() :
                       old < 0 && parameter.getDefaultValue() != null && parameter.getDefaultValue().length() > 0 ? parameter.getDefaultValue() : null);
    }
    // an argument left out at the end takes the parameter's initializer; one left out before others is passed as undefined
    while (!newArguments.isEmpty() && newArguments.get(newArguments.size() - 1) == null) newArguments.remove(newArguments.size() - 1);
    // The text is parsed as a call named dummy and only its argument list is taken. E.g. ["1",
    // null, "2"] gives dummy(1, undefined, 2).
    StringBuilder text = new StringBuilder("dummy(");
    for (int i = 0; i < newArguments.size(); i++) {
      text.append(i > 0 ? ", " : "").append(newArguments.get(i) != null ? newArguments.get(i) : "undefined");
    }
    JSCallExpression dummy = (JSCallExpression)JSChangeUtil.createExpressionFromText(call.getProject(), text.append(")").toString(),
                                                                                     JSUtils.getDialect(call)).getPsi();
    arguments.replace(dummy.getArgumentList());
    rename(reference);
  }

  /** A reference to the function (a call's callee, or the name a function expression is assigned to) takes the new name. */
  private void rename(JSReferenceExpression reference) {
    // A null or unchanged name leaves the reference alone. A qualifier is kept: a.b.f becomes
    // a.b.g.
    if (myNewName == null || myNewName.equals(reference.getReferencedName())) return;
    JSExpression qualifier = reference.getQualifier();
    String text = (qualifier != null ? qualifier.getText() + "." : "") + myNewName;
    reference.replace(JSChangeUtil.createExpressionFromText(reference.getProject(), text, JSUtils.getDialect(reference)).getPsi());
  }

  private void changeDeclaration(JSFunction function) {
    // Types are written only in ECMAScript 4; other dialects drop the type text.
    boolean ecma = JSUtils.getDialect(function) == JavaScriptSupportLoader.ECMA_SCRIPT_L4;
    StringBuilder list = new StringBuilder("(");
    for (int i = 0; i < myParameters.length; i++) {
      JSParameterInfo parameter = myParameters[i];
      list.append(i > 0 ? ", " : "").append(parameter.getName());
      if (ecma && parameter.getTypeText() != null && parameter.getTypeText().length() > 0) list.append(":").append(parameter.getTypeText());
      // E.g. (a:int, b = 1):String in ECMAScript 4, or (a, b = 1) in other dialects.
      if (parameter.getInitializer() != null && parameter.getInitializer().length() > 0) list.append(" = ").append(parameter.getInitializer());
    }
    list.append(")");
    if (ecma && myReturnType != null && myReturnType.length() > 0) list.append(":").append(myReturnType);
    // Offsets are made relative to the function's text, which is edited as a string and parsed
    // back.
    int start = function.getTextRange().getStartOffset();
    TextRange oldList = function.getParameterList().getTextRange();
    String text = function.getText();
    int end = oldList.getEndOffset() - start;
    // an ECMAScript 4 return type after the list is replaced too
    if (ecma && function.getReturnTypeString() != null) end = text.indexOf(function.getReturnTypeString(), end) + function.getReturnTypeString().length();
    // The list is replaced before the name. The name stands before the list, so its offsets are
    // still right.
    text = text.substring(0, oldList.getStartOffset() - start) + list + text.substring(end);
    PsiElement name = function.getNameIdentifier();
    if (name != null && myNewName != null) {
      text = text.substring(0, name.getTextRange().getStartOffset() - start) + myNewName + text.substring(name.getTextRange().getEndOffset() - start);
    }
    PsiElement parent = function.getParent();
    if (function instanceof JSFunctionExpression) {
      // in parentheses, as a function at the start of a statement is a declaration
      JSParenthesizedExpression expression =
        (JSParenthesizedExpression)JSChangeUtil.createExpressionFromText(function.getProject(), "(" + text + ")", JSUtils.getDialect(function)).getPsi();
      // The inner expression is taken, so the parentheses are not inserted.
      function.replace(expression.getInnerExpression());
      // For x.f = function ..., the assigned reference is renamed too.
      if (parent instanceof JSAssignmentExpression && ((JSAssignmentExpression)parent).getLOperand() instanceof JSDefinitionExpression &&
          ((JSDefinitionExpression)((JSAssignmentExpression)parent).getLOperand()).getExpression() instanceof JSReferenceExpression) {
        rename((JSReferenceExpression)((JSDefinitionExpression)((JSAssignmentExpression)parent).getLOperand()).getExpression());
      }
      // the variable or property it is the value of
      if ((parent instanceof JSVariable || parent instanceof JSProperty) && myNewName != null) ((JSNamedElement)parent).setName(myNewName);
    }
    else {
      // A declaration is parsed back as a statement tree.
      function.replace(JSChangeUtil.createJSTreeFromText(function.getProject(), text, JSUtils.getDialect(function)).getPsi());
    }
  }
}
