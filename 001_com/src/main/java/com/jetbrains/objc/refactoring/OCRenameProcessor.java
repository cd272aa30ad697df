package com.jetbrains.objc.refactoring;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.rename.RenameDialog;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.objc.lang.OCTokenTypes;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCSendMessageExpression;
import com.jetbrains.objc.psi.impl.OCQualifiedExpressionImpl;
import com.jetbrains.objc.refactoring.changeSignature.OCChangeSignatureUsageProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Renames Objective-C methods: the selector's parts in each declaration and definition of the
 * selector and in each message that sends it, through the project's files.
 */
public class OCRenameProcessor extends RenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(PsiElement element) {
    return element instanceof OCMethod || element instanceof OCSendMessageExpression;
  }

  /** A message is renamed as the method of its selector: the first that the project declares. */
  @Override
  public PsiElement substituteElementToRename(PsiElement element, Editor editor) {
    if (element instanceof OCMethod) return element;
    String selector = ((OCSendMessageExpression)element).getMessageSelector();
    for (List<OCElement> inFile : OCChangeSignatureUsageProcessor.findUsages(element.getProject(), selector)) {
      for (OCElement usage : inFile) {
        if (usage instanceof OCMethod) return usage;
      }
    }
    return null;
  }

  public RenameDialog createRenameDialog(Project project, PsiElement element, PsiElement nameSuggestionContext, Editor editor) {
    return new RenameDialog(project, element, nameSuggestionContext, editor);
  }

  @Override
  public void renameElement(PsiElement element, String newName, UsageInfo[] usages, RefactoringElementListener listener) {
    String selector = ((OCMethod)element).getSelector();
    String[] newParts = newName.split(":");
    Project project = element.getProject();
    String message = newParts.length != selector.split(":").length || selector.endsWith(":") != newName.endsWith(":")
                     ? "The new selector must have the parts of '" + selector + "'"
                     : !OCChangeSignatureUsageProcessor.findUsages(project, newName).isEmpty() ? "Selector '" + newName + "' is already used" : null;
    if (message != null) {
      Messages.showErrorDialog(project, message, "Rename");
      return;
    }
    for (List<OCElement> inFile : OCChangeSignatureUsageProcessor.findUsages(project, selector)) {
      List<PsiElement> names = new ArrayList<PsiElement>();
      for (OCElement usage : inFile) {
        if (usage instanceof OCMethod) {
          for (OCMethodSelectorPart part : PsiTreeUtil.getChildrenOfType(usage, OCMethodSelectorPart.class)) names.add(part.getFirstChild());
        }
        else if (usage instanceof OCQualifiedExpressionImpl) {
          names.add(((OCQualifiedExpressionImpl)usage).getNameIdentifier());
        }
        else {
          for (OCMessageArgument argument : ((OCSendMessageExpression)usage).getArguments()) {
            names.add(argument.getArgumentSelector().getNode().findChildByType(OCTokenTypes.IDENTIFIER).getPsi());
          }
        }
      }
      // from the end of the file, so the ranges still to replace keep their offsets; each usage's
      // parts take the new selector's parts in order
      Document document = PsiDocumentManager.getInstance(project).getDocument(inFile.get(0).getContainingFile());
      for (int i = names.size() - 1; i >= 0; i--) {
        TextRange range = names.get(i).getTextRange();
        document.replaceString(range.getStartOffset(), range.getEndOffset(), newParts[i % newParts.length]);
      }
    }
    PsiDocumentManager.getInstance(project).commitAllDocuments();
  }
}
