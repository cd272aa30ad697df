/*
 * Settings page for JavaScript libraries, built on the generic scripting-context configurable and
 * given the JavaScript provider. It adds the display name, help topics and a search id.
 */
package com.intellij.lang.javascript.library.ui;

import com.intellij.ide.scriptingContext.LangScriptingContextConfigurable;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSScriptingContextConfigurable extends LangScriptingContextConfigurable implements SearchableConfigurable {
  public JSScriptingContextConfigurable(final Project project) {
    // The provider supplies everything JavaScript-specific to the shared configurable logic.
    super(project, new JSScriptingContextProvider());
  }

  @Nls
  public String getDisplayName() {
    return JSBundle.message("js.library.configurable.name");
  }

  public Icon getIcon() {
    return null;
  }

  public @NotNull String getHelpTopic() {
    return "JavaScript.Libraries";
  }

  public String getUsageScopeHelpTopic() {
    return "JavaScript.UsageScope";
  }

  public @NotNull String getId() {
    // The id reuses the help topic, so both are "JavaScript.Libraries".
    return getHelpTopic();
  }

  /**
   * No search action is returned for any query string.
   */
  public Runnable enableSearch(String s) {
    return null;
  }
}
