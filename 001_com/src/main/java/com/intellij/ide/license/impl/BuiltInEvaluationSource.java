package com.intellij.ide.license.impl;

import com.intellij.ide.license.LicenseFactory;
import com.intellij.ide.license.LicenseSource;
import com.intellij.licensecommon.license.LicenseData;

/**
 * The evaluation built into the product. An evaluation is stored only once the user has accepted
 * it, so a stored one is restored as accepted, with its first run as the start of its days.
 */
public class BuiltInEvaluationSource extends LicenseSource {
  private final long myEvaluationDays;

  public BuiltInEvaluationSource(LicenseFactory factory, long evaluationDays) {
    super(factory);
    myEvaluationDays = evaluationDays;
  }

  public long getEvaluationDays() {
    return myEvaluationDays;
  }

  /**
   * Leaves the license null when none is stored, so a new evaluation is made only by
   * startEvaluation().
   */
  public void restore() {
    myLicense = getFactory().findExistingEvaluationLicense();
    if (myLicense != null) {
      myLicense.setAccepted(true);
    }
  }

  /** The stored evaluation if there is one, else a new one starting now. */
  public LicenseData startEvaluation() {
    // Restoring first keeps a stored evaluation's first-run date. Creating a new one instead would
    // restart its days.
    restore();
    if (myLicense == null) {
      myLicense = getFactory().createEvaluationLicense();
    }
    return myLicense;
  }

  /**
   * An evaluation is not announced on the local network.
   */
  public boolean needNetworkLicenseCheck() {
    return false;
  }
}
