package com.intellij.ide.license;

import com.intellij.ide.license.impl.ValidationFailedException;
import com.intellij.licensecommon.license.LicenseData;

/**
 * One place a license can come from: a key file, a license server or the built-in evaluation.
 * restore() loads what the place holds; getLicense() is null while it holds nothing.
 */
public abstract class LicenseSource {
  private final LicenseFactory myFactory;
  /**
   * Set by restore() and by subclasses as the user enters data; it may be null, and validate()
   * checks whatever it holds.
   */
  protected LicenseData myLicense;

  protected LicenseSource(LicenseFactory factory) {
    myFactory = factory;
  }

  public LicenseFactory getFactory() {
    return myFactory;
  }

  public LicenseData getLicense() {
    return myLicense;
  }

  public abstract void restore();

  /**
   * Throws a ValidationFailedException subclass naming why the license can't be used; the server
   * source overrides this to ask for a ticket first.
   */
  public void validate() throws ValidationFailedException {
    myFactory.getLicenseValidator().validate(myLicense);
  }

  /** Whether the license in use is announced on the local network, to detect a second copy. */
  public abstract boolean needNetworkLicenseCheck();
}
