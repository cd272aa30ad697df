/*
 * Offers an intention that generates the required methods of the class symbol passed to the
 * constructor, reusing the implement-methods handler it extends. That handler gets the target
 * class from the stored symbol's definition, and the selection step drops optional candidates so
 * only required methods are inserted. Whether the action is offered depends only on the symbol
 * being in the project, and the family name reuses the display text.
 */
package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.actions.generate.implement.OCImplementOCMethodsHandler;
import com.jetbrains.cidr.actions.generate.implement.OCOverrideImplementActionContext;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCImplementAllMethodsIntentionAction extends OCImplementOCMethodsHandler implements IntentionAction {
    /**
     * Set once in the constructor and read by every method below; getText also accepts null and
     * shows a placeholder label.
     */
    private OCClassSymbol myParent;

    public OCImplementAllMethodsIntentionAction(final OCClassSymbol parent) {
        myParent = parent;
    }

    @Override
    @NotNull
    public String getFamilyName() {
        // Family name equals the display text, so it carries the symbol name rather than a fixed
        // group label.
        String text = getText();
        if (text == null) {
            throw new IllegalStateException(
                    "@NotNull method com/jetbrains/cidr/actions/quickfixes/OCImplementAllMethodsIntentionAction.getFamilyName must not return null");
        }
        return text;
    }

    @Override
    @NotNull
    public String getText() {
        String s;
        if (myParent == null) {
            s = "Invalid";
            // Both branches assign a non-null string, so the exception at the end only backs the
            // @NotNull contract.
            if (s != null) {
                return s;
            }
        } else {
            // For a symbol named Foo this yields "Implement required methods of interface 'Foo'".
            s = "Implement required methods of interface '" + myParent.getName() + "'";
            if (s != null) {
                return s;
            }
        }
        throw new IllegalStateException(
                "@NotNull method com/jetbrains/cidr/actions/quickfixes/OCImplementAllMethodsIntentionAction.getText must not return null");
    }

    @Override
    public boolean isAvailable(final @NotNull Project project, final Editor editor, final PsiFile file) {
        // Explicit check enforcing the @NotNull annotation on project; editor and file play no
        // part in availability.
        if (project == null) {
            throw new IllegalArgumentException(
                    "Argument 0 for @NotNull parameter of com/jetbrains/cidr/actions/quickfixes/OCImplementAllMethodsIntentionAction.isAvailable must not be null");
        }
        return OCCodeInsightUtil.isInProject(myParent);
    }

    @Override
    protected OCClassDeclaration getClassDeclaration(final @NotNull Project project, final @NotNull Editor editor,
                                                     final @NotNull PsiFile file) {
        if (project == null) {
            throw new IllegalArgumentException(
                    "Argument 0 for @NotNull parameter of com/jetbrains/cidr/actions/quickfixes/OCImplementAllMethodsIntentionAction.getClassDeclaration must not be null");
        }
        if (editor == null) {
            throw new IllegalArgumentException(
                    "Argument 1 for @NotNull parameter of com/jetbrains/cidr/actions/quickfixes/OCImplementAllMethodsIntentionAction.getClassDeclaration must not be null");
        }
        if (file == null) {
            throw new IllegalArgumentException(
                    "Argument 2 for @NotNull parameter of com/jetbrains/cidr/actions/quickfixes/OCImplementAllMethodsIntentionAction.getClassDeclaration must not be null");
        }
        // The handler generates into this declaration; the cast throws ClassCastException if the
        // located definition is of another PSI type.
        return (OCClassDeclaration) myParent.locateDefinition();
    }
    @Override
    @NotNull
    protected Collection<OCMethodSymbol> getSelectedCandidates(OCOverrideImplementActionContext actionContext,
                                                               Editor editor,
                                                               PsiFile file,
                                                               List<OCMethodSymbol> candidates
    ) {
        // Only the required (non-optional) methods are selected
        List<OCMethodSymbol> result = new ArrayList<OCMethodSymbol>();
     // Filters the context's member candidates: with three candidates of which one is optional,
     // the other two are returned in their original order.
     for (OCMethodSymbol method : actionContext.getMemberCandidates()) {
      if (!method.isOptional()) result.add(method);
     }
     return result;
    }
}
