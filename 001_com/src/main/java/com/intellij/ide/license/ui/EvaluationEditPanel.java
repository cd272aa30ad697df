/*
 * Offers the built-in evaluation as a single radio button labelled with its number of days. It has
 * no fields to fill, so selecting it enables OK at once.
 */
package com.intellij.ide.license.ui;

import com.intellij.ide.license.LicenseSource;
import com.intellij.ide.license.impl.BuiltInEvaluationSource;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The choice to evaluate the product for free.
 */
public class EvaluationEditPanel extends BaseLicenseDataEdit<BuiltInEvaluationSource> {
  private final JRadioButton myTypeSelector;
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public EvaluationEditPanel(BuiltInEvaluationSource licenseSource, LicenseDataEditPanel panel) {
    super(licenseSource, panel);
    myTypeSelector = new JRadioButton("Evaluate for free for " + licenseSource.getEvaluationDays() + " days");
    myPanel.add(myTypeSelector, BorderLayout.NORTH);
  }

  protected void enabledControls() {
    panel.enableOkAction();
  }

  public JRadioButton getTypeSelector() {
    return myTypeSelector;
  }

  public JPanel getPanel() {
    return myPanel;
  }

  public LicenseSource getLicenseSourceToProceed() {
    // Restores the stored evaluation or creates one starting now, so the returned source always
    // carries a license.
    licenseSource.startEvaluation();
    return licenseSource;
  }
}
