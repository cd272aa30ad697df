/*
 * Supplies what the license code of one product needs: its messages, validator and key file, plus
 * license data built from a server ticket, a typed key or a new evaluation. Sources and screens
 * reach these through the factory they hold.
 */
package com.intellij.ide.license;

import com.intellij.ide.license.impl.EvaluationLicenseData;
import com.intellij.ide.license.impl.LicenseFile;
import com.intellij.ide.license.impl.ServerLicenseData;
import com.intellij.licensecommon.license.LicenseData;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LicenseFactory {
  LicenseMessages getLicenseMessages();

  LicenseValidator getLicenseValidator();

  LicenseFile getLicenseFile();

  ServerLicenseData createServerLicense(String ticketId, long prolongationPeriod, String serverUrl, String license, int licenseType);

  LicenseData createFromUser(String key, String userName);

  /**
   * Null when no evaluation has been stored; BuiltInEvaluationSource then creates one through
   * createEvaluationLicense.
   */
  @Nullable
  LicenseData findExistingEvaluationLicense();

  @NotNull
  EvaluationLicenseData createEvaluationLicense();

  boolean storeEvaluationLicense(EvaluationLicenseData license);

  UUID getProductFamily();
}
