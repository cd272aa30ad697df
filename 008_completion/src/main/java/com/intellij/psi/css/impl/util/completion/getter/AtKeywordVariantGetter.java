/*
 * Offers the at-rule keywords for CSS completion. Four come back as plain strings, while @media is
 * a deferred lookup value that builds a live template only once the user picks it. The template's
 * layout depends on whether the completion's file is an indent-based CssFile, which decides
 * whether braces are written.
 */
package com.intellij.psi.css.impl.util.completion.getter;

import com.intellij.codeInsight.completion.CompletionContext;
import com.intellij.codeInsight.daemon.impl.quickfix.EmptyExpression;
import com.intellij.codeInsight.lookup.DeferredUserLookupValue;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.filters.ContextGetter;

import org.jetbrains.annotations.NonNls;

public class AtKeywordVariantGetter implements ContextGetter {
  @NonNls private static final String[] MEDIAS = {"screen", "all", "braille", "embossed", "handheld", "print", "projection", "speech", "tty", "tv"};

  @Override
  public Object[] get(final PsiElement context, final CompletionContext completionContext) {

    // The MediaLookupItem keeps the completion context so it can check the file's indentation
    // style later, when the item is selected.
    return new Object[]{"@import", "@page", "@charset", new MediaLookupItem(completionContext), "@font-face"};
  }

  private static class MediaLookupItem implements DeferredUserLookupValue<Object> {
    private final CompletionContext myContext;

    public MediaLookupItem(CompletionContext context) {
      this.myContext = context;
    }

    @Override
    public boolean handleUserSelection(final LookupItem<Object> item, final Project project) {
      final TemplateManager instance = TemplateManager.getInstance(project);
      final Template template = instance.createTemplate("", "");
      template.setToReformat(true);
      // The template replaces the item's object and the lookup string is emptied; the template's
      // own first segment writes '@media '.
      item.setObject(template);
      item.setLookupString("");
      template.addTextSegment("@media ");
      template.addVariable(new EmptyExpression(), true);

      boolean isFileIndentBased = isFileIndentBased(myContext);

      // Example: in a brace-based file the result is '@media <query> {', a newline with the caret,
      // then '}'. In an indent-based file it is '@media <query> ' followed by the caret and a
      // newline, with no braces.
      template.addTextSegment(isFileIndentBased ? " " : " {\n");
      template.addEndVariable();
      template.addTextSegment("\n");

      if (!isFileIndentBased) {
        template.addTextSegment("}");
      }

      return true;
    }

    /**
     * Files that are not CssFile instances count as brace-based.
     */
    private static boolean isFileIndentBased(CompletionContext context) {
      if (context.file instanceof CssFile) {
        return ((CssFile)context.file).isIndentBased();
      }
      return false;
    }

    @Override
    public String getPresentation() {
      return "@media";
    }
  }
}
