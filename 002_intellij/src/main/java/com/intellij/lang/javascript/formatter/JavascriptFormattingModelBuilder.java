/*
 * Builds JavaScript formatting models: a root JSBlock over the file or element, tagged with the
 * dialect resolved by getLanguageDialect and wrapped in a JSFormattingModel. Dialect resolution
 * reduces every file to either ECMA_SCRIPT_L4 or JavascriptLanguage.INSTANCE, and
 * getCustomSettings picks the JS style settings for that dialect.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptCodeContextType;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.formatter.blocks.JSBlock;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public class JavascriptFormattingModelBuilder implements FormattingModelBuilder {
  @NotNull
  public FormattingModel createModel(final PsiElement element, final CodeStyleSettings settings) {
    JSBlock block;
    PsiFile psiFile = element.getContainingFile();
    // In a JSFile the root block spans the whole file node even when element is a fragment.
    // Otherwise, for example with JavaScript embedded in another file type, only the element's own
    // node is formatted.
    block = new JSBlock((psiFile instanceof JSFile)?psiFile.getNode():element.getNode(), null, null,
      null,
      settings,
      getLanguageDialect(psiFile)
      );
    return new JSFormattingModel(psiFile, settings, block);
  }


  public TextRange getRangeAffectingIndent(PsiFile file, int offset, ASTNode elementAtOffset) {
    return null;
  }

  public static Language getLanguageDialect(PsiElement element) {
    // The element's text offset is the position later used for the context lookup.
    return getLanguageDialect(element, element.getTextOffset());
  }

  public static Language getLanguageDialect(PsiElement element, int offset) {
    PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    Language language = file.getLanguage();
    // A file whose language is already ECMA_SCRIPT_L4 returns at once, skipping both lookups.
    if (language == JavaScriptSupportLoader.ECMA_SCRIPT_L4) {
      return language;
    }
    // The dialect recorded for the virtual file is tried first; the code context at offset is the
    // fallback only when that yields null.
    language = JavaScriptSupportLoader.getLanguageDialect(file.getVirtualFile());
    if (language == null) {
      language = JavaScriptCodeContextType.getLanguage(file, offset);
    }
    // Any result other than ECMA_SCRIPT_L4, null included, becomes JavascriptLanguage.INSTANCE.
    if (language == null || language != JavaScriptSupportLoader.ECMA_SCRIPT_L4) {
      language = JavascriptLanguage.INSTANCE;
    }

    return language;
  }

  public static JSCodeStyleSettings getCustomSettings(@NotNull final CodeStyleSettings settings, final Language dialect) {
    // A JSLanguageDialect supplies its own settings object; any other language reads the
    // JSCodeStyleSettings held in settings.
    return dialect instanceof JSLanguageDialect ? ((JSLanguageDialect) dialect).getCustomSettings(settings) :
                                                  settings.getCustomSettings(JSCodeStyleSettings.class);
  }
}
