/*
 * A place a license can be written to; a failed save throws TargetSaveException.
 */
package com.intellij.ide.license;

import com.intellij.ide.license.policy.TargetSaveException;
import com.intellij.licensecommon.license.LicenseData;

public interface LicenseTarget {
  void save(LicenseData license) throws TargetSaveException;
}
