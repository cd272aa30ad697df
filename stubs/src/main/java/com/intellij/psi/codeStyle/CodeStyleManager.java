// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Reformats through the formatting model builder the descriptor registers for the language
// (<lang.formatter>); the result is in the file's document (PsiDocumentManager).
package com.intellij.psi.codeStyle;

import com.intellij.formatting.FormatterImpl;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.lang.LanguageFormatting;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.codeStyle.PreFormatProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

public class CodeStyleManager {
  private final Project myProject;

  private CodeStyleManager(Project project) {
    myProject = project;
  }

  public static CodeStyleManager getInstance(Project project) {
    return new CodeStyleManager(project);
  }

  public PsiElement reformat(PsiElement element) throws IncorrectOperationException {
    PsiFile file = element.getContainingFile();
    FormattingModelBuilder builder = LanguageFormatting.INSTANCE.forLanguage(file.getLanguage());
    if (builder == null) return element;
    CodeStyleSettings settings = CodeStyleSettingsManager.getSettings(myProject);
    TextRange range = element.getTextRange();
    for (PreFormatProcessor processor : PreFormatProcessor.EP_NAME.getExtensionList()) range = processor.process(element.getNode(), range);
    new FormatterImpl(settings.getIndentOptions(file.getFileType())).format(builder.createModel(element, settings));
    return element;
  }

  /** Reformats the white space of the range of the file. */
  public void reformatRange(PsiFile file, int startOffset, int endOffset, boolean canChangeWhiteSpacesOnly) {
    FormattingModelBuilder builder = LanguageFormatting.INSTANCE.forLanguage(file.getLanguage());
    if (builder == null) return;
    CodeStyleSettings settings = CodeStyleSettingsManager.getSettings(myProject);
    new FormatterImpl(settings.getIndentOptions(file.getFileType())).format(builder.createModel(file, settings), new TextRange(startOffset, endOffset));
  }
}
