/*
 * Describes a license granted through a license server: a ticket id, the server URL, the
 * licensed-to name, a numeric license type, a prolongation period and the product id, plus
 * accepted, from-user and permanent flags. Most LicenseData queries return fixed answers. As a
 * result, such a license is valid, never flagged as hacked, never expiring and at the current
 * major version, which lets it pass each check in GeneralLicenseValidator.
 */
package com.intellij.ide.license.impl;

import com.intellij.licensecommon.license.LicenseData;

import java.util.Date;

public class ServerLicenseData implements LicenseData {

  private final String myTicketId;
  private final String myServerUrl;
  private final String myLicensedTo;
  private final int myLicenseType;
  private final long myProlongationPeriod;
  private boolean myIsAccepted;
  private boolean myIsFromUser;
  private boolean myIsPermanent;
  private final int productId;

  public ServerLicenseData(String ticketId, long prolongationPeriod, String serverUrl, String licensedTo, int licenseType, int productId) {
    myProlongationPeriod = prolongationPeriod;
    myTicketId = ticketId;
    myServerUrl = serverUrl;
    myLicensedTo = licensedTo;
    myLicenseType = licenseType;
    this.productId = productId;
    // A newly created server license counts as accepted and not entered by the user.
    myIsAccepted = true;
    myIsFromUser = false;

  }

  public static ServerLicenseData restoreFromFile(String serverUrl, int productId){
    // Only the URL is kept in the license file, so a restored license has an empty ticket id and
    // name, type 0 and a zero prolongation period.
    return new ServerLicenseData("", 0, serverUrl, "", 0, productId);
  }

  public Date getExpirationDate() {
    return null;
  }

  public boolean isPermanent() {
    return myIsPermanent;
  }

  public void setPermanent(boolean permanent) {
    myIsPermanent = permanent;
  }


  public Date getGenerationDate() {
    // Returns a fresh current time on every call.
    return new Date();
  }

  public void setFromUser(boolean value) {
    myIsFromUser = value;
  }

  public int getProductId() {
    return productId;
  }

  public String getKey() {
    return "";
  }

  public int getMajorVersion() {
    // Tied to the validator's constant, so checkMatchesProduct never asks for an upgrade.
    return GeneralLicenseValidator.CURRENT_MAJOR_VERSION;
  }

  public int getMinorVersion() {
    return GeneralLicenseValidator.CURRENT_MINOR_VERSION;
  }

  public String getUserName() {
    return myLicensedTo;
  }

  public boolean isAccepted() {
    return myIsAccepted;
  }

  public boolean isEvaluationExpired(Date date) {
    return false;
  }

  public boolean isFromUser() {
    return myIsFromUser;
  }

  public int getLicenseType() {
    return myLicenseType;
  }

  /**
   * The type codes 1, 3, 4 and 5 map to these four kinds; any other value, such as the 0 set by
   * restoreFromFile, matches none of them.
   */
  public boolean isNonCommercial() {
    return myLicenseType == 1;
  }

  public boolean isOpenSource() {
    return myLicenseType == 3;
  }

  public boolean isPersonal() {
    return myLicenseType == 4;
  }

  public boolean isHacked() {
    return false;
  }

  public boolean isValid() {
    return true;
  }

  public boolean isYearAcademic() {
    return myLicenseType == 5;
  }

  public void setAccepted(boolean flag) {
    myIsAccepted = flag;
  }

  public boolean shouldDetectDuplicates() {
    return false;
  }

  public boolean willExpire() {
    return false;
  }

  public long getProlongationPeriod() {
    return myProlongationPeriod;
  }

  public String getTicketId() {
    return myTicketId;
  }

  public String getServerUrl() {
    return myServerUrl;
  }
}
