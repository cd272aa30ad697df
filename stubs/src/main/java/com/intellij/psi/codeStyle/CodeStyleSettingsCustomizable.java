// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The options a language shows on a page of the code style settings.
package com.intellij.psi.codeStyle;

public interface CodeStyleSettingsCustomizable {
  String SPACES_OTHER = "Other";

  void showStandardOptions(String... optionNames);

  void showCustomOption(Class<? extends CustomCodeStyleSettings> settingsClass, String fieldName, String title, String groupName, Object... options);

  void renameStandardOption(String fieldName, String newTitle);
}
