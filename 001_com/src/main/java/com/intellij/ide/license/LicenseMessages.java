package com.intellij.ide.license;

import com.intellij.licensecommon.license.LicenseData;

/**
 * What the license check tells and asks the user.
 */
public interface LicenseMessages {
  /**
   * True when the user wants to enter a license now.
   */
  boolean showWillExpireWarning(long daysBeforeExpiration, boolean evaluation);

  void showLicenseCorruptMessage();

  /** True when the user goes on to enter a key; a user who declines leaves the program. */
  boolean askUserToEnterKeyBecauseEvaluationExpired();

  void showLicenseInvalidMessage();

  void showLicenseExpired();

  void showNeedUpgradeMessage(GeneralLicenseEntry entry);

  /**
   * True only when the user accepts the agreement text for this kind of license.
   */
  boolean doesUserAcceptLicense(LicenseData license);

  /**
   * Changes the license screen's title between registering and activating.
   */
  void setRegistering(boolean registering);

  /**
   * As a dialog, the screen offers no new evaluation.
   */
  void setShowLicenseEntryAsDialog(boolean asDialog);

  void showLicenseEntryScreen(GeneralLicenseEntry entry);

  String getUsageRestrictionsMessage(LicenseData license);
}
