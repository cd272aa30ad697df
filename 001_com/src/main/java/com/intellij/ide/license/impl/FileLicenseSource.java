/*
 * Keeps a key-based license: restore reads it from the factory's license file, create sets it in
 * memory without saving, and save writes a license to that file. Its license is announced on the
 * network to detect a second copy.
 */
package com.intellij.ide.license.impl;

import com.intellij.ide.license.LicenseFactory;
import com.intellij.ide.license.LicenseSource;
import com.intellij.ide.license.LicenseTarget;
import com.intellij.ide.license.policy.TargetSaveException;
import com.intellij.licensecommon.license.LicenseData;

/**
 * A user name and key, kept in the license key file.
 */
public class FileLicenseSource extends LicenseSource implements LicenseTarget {
  public FileLicenseSource(LicenseFactory factory) {
    super(factory);
  }

  public void restore() {
    myLicense = getFactory().getLicenseFile().getLicense(null);
  }

  public void create(LicenseData license) {
    myLicense = license;
  }

  public void save(LicenseData license) throws TargetSaveException {
    getFactory().getLicenseFile().save(license);
  }

  public boolean needNetworkLicenseCheck() {
    return true;
  }
}
