/*
 * Base completion handler for callables. handleInsert replaces the typed text with the subclass's
 * getInsertion result and commits the document so the PSI matches it. It then runs
 * postInsertionHook, selects the first <# #> placeholder, takes in a trailing ']' of a message
 * send, reformats, places the caret and adds a missing import. moveCaretToCallableBody is a helper
 * that subclasses can call to select the body block of an inserted definition.
 */
package com.jetbrains.objc.lang.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.folding.CodeFoldingManager;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.cidr.actions.quickfixes.OCImportSymbolFix;
import com.jetbrains.objc.lang.OCChangeUtil;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.psi.OCBlockStatement;
import com.jetbrains.objc.symbols.OCSymbol;

public abstract class CallableInsertHandler<T extends OCSymbol> implements InsertHandler<LookupElement> {
  protected final T mySymbol;

  protected CallableInsertHandler(T symbol) {
    mySymbol = symbol;
  }

  protected abstract String getInsertion(InsertionContext context, LookupElement item);

  @Override
  public void handleInsert(final InsertionContext context, final LookupElement item) {
    final Document document = context.getDocument();
    final Editor editor = context.getEditor();

    final String insertion = getInsertion(context, item);
    // rightAfterLBracket is true when only spaces or tabs separate the start offset from a
    // preceding '[', as in "[ foo"; in that case the ']' handling below is skipped.
    int nonwsOffset = CharArrayUtil.shiftBackward(document.getCharsSequence(), context.getStartOffset(), " \t");
    boolean rightAfterLBracket = nonwsOffset > 0 && document.getCharsSequence().charAt(nonwsOffset - 1) == '[';
    document.replaceString(context.getStartOffset(), context.getTailOffset(), insertion);

    PsiDocumentManager pdm = PsiDocumentManager.getInstance(context.getProject());
    // Committing before postInsertionHook lets subclass PSI lookups see the replaced text.
    pdm.commitDocument(document);

    postInsertionHook(context, item);

    CodeFoldingManager foldManager = CodeFoldingManager.getInstance(context.getProject());
    foldManager.updateFoldRegions(editor);

    String documentText = document.getText();
    // Placeholders look like <#(int)count#>, and the selection covers the whole span, hence end +
    // 2 for the "#>" marker; a placeholder is taken only if it starts before the tail, that is,
    // inside the inserted text.
    int firstParamStart = documentText.indexOf("<#", context.getStartOffset());
    int firstParamEnd = documentText.indexOf("#>", firstParamStart);

    final SelectionModel selectionModel = editor.getSelectionModel();
    if (firstParamStart >= 0 && firstParamEnd >= 0 && firstParamStart < context.getTailOffset()) {
      selectionModel.setSelection(firstParamStart, firstParamEnd + 2);
    }

    int tailOffset = context.getTailOffset();
    char nextChar = 0;
    // Skips space characters after the tail; on exit nextChar is the first other character, or 0
    // at the end of the document. For example, with "  ]" after the tail, tailOffset advances 2,
    // then 1 more past the ']'.
    while (tailOffset < document.getTextLength() && Character.isSpaceChar(nextChar = documentText.charAt(tailOffset)) && nextChar != '\n') {
      tailOffset++;
      nextChar = 0;
    }
    if (!rightAfterLBracket && nextChar == ']') {
      tailOffset++;
      context.setTailOffset(tailOffset);
    }
    OCChangeUtil.reformatTextIfNotInjected(context.getFile(), context.getStartOffset(), tailOffset);

    //noinspection ConstantConditions
    if (firstParamStart >= 0 && firstParamEnd >= 0 && selectionModel.hasSelection()) {
      editor.getCaretModel().moveToOffset(selectionModel.getSelectionStart());
    }
    else if (context.getCompletionChar() == '(' && insertion.endsWith(")")) {
      // put the caret inside the parentheses so that arguments can be typed
      editor.getCaretModel().moveToOffset(context.getTailOffset() - 1);
    }
    else {
      editor.getCaretModel().moveToOffset(context.getTailOffset());
    }

    OCImportSymbolFix.fixSymbolAtOffset(context.getEditor(), context.getFile(), context.getStartOffset(), mySymbol);

    // don't add the completion char if the text already has it
    if (context.getCompletionChar() == '(' && insertion.endsWith(")") || context.getCompletionChar() == ']') {
      context.setAddCompletionChar(false);
    }
  }

  protected void postInsertionHook(InsertionContext context, LookupElement item) {
  }

  protected void moveCaretToCallableBody(InsertionContext context, LookupElement item) {
    final Document document = context.getDocument();
    final Editor editor = context.getEditor();

    CodeFoldingManager foldManager = CodeFoldingManager.getInstance(context.getProject());
    foldManager.updateFoldRegions(editor);

    String documentText = document.getText();
    // The first '{' at or after the start offset is taken as the body start; the text is read
    // before the commit, which does not change it.
    int bodyStart = documentText.indexOf("{", context.getStartOffset());
    PsiDocumentManager pdm = PsiDocumentManager.getInstance(context.getProject());
    pdm.commitDocument(document);
    PsiFile file = pdm.getPsiFile(document);
    if (file != null) {
      final PsiElement leaf = file.findElementAt(bodyStart);
      // With strict=false the leaf itself may match; the block found here is what selectBody
      // receives.
      final OCBlockStatement body = PsiTreeUtil.getContextOfType(leaf, false, OCBlockStatement.class);
      OCCodeInsightUtil.selectBody(editor, body);
      OCImportSymbolFix.fixAtOffset(context.getEditor(), context.getFile(), context.getStartOffset(), null);
    }
  }
}
