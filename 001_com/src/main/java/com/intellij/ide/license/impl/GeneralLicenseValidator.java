/*
 * Decides whether a license may be used by running it through a fixed chain of checks, each of
 * which throws an exception on failure, so the first failing check decides the outcome. validate
 * returns false only for a null license and true once every check passes. The major version
 * constant is also used by the factory and license file classes to choose file paths.
 */
package com.intellij.ide.license.impl;

import com.intellij.ide.license.LicenseValidator;
import com.intellij.licensecommon.license.LicenseData;
import com.intellij.licensecommon.license.LicenseDataImpl;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.updateSettings.impl.UpdateChecker;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GeneralLicenseValidator implements LicenseValidator{
  
  static final int CURRENT_MINOR_VERSION = 1;

  static final int CURRENT_MAJOR_VERSION = 11;
  static final String CURRENT_EVALUATION_SELECTOR = "6";
  static final boolean FORCE_RELEASE_EVALUATION_SELECTOR = true;

  public boolean validate(@Nullable LicenseData license) throws ValidationFailedException {
    if (license == null) {
      return false;
    }

    // Validity is checked first, so a license that fails isValid is reported as invalid or
    // corrupted rather than as needing an upgrade or being expired.
    checkValid(license);
    checkHacked(license);
    checkMatchesProduct(license);
    checkLicenseExpired(license);
    checkEvaluationIsOver(license);
    return true;
  }

  public int getCurrentMajorVersion() {
    return CURRENT_MAJOR_VERSION;
  }

  protected static void checkHacked(@NotNull LicenseData license) {
    // Sets a static flag shared with LicenseDataImpl on every call, to true or false; the update
    // request option is only assigned when the flag is true.
    LicenseDataImpl.HACKED = license.isHacked();
    if (LicenseDataImpl.HACKED) {
      UpdateChecker.ADDITIONAL_REQUEST_OPTIONS = "&version=" + ApplicationInfoImpl.getShadowInstance().getMajorVersion();
    }
  }

  protected void checkEvaluationIsOver(LicenseData license) throws ValidationFailedException {
    if (license instanceof EvaluationLicenseData) {
      if (license.isEvaluationExpired(new Date())) {
        throw new EvaluationExpiredException();
      }
    }
  }

  private void checkLicenseExpired(@NotNull LicenseData license) throws ValidationFailedException {
    if (license instanceof EvaluationLicenseData) {
      return;
    }

    // Licenses that never expire skip the date check.
    if (!license.willExpire()) return;

    if (license.isEvaluationExpired(new Date())) {
      throw new LicenseExpiredException();
    }
  }

  protected void checkMatchesProduct(@NotNull LicenseData license) throws ValidationFailedException {
    // Expiring open-source and year-academic licenses skip the version check; otherwise a license
    // with major version 10 fails because 11 > 10, while 11 or higher passes.
    if (license.willExpire() && (license.isOpenSource() || license.isYearAcademic())) return;

    if (CURRENT_MAJOR_VERSION > license.getMajorVersion()) {
      throw new LicenseNeedUpgradeException();
    }
  }

  protected void checkValid(@NotNull LicenseData license) throws ValidationFailedException {
    if (license.isValid()) return;

    // A user-entered key that fails is treated as bad input, and a license from any other source
    // as a corrupted stored one.
    if (license.isFromUser()) {
      throw new InvalidLicenseException();
    } else {
      throw new LicenseCorruptedException();
    }
  }
}
