/*
 * A quick fix that stores a proposed JavaScript language level for the project. A static helper
 * picks which level to propose for a language feature.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.IntentionAndQuickFixAction;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeLanguageLevelFix extends IntentionAndQuickFixAction {
  private JSLanguageLevel myProposedLevel;

  public ChangeLanguageLevelFix(final JSLanguageLevel proposedLevel) {
    myProposedLevel = proposedLevel;
  }

  @NotNull
  public String getName() {
    // The level's string form is appended to the fixed prefix to build the shown name.
    String text = "Change JavaScript Version to ";
    text += myProposedLevel;

    return text;
  }

  @NotNull
  public String getFamilyName() {
    return "Change JavaScript Language Level";
  }

  public void applyFix(final Project project, final PsiFile psiFile, @Nullable final Editor editor) {
    JSRootConfiguration.storeLanguageLevel(myProposedLevel.getId(), project, true);
  }

  @NotNull
  public static JSLanguageLevel defineMinimalLanguageLevel(final JSLanguageFeature featureId, JSLanguageLevel currentLevel) {
    // If no level supports the feature, the result falls back to this.
    JSLanguageLevel levelFound = JSLanguageLevel.JS_1_5;
    // The first level in this order whose dialect has the feature wins, because the loop breaks on
    // it.
    for (JSLanguageLevel languageLevel : JSLanguageLevel.orderedByNewFeatures()) {
      if (languageLevel.getDialect().getOptionHolder().hasFeature(featureId)) {
        levelFound = languageLevel;
        break;
      }
    }
    // When the current level is ES5, the search result is ignored and JS_1_8_5 is returned for any
    // feature.
    JSLanguageLevel level = JSLanguageLevel.ES5.equals(currentLevel) ? JSLanguageLevel.JS_1_8_5 : levelFound;
    return level;
  }
}
