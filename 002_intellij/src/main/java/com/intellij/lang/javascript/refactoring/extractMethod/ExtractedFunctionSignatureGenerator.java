/*
 * Builds the header text of an extracted JavaScript function: the declaration or assignment
 * prefix, the parameter list and, in ECMAScript 4 contexts, type annotations. fun picks a
 * function-expression form or a declaration form. It then walks the ordered parameters, writing
 * each kept one through appendVariable and appendType, and adds "arguments" last if any parameter
 * referred to it. findClassRef supplies the qualifier for non-property function expressions by
 * climbing from the anchor to the assignment target of the enclosing function expression.
 */
package com.intellij.lang.javascript.refactoring.extractMethod;

import com.intellij.lang.javascript.flex.ImportUtils;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.lang.javascript.validation.fixes.BaseCreateFix;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

class ExtractedFunctionSignatureGenerator {
    public String fun(JSExtractFunctionSettings settings, JSExtractFunctionHandler.ContextInfo contextInfo) {
        JSExtractFunctionSettings.ParametersInfo parametersInfo = JSExtractFunctionHandler.getNotNullParametersInfo(
                settings.getParametersInfo(), contextInfo);

        StringBuilder signature = new StringBuilder();

        if (settings.makeFunctionExpression()) {
            if (!contextInfo.isPropertyContext()) {
                // Qualify with the object the enclosing function expression is assigned to
                PsiElement elt = findClassRef(contextInfo.anchor);
                if (elt != null) {
                    signature.append(elt.getText()).append(".");
                }
            }
            // For method name "calc", a property context gives "calc:function ", and any other
            // context gives "calc = function ", possibly preceded by a qualifier such as "obj.".
            signature.append(settings.getMethodName()).append(contextInfo.isPropertyContext() ? ":" : " = ").append("function ");
        } else {
            if (contextInfo.ecmaL4) {
                if (contextInfo.classContext) {
                    final JSAttributeList.AccessType type = settings.getAccessType();
                    // The access keyword is only written inside a class context of ECMAScript 4
                    // code.
                    signature.append(JSVisibilityUtil.accessTypeToKeyword(type)).append(" ");
                }

                // Static is emitted when the settings request it or when the anchor's context
                // already implies it.
                if (settings.makeStatic() || BaseCreateFix.calculateStaticFromContext(contextInfo.anchor)) {
                    signature.append("static ");
                }
            }
            signature.append("function ").append(settings.getMethodName());
        }

        signature.append("(");
        boolean first = true;

        List<JSVariable> parameters = JSExtractFunctionHandler.getOrderedParameters(parametersInfo);
        boolean referencesArguments = false;
        for (JSVariable variable : parameters) {
            // The arguments reference is held back rather than written in place, so it always ends
            // up after every regular parameter.
            if (JSExtractFunctionHandler.isArgumentsReference(variable)) {
                referencesArguments = true;
                continue;
            }

            JSExtractFunctionSettings.ParameterInfo parameterInfo = parametersInfo.variableOptions.get(variable);
             // Variables whose options mark them unused are dropped, while variables with no
             // options entry are still written under their own name.
             if (parameterInfo != null && !parameterInfo.used) continue;

            if (!first) signature.append(", ");
            first = false;

            appendVariable(contextInfo, signature, variable, parameterInfo);
        }

        if (referencesArguments) {
            // With parameters a and b plus arguments in ECMAScript 4 code, this gives "(a:int,
            // b:*, ... arguments)", using a rest parameter.
            if (!first) signature.append(", ");
            if (contextInfo.ecmaL4) {
                signature.append("... ");
            }
            signature.append("arguments");
        }

        signature.append(")");

        if (contextInfo.ecmaL4) {
            String typeName = JSResolveUtil.getShortTypeName(contextInfo.returnType, true);
            // The full return type name is used when the short name would be ambiguous at the
            // anchor or would refer to a different type there.
            if (ImportUtils.shortReferenceIsAmbiguousOrUnequal(typeName, contextInfo.anchor, contextInfo.returnType, true)) {
                typeName = contextInfo.returnType;
            }
            signature.append(":").append(typeName);
        }

        return signature.toString();
    }

    public static PsiElement findClassRef(final PsiElement anchor) {
        // A qualifier is returned only for the shape qualifier.name = function(){...}; for
        // example, Foo.prototype.bar = function(){} yields Foo.prototype. Any other shape, or an
        // unqualified name, returns null.
        JSFunctionExpression expression = PsiTreeUtil.getParentOfType(anchor, JSFunctionExpression.class);
        if (expression != null) {
            final PsiElement expressionParent = expression.getParent();
            if (expressionParent instanceof JSAssignmentExpression) {
                final JSExpression lOperand = ((JSAssignmentExpression)expressionParent).getLOperand();
                if (lOperand instanceof JSDefinitionExpression) {
                    final JSExpression methodWeCurrentlyIn = ((JSDefinitionExpression)lOperand).getExpression();
                    if (methodWeCurrentlyIn instanceof JSReferenceExpression) {
                        JSExpression qualifier = ((JSReferenceExpression)methodWeCurrentlyIn).getQualifier();
                        if (qualifier != null) return qualifier;
                    }
                }
            }
        }
        return null;
    }

    static void appendVariable(JSExtractFunctionHandler.ContextInfo contextInfo, StringBuilder signature, JSVariable variable,
                               JSExtractFunctionSettings.ParameterInfo parameterInfo) {
        // When the parameter has an options entry, its edited name and type take the place of the
        // variable's own.
        signature.append(parameterInfo != null ? parameterInfo.name : variable.getName());
        if (contextInfo.ecmaL4) {
            String type = parameterInfo != null ? parameterInfo.type : variable.getTypeString();
            appendType(signature, JSResolveUtil.getShortenedType(type, variable));
        }
    }

    private static void appendType(StringBuilder signature, String type) {
        signature.append(":");
        // A null or empty type is written as "*", ActionScript's untyped annotation.
        signature.append(StringUtil.isEmpty(type) ? "*" : type);
    }
}
