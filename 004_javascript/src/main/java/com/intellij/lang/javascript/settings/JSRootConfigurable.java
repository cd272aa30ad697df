/*
 * Backs the JavaScript settings page, which edits the project's language level and prefer-strict
 * flag and lists the library and linter pages as its children. The form is built lazily by
 * getMainPanel, which createComponent calls. isModified, apply and reset all read that form, so
 * they rely on the component having been created first. Values are read and written through the
 * static JSRootConfiguration helpers.
 */
package com.intellij.lang.javascript.settings;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.library.ui.JSScriptingContextConfigurable;
import com.intellij.lang.javascript.linter.JSLintersConfigurable;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSRootConfigurable implements SearchableConfigurable, Configurable.Composite, Configurable.NoScroll {

  private final Project myProject;

  private final Configurable myJsLibrariesConfigurable;
  private final JSLintersConfigurable myLintersConfigurable;
  /**
   * Built by getMainPanel and set to null by disposeUIResources; isModified, apply and reset use
   * it without a null check.
   */
  private JSRootConfigurationPanel myMainPanel;

  public JSRootConfigurable(@NotNull final Project project) {
    myProject = project;
    myJsLibrariesConfigurable = new JSScriptingContextConfigurable(project);
    myLintersConfigurable = new JSLintersConfigurable(project);
  }

  /**
   * Each call returns a new array, but its elements are the same two instances built in the
   * constructor.
   */
  @Override
  public Configurable[] getConfigurables() {
    return new Configurable[] {
      myJsLibrariesConfigurable, myLintersConfigurable
    };
  }

  @Override
  @Nls
  public String getDisplayName() {
    return JSBundle.message("settings.javascript.root.configurable.name");
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public String getHelpTopic() {
    // The help topic reuses the search id "Settings.JavaScript".
    return getId();
  }

  @Override
  public JComponent createComponent() {
    return getMainPanel();
  }

  @Override
  public boolean isModified() {
    final String jsLanguageLevel = JSRootConfiguration.loadLanguageLevelId(myProject);
    final String languageLevelId = myMainPanel.getLanguageLevel().getId();
    final boolean preferStrict = JSRootConfiguration.getPreferStrict(myProject);
    final boolean isPreferStrict = myMainPanel.isPreferStrict();

    // A missing stored level counts as DEFAULT. With nothing stored, a form on DEFAULT is
    // unmodified while a form on ES5 is modified. Any difference in the strict flag also counts as
    // a change.
    return jsLanguageLevel == null && !languageLevelId.equals(JSLanguageLevel.DEFAULT.getId()) ||
           jsLanguageLevel != null && !languageLevelId.equals(jsLanguageLevel) ||
           preferStrict != isPreferStrict;
  }

  @Override
  public void apply() throws ConfigurationException {
    // Passing true makes storeLanguageLevel reparse the project's JavaScript files as well.
    JSRootConfiguration.storeLanguageLevel(myMainPanel.getLanguageLevel().getId(), myProject, true);
    JSRootConfiguration.storePreferStrict(myProject, myMainPanel.isPreferStrict());
  }

  @Override
  public void reset() {
    String languageLevelId = JSRootConfiguration.loadLanguageLevelId(myProject);
    // This uses the same null-to-DEFAULT fallback as isModified, so isModified reports false right
    // after a reset.
    languageLevelId = (languageLevelId == null) ? JSLanguageLevel.DEFAULT.getId() : languageLevelId;
    myMainPanel.setLanguageLevel(JSLanguageLevel.ofId(languageLevelId));

    boolean preferStrict = JSRootConfiguration.getPreferStrict(myProject);
    myMainPanel.setPreferStrict(preferStrict);
  }

  @Override
  public void disposeUIResources() {
    // The next getMainPanel call builds a fresh form.
    myMainPanel = null;
  }

  @NotNull
  public JSLintersConfigurable getLintersConfigurable() {
    return myLintersConfigurable;
  }

  @NotNull
  public JPanel getMainPanel() {
    if (myMainPanel == null) {
      myMainPanel = new JSRootConfigurationPanel();
    }
    final JPanel panel = myMainPanel.getPanel();
    return panel;
  }

  @NotNull
  @Override
  public String getId() {
    return "Settings.JavaScript";
  }

  @Override
  public Runnable enableSearch(String option) {
    return null;
  }
}
