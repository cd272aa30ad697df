/*
 * Checks whether a license can be used, throwing ValidationFailedException or a subclass when it
 * can't.
 */
package com.intellij.ide.license;

import com.intellij.ide.license.impl.ValidationFailedException;
import com.intellij.licensecommon.license.LicenseData;

public interface LicenseValidator {
  boolean validate(LicenseData license) throws ValidationFailedException;

  int getCurrentMajorVersion();
}
