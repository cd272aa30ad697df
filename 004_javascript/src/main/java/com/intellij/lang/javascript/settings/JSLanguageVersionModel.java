package com.intellij.lang.javascript.settings;

import com.intellij.lang.javascript.dialects.JSLanguageLevel;

import javax.swing.DefaultComboBoxModel;

/**
 * The JavaScript versions to choose from, the one with the fewest features first.
 */
public class JSLanguageVersionModel extends DefaultComboBoxModel {
  public JSLanguageVersionModel() {
    // DefaultComboBoxModel selects the first item, so the version with the fewest features starts
    // selected.
    super(JSLanguageLevel.orderedByNewFeatures().toArray());
  }
}
