package com.jetbrains.objc.refactoring.changeSignature;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCElement;
import com.jetbrains.objc.psi.OCExpression;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCMessageArgument;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.psi.OCMethodSelectorPart;
import com.jetbrains.objc.psi.OCSendMessageExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the usages of a method whose signature changes, by its selector through the project's
 * files: its declarations and definitions and the messages that send it; and rewrites them, the
 * headers with the new signature and the messages as new calls.
 */
public class OCChangeSignatureUsageProcessor {
  /** The methods declaring or defining the selector and the messages sending it, file by file. */
  public static List<List<OCElement>> findUsages(Project project, String selector) {
    List<List<OCElement>> result = new ArrayList<List<OCElement>>();
    for (PsiFile file : projectFiles(project, project.getBaseDir(), new ArrayList<PsiFile>())) {
      List<OCElement> usages = new ArrayList<OCElement>();
      for (OCMethod method : PsiTreeUtil.findChildrenOfType(file, OCMethod.class)) {
        if (selector.equals(method.getSelector())) usages.add(method);
      }
      for (OCSendMessageExpression message : PsiTreeUtil.findChildrenOfType(file, OCSendMessageExpression.class)) {
        if (selector.equals(message.getMessageSelector())) usages.add(message);
      }
      if (!usages.isEmpty()) result.add(usages);
    }
    return result;
  }

  private static List<PsiFile> projectFiles(Project project, VirtualFile dir, List<PsiFile> result) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        projectFiles(project, child, result);
        continue;
      }
      PsiFile file = PsiManager.getInstance(project).findFile(child);
      if (file instanceof OCFile) result.add(file);
    }
    return result;
  }

  /** Rewrites each usage of the changed method in the documents of their files. */
  public static void processUsages(OCChangeInfo changeInfo, Project project) {
    processUsages(changeInfo, project, new HashMap<PsiFile, Map<TextRange, String>>());
  }

  /**
   * Rewrites each usage of the changed method, and makes the other edits of the files (a range's
   * new text, by file) along with them.
   */
  public static void processUsages(OCChangeInfo changeInfo, Project project, Map<PsiFile, Map<TextRange, String>> edits) {
    for (List<OCElement> usages : findUsages(project, changeInfo.getOldMethodDescriptor().getName())) {
      Map<TextRange, String> fileEdits = edits.computeIfAbsent(usages.get(0).getContainingFile(), file -> new HashMap<TextRange, String>());
      for (OCElement usage : usages) {
        if (usage instanceof OCMethod) fileEdits.put(getHeaderRange((OCMethod)usage), changeInfo.getNewSignatureText());
        else fileEdits.put(usage.getTextRange(), generateCall((OCSendMessageExpression)usage, changeInfo));
      }
    }
    for (Map.Entry<PsiFile, Map<TextRange, String>> fileEdits : edits.entrySet()) {
      Document document = PsiDocumentManager.getInstance(project).getDocument(fileEdits.getKey());
      List<TextRange> ranges = new ArrayList<TextRange>(fileEdits.getValue().keySet());
      // from the end of the file, so the ranges still to replace keep their offsets
      ranges.sort((a, b) -> b.getStartOffset() - a.getStartOffset());
      for (TextRange range : ranges) document.replaceString(range.getStartOffset(), range.getEndOffset(), fileEdits.getValue().get(range));
    }
    PsiDocumentManager.getInstance(project).commitAllDocuments();
  }

  /** From the return type's parenthesis to the end of the last selector part. */
  static TextRange getHeaderRange(OCMethod method) {
    OCMethodSelectorPart[] parts = PsiTreeUtil.getChildrenOfType(method, OCMethodSelectorPart.class);
    PsiElement first = parts[0];
    for (PsiElement child = method.getFirstChild(); child != parts[0]; child = child.getNextSibling()) {
      if (child.getText().equals("(")) {
        first = child;
        break;
      }
    }
    return new TextRange(first.getTextRange().getStartOffset(), parts[parts.length - 1].getTextRange().getEndOffset());
  }

  /** The message rebuilt for the new signature from its receiver and arguments. */
  public static String generateCall(OCSendMessageExpression call, OCChangeInfo changeInfo) {
    OCExpression receiver = call.getReceiverExpression();
    List<String> arguments = new ArrayList<String>();
    for (OCMessageArgument each : call.getArguments()) {
      if (each.getArgumentExpression() != null) arguments.add(each.getArgumentExpression().getText());
    }
    return changeInfo.getNewCallText(receiver == null ? null : receiver.getText(), arguments);
  }
}
