/*
 * Finishes the text after a CSS at-rule keyword once completion has inserted it. The superclass
 * insert runs first and the typed completion character is always dropped. The keyword then chooses
 * the tail: nothing for @page, a multi-line template with font-family and src slots for
 * @font-face, a quoted charset slot with charset suggestions for @charset, and an empty quoted
 * string for any other keyword. Declaration terminators come from the completion context and are
 * left out where the next visible leaf already is one.
 */
package com.intellij.psi.css.impl.util.completion.handler;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.TemplateInsertHandler;
import com.intellij.codeInsight.daemon.impl.quickfix.EmptyExpression;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.impl.util.completion.CssCompletionData;
import com.intellij.psi.util.PsiTreeUtil;

import java.nio.charset.Charset;

public class CssKeywordInsertHandler extends TemplateInsertHandler {
  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    super.handleInsert(context, item);
    context.setAddCompletionChar(false);
    if (item.getObject() instanceof String) {
      String keyword = (String)item.getObject();
      Editor editor = context.getEditor();
      final int offset = editor.getCaretModel().getOffset();
      final String declarationTerminator = CssCompletionData.getStringTerminatorFromContext(context);
      // An @page item leaves the document as the superclass left it.
      if ("@page".equals(keyword)) {
        // nothing is inserted after @page
      }
      else if ("@font-face".equals(keyword)) {
        final boolean indentBased = isFileIndentBased(context);
        final TemplateManager templateManager = TemplateManager.getInstance(context.getProject());
        final Template template = templateManager.createTemplate("@font-face", "");
        template.setToReformat(true);
        // Braces are written only for brace-based files; indent-based files get just the newline
        // and the reformatting.
        if (!indentBased) {
          template.addTextSegment(" {");
        }
        template.addTextSegment("\n");
        template.addTextSegment("font-family: ");
        template.addVariable(new EmptyExpression(), true);
        // Example with ';' as terminator in a brace-based file: after the keyword the template
        // adds ' {', a newline, 'font-family: <slot>;', a newline, 'src: url(<slot>);' and '}'
        // plus a newline, and the formatter then lays the lines out.
        template.addTextSegment(declarationTerminator);
        template.addTextSegment("\n");
        template.addTextSegment("src: url(");
        template.addVariable(new EmptyExpression(), true);
        template.addTextSegment(")");
        template.addTextSegment(declarationTerminator);
        if (!indentBased) {
          template.addTextSegment("}\n");
        }
        templateManager.startTemplate(context.getEditor(), "@font-face", template);
      }
      else if ("@charset".equals(keyword)) {
        final TemplateManager templateManager = TemplateManager.getInstance(context.getProject());
        final Template template = templateManager.createTemplate("", "");
        template.addTextSegment(" ");
        template.addTextSegment("\"");
        final CharsetExpression expression = new CharsetExpression();
        // The same CharsetExpression serves as the variable's expression and its default, so the
        // slot starts empty and offers the available charset names.
        template.addVariable("charset", expression, expression, true);
        template.addTextSegment("\"");
        if(!declarationTerminator.isEmpty() && isStringTerminatorNeeded(context, declarationTerminator)){
          template.addTextSegment(declarationTerminator);
        }
        template.addEndVariable();
        templateManager.startTemplate(context.getEditor(), template);
      }
      else {
        String resultString = " \"\"";
        if(!declarationTerminator.isEmpty() && isStringTerminatorNeeded(context, declarationTerminator)){
          resultString += declarationTerminator;
        }
        editor.getDocument().insertString(offset, resultString);
        // Offset+2 lands between the two quotes: the space sits at offset and the opening quote at
        // offset+1. With ';' as terminator and none following, '@import|' becomes '@import "|";'.
        editor.getCaretModel().moveToOffset(offset + 2);
      }
    }
  }

  private static boolean isFileIndentBased(final InsertionContext context) {
    final PsiFile file = context.getFile();
    if (file instanceof CssFile) {
      return ((CssFile)file).isIndentBased();
    }
    return false;
  }

  /**
   * Returns true when the leaf at the completion start has no next visible leaf, or when that
   * leaf's text differs from the terminator. Returns false when no element is found at the start
   * offset.
   */
  private static boolean isStringTerminatorNeeded(InsertionContext context, String declarationTerminator) {
    final PsiElement currentElement = context.getFile().findElementAt(context.getStartOffset());
    if(currentElement != null) {
      final PsiElement nextVisibleSibling = PsiTreeUtil.nextVisibleLeaf(currentElement);
      return nextVisibleSibling == null || !declarationTerminator.equals(nextVisibleSibling.getText());
    }
    return false;
  }

  private static class CharsetExpression extends Expression {
    @Override
    public Result calculateResult(ExpressionContext context) {
      return null;
    }

    @Override
    public Result calculateQuickResult(ExpressionContext context) {
      return null;
    }

    @Override
    public LookupElement[] calculateLookupItems(ExpressionContext context) {
      // One plain lookup element per charset from CharsetToolkit, named by Charset.toString.
      final Charset[] charsets = CharsetToolkit.getAvailableCharsets();
      final LookupElement[] result = new LookupElement[charsets.length];
      int i = 0;
      for (Charset charset : charsets) {
        result[i++] = LookupElementBuilder.create(charset.toString());
      }

      return result;
    }
  }
}
