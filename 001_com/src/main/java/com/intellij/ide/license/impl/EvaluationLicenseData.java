/*
 * Holds the built-in evaluation as LicenseData: its generation date, product id and length in days
 * give its expiration date, and it reports the current major and minor version. The accepted and
 * from-user flags are its only mutable state; the kind flags are all false and it never asks for
 * duplicate detection.
 */
package com.intellij.ide.license.impl;

import com.intellij.licensecommon.license.LicenseData;

import java.util.Date;

/**
 * The built-in evaluation: valid for the current version for a number of days counted from its
 * generation date, the first run. It is not announced on the network.
 */
public class EvaluationLicenseData implements LicenseData {
  private final Date myGenerationDate;
  private final int myProductId;
  private final int myDays;
  private boolean myAccepted;
  private boolean myFromUser;

  public EvaluationLicenseData(Date generationDate, boolean eap, int productId, int days) {
    myGenerationDate = generationDate;
    myProductId = productId;
    myDays = days;
  }

  public Date getExpirationDate() {
    // The 24L factor widens the product to long; 30 days adds 30 * 86,400,000 = 2,592,000,000 ms,
    // which would overflow an int.
    return new Date(myGenerationDate.getTime() + myDays * 24L * 60L * 60L * 1000L);
  }

  public Date getGenerationDate() {
    return myGenerationDate;
  }

  public boolean isEvaluationExpired(Date date) {
    // A date equal to getExpirationDate() already counts as expired, since it is not before it.
    return !date.before(getExpirationDate());
  }

  public int getProductId() {
    return myProductId;
  }

  public String getKey() {
    return "";
  }

  public String getUserName() {
    return "Evaluation";
  }

  public int getMajorVersion() {
    return GeneralLicenseValidator.CURRENT_MAJOR_VERSION;
  }

  public int getMinorVersion() {
    return GeneralLicenseValidator.CURRENT_MINOR_VERSION;
  }

  public boolean isAccepted() {
    return myAccepted;
  }

  public void setAccepted(boolean flag) {
    myAccepted = flag;
  }

  public boolean isFromUser() {
    return myFromUser;
  }

  public void setFromUser(boolean value) {
    myFromUser = value;
  }

  public boolean isNonCommercial() {
    return false;
  }

  public boolean isOpenSource() {
    return false;
  }

  public boolean isPersonal() {
    return false;
  }

  public boolean isYearAcademic() {
    return false;
  }

  public boolean isHacked() {
    return false;
  }

  public boolean isValid() {
    return true;
  }

  public boolean shouldDetectDuplicates() {
    return false;
  }

  public boolean willExpire() {
    return true;
  }
}
