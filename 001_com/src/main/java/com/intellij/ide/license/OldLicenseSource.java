/*
 * Returns license data for a given original license.
 */
package com.intellij.ide.license;

import com.intellij.licensecommon.license.LicenseData;

public interface OldLicenseSource {
  LicenseData getLicense(LicenseData original);
}
