// Stand-in for the IDE platform's class of this name: only the members this project calls.
// A language's page of the code style settings and its default common settings; the descriptor
// registers each as <langCodeStyleSettingsProvider implementation="..."/>.
package com.intellij.psi.codeStyle;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.idea.PluginDescriptor;
import com.intellij.lang.Language;

public abstract class LanguageCodeStyleSettingsProvider {
  public enum SettingsType { BLANK_LINES_SETTINGS, SPACING_SETTINGS, WRAPPING_AND_BRACES_SETTINGS, INDENT_SETTINGS, LANGUAGE_SPECIFIC }

  public abstract Language getLanguage();

  public abstract String getCodeSample(SettingsType settingsType);

  public DisplayPriority getDisplayPriority() {
    return DisplayPriority.LANGUAGE_SETTINGS;
  }

  public void customizeSettings(CodeStyleSettingsCustomizable consumer, SettingsType settingsType) {
  }

  public CommonCodeStyleSettings getDefaultCommonSettings() {
    return null;
  }

  public boolean usesSharedPreview() {
    return true;
  }

  public IndentOptionsEditor getIndentOptionsEditor() {
    return null;
  }

  /** The provider the descriptor registers for the language, or null. */
  public static LanguageCodeStyleSettingsProvider forLanguage(Language language) {
    for (org.w3c.dom.Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.langCodeStyleSettingsProvider")) {
      // Each call creates new provider instances, while the platform returns its registered ones.
      LanguageCodeStyleSettingsProvider provider = (LanguageCodeStyleSettingsProvider)PluginDescriptor.instantiate(element.getAttribute("implementation"));
      if (provider.getLanguage() == language) return provider;
    }
    return null;
  }
}
