// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.application.options.editor;

public class WebEditorOptions {
  private static final WebEditorOptions ourInstance = new WebEditorOptions();
  private boolean myShowCssColorPreviewInGutter = true;

  public static WebEditorOptions getInstance() {
    return ourInstance;
  }

  public boolean isShowCssColorPreviewInGutter() {
    return myShowCssColorPreviewInGutter;
  }
}
