/*
 * Code-insight action that hands all its work to one shared OCGeneratePropertiesHandler, which
 * both runs the generation and decides whether the action is offered.
 */
package com.jetbrains.cidr.actions.generate;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class OCGeneratePropertiesAction extends CodeInsightAction {
    private static final OCGeneratePropertiesHandler HANDLER = new OCGeneratePropertiesHandler();

    @Override
    protected CodeInsightActionHandler getHandler() {
        return HANDLER;
    }

    /**
     * Availability depends only on the handler's editor and file check; the project argument is
     * ignored.
     */
    protected boolean isValidForFile(Project project, Editor editor, PsiFile file) {
        return HANDLER.isValidFor(editor, file);
    }
}
