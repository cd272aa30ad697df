// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The code style: indent options, and the custom settings of each language, created on first use.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.fileTypes.FileType;

import java.util.HashMap;
import java.util.Map;

public class CodeStyleSettings {
  private final Map<Class<?>, CustomCodeStyleSettings> myCustomSettings = new HashMap<Class<?>, CustomCodeStyleSettings>();
  private final IndentOptions myIndentOptions = new IndentOptions();

  public static class IndentOptions extends CommonCodeStyleSettings.IndentOptions {
  }

  public IndentOptions getIndentOptions(FileType fileType) {
    return myIndentOptions;
  }

  public synchronized <T extends CustomCodeStyleSettings> T getCustomSettings(Class<T> aClass) {
    CustomCodeStyleSettings settings = myCustomSettings.get(aClass);
    if (settings == null) {
      try {
        settings = aClass.getConstructor(CodeStyleSettings.class).newInstance(this);
      }
      catch (Exception e) {
        throw new IllegalStateException("Can't create " + aClass, e);
      }
      myCustomSettings.put(aClass, settings);
    }
    return aClass.cast(settings);
  }

  private final Map<com.intellij.lang.Language, CommonCodeStyleSettings> myCommonSettings = new HashMap<com.intellij.lang.Language, CommonCodeStyleSettings>();

  /** The language's common settings: the defaults its registered provider gives, else the platform's. */
  public synchronized CommonCodeStyleSettings getCommonSettings(com.intellij.lang.Language language) {
    CommonCodeStyleSettings settings = myCommonSettings.get(language);
    if (settings == null) {
      LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(language);
      settings = provider == null ? null : provider.getDefaultCommonSettings();
      if (settings == null) settings = new CommonCodeStyleSettings(language);
      myCommonSettings.put(language, settings);
    }
    return settings;
  }
}
