package com.intellij.ide.license.ui;

import com.intellij.ide.license.LicenseSource;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.Nullable;

/**
 * One choice on the license screen: a radio button that selects it and the controls that edit its
 * source. Only the selected choice's controls are enabled.
 */
public abstract class BaseLicenseDataEdit<T extends LicenseSource> {
  protected final T licenseSource;
  protected final LicenseDataEditPanel panel;

  protected BaseLicenseDataEdit(T licenseSource, LicenseDataEditPanel panel) {
    this.licenseSource = licenseSource;
    this.panel = panel;
  }

  public void init() {
    // Clicking the radio button selects this choice and disables the others' controls. This runs
    // once per show(); a second call adds a second listener.
    getTypeSelector().addActionListener(e -> panel.select(this));
  }

  /**
   * Loads the source's stored license so the controls can show it.
   */
  protected void restoreLicenseData() {
    licenseSource.restore();
  }

  /**
   * Empty by default, so a choice with nothing to edit needs no override.
   */
  protected void disableControls() {
  }

  /**
   * Also where a choice decides whether OK is enabled for its current input.
   */
  protected void enabledControls() {
  }

  public T getLicenseSource() {
    return licenseSource;
  }

  public abstract JRadioButton getTypeSelector();

  public abstract JPanel getPanel();

  /** The source to go on with, or null while the entered data is incomplete. */
  @Nullable
  public abstract LicenseSource getLicenseSourceToProceed();
}
