/*
 * Adjusts the text around a completed CSS property name, property value or selector token after
 * the lookup item is inserted. After the superclass insert, the element at the completion start
 * decides the branch. Inside a selector only the completion character is filtered. In a
 * declaration a colon and a terminator are added after the name. Otherwise a terminator is added
 * after the value. Template items are handled in two passes, and the follow-up edits run only once
 * the item carries the expanded-template attribute.
 */
package com.intellij.psi.css.impl.util.completion.handler;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.TemplateInsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.codeInsight.template.Template;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssUri;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.completion.CssCompletionData;
import com.intellij.psi.css.impl.util.table.CssCompletionContext;
import com.intellij.psi.css.impl.util.table.CssPropertyDescriptorImpl;
import com.intellij.psi.util.PsiTreeUtil;

public class CssPropertyOrValueInsertHandler extends TemplateInsertHandler {
  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    boolean handleTemplateInsertionFirstTime = false;

    if (item.getObject() instanceof Template) {
      // Template items need write access; without it the method returns before inserting anything.
      if(!ApplicationManager.getApplication().isWriteAccessAllowed()){
        //exit if write access isn't allowed
        return;
      }
      // Template items are cast to LookupItem here, so a Template object held by another
      // LookupElement type would fail with a ClassCastException.
      final Object attribute = ((LookupItem)item).getAttribute(EXPANDED_TEMPLATE_ATTR);
      if(attribute == null){
        handleTemplateInsertionFirstTime = true;
      }
    }

    // The completion character is dropped by default, before the superclass insert;
    // completeTokenInSelector may turn it back on for selector separators.
    context.setAddCompletionChar(false);
    super.handleInsert(context, item);

    // On the first pass for a template item only the superclass insert happens; no colon or
    // terminator is added.
    if (handleTemplateInsertionFirstTime) {
      return;
    }

    PsiElement current = context.getFile().findElementAt(context.getStartOffset());
    if (current == null) return;

    if (CssUtil.isInSelector(current)) {
      completeTokenInSelector(context);
    }
    else if (CssUtil.isCssDeclaration(current)) {
      completeCssDeclaration(context, current);
    }
    else {
      completeCssPropertyValue(context, current);
    }
  }

  /**
   * Add declaration terminator after inserting css property value.
   */
  public static void completeCssPropertyValue(InsertionContext context, PsiElement elementAtCaret) {
    CssDeclaration declaration = CssUtil.getDeclaration(elementAtCaret);
    final CssPropertyDescriptor propertyValueDescriptor = declaration != null ? declaration.getDescriptor() : null;
    if (propertyValueDescriptor == null) {
      return;
    }
    final CssCompletionContext cssCompletionContext = CssPropertyDescriptorImpl.buildFullContext(declaration);
    PsiElement nextVisibleSibling = PsiTreeUtil.nextVisibleLeaf(declaration);
    Editor editor = context.getEditor();
    int offset = editor.getCaretModel().getOffset();
    final String declarationsTerminator = CssCompletionData.getStringTerminatorFromContext(context);
    String elementTerminator = null;

    // A value counts as complete only when the caret is outside any function call or url() and the
    // descriptor's value accepts the full declaration context.
    final boolean statementIsCompleted =
      PsiTreeUtil.getParentOfType(elementAtCaret, CssFunction.class) == null &&
      PsiTreeUtil.getParentOfType(elementAtCaret, CssUri.class) == null &&
      propertyValueDescriptor.getValue().isCompleted(cssCompletionContext);

    // Three cases. If the next leaf is the terminator and the value is complete, an empty string
    // is inserted after it and the caret moves past it. If the next leaf is a property value,
    // nothing changes. Otherwise the terminator is inserted at the caret when the caret is at or
    // past the declaration's end. Example with ';': 'color: red|' followed by '}' becomes 'color:
    // red;', and the caret moves after ';' only for a complete value.
    if (nextVisibleSibling != null &&
        (nextVisibleSibling.getText().equals(declarationsTerminator)|| nextVisibleSibling.getNode().getElementType() == CssElementTypes.CSS_PROPERTY_VALUE)) {
      if (nextVisibleSibling.getText().equals(declarationsTerminator)) {
        if (statementIsCompleted) {
          offset = nextVisibleSibling.getTextRange().getEndOffset();
          elementTerminator = "";
        }
      }
    }
    else {
      if (editor.getCaretModel().getOffset() >= declaration.getTextOffset() + declaration.getTextLength()) {
        elementTerminator = declarationsTerminator;
      }
    }

    if (elementTerminator != null) {
      editor.getDocument().insertString(offset, elementTerminator);
      if (statementIsCompleted) {
        editor.getCaretModel().moveToOffset(offset + elementTerminator.length());
      }
    }
  }

  /**
   * Add colon symbol after inserting css property name.
   */
  public static void completeCssDeclaration(InsertionContext context, PsiElement elementAtCaret) {
    context.setAddCompletionChar(false);
    PsiElement nextVisibleSibling = PsiTreeUtil.nextVisibleLeaf(elementAtCaret);
    PsiElement prevVisibleSibling = PsiTreeUtil.prevLeaf(elementAtCaret,true);
    // Nothing is added when a colon already follows the name. When a colon comes just before the
    // element, only a space is added after it.
    if (nextVisibleSibling == null || !nextVisibleSibling.getText().equals(":")) {
      Editor editor = context.getEditor();
      int offset = editor.getCaretModel().getOffset();
      if (prevVisibleSibling != null && prevVisibleSibling.getText().equals(":") ) {
        editor.getDocument().insertString(offset, " ");
        editor.getCaretModel().moveToOffset(offset + 1);
      }
      else {
        CodeStyleSettings globalSettings = CodeStyleSettingsManager.getSettings(context.getProject());
        CssCodeStyleSettings settings = (CssCodeStyleSettings)globalSettings.getCustomSettings(CssCodeStyleSettings.class);
        // Example with ';' and SPACE_AFTER_COLON on: 'colo|' completed to 'color' becomes 'color:
        // |;'. The terminator is left out when the next leaf already is ';'.
        String elementTerminator = settings.SPACE_AFTER_COLON ? ": " : ":";
        final String declarationTerminator = CssCompletionData.getStringTerminatorFromContext(context);
        editor.getDocument().insertString(offset, elementTerminator);
        if (nextVisibleSibling == null ||!declarationTerminator.equals(nextVisibleSibling.getText())) {
          editor.getDocument().insertString(offset + elementTerminator.length(), declarationTerminator);
        }
        editor.getCaretModel().moveToOffset(offset + elementTerminator.length());
      }
    }
  }

  /**
   * Keep the typed completion character only if it is a selector separator.
   */
  public static void completeTokenInSelector(InsertionContext context) {
    final char completionChar = context.getCompletionChar();
    // Any other character, such as '{' or ':', is not added by completion.
    context.setAddCompletionChar(completionChar == '.' || completionChar == '#' || completionChar == ' ' || completionChar == ',');
  }

}
