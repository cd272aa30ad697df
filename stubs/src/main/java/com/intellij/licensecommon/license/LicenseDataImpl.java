// Stand-in for the licensing library's class of this name: only the members this project calls.
// A license typed in or read from a key file. The key decoder of this stand-in decodes nothing:
// every key reads as not valid, with no version, type or dates, so no key passes validation.
package com.intellij.licensecommon.license;

import java.util.Date;

public class LicenseDataImpl implements LicenseData {
  public static boolean HACKED;

  private final String myKey;
  private final String myUserName;
  private boolean myAccepted;
  private boolean myFromUser;

  public LicenseDataImpl(String key, String userName) {
    myKey = key;
    myUserName = userName;
  }

  public Date getExpirationDate() {
    return null;
  }

  public Date getGenerationDate() {
    return null;
  }

  public int getProductId() {
    return 0;
  }

  public String getKey() {
    return myKey;
  }

  public String getUserName() {
    return myUserName;
  }

  public int getMajorVersion() {
    return 0;
  }

  public int getMinorVersion() {
    return 0;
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

  public boolean isEvaluationExpired(Date date) {
    return false;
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
    return false;
  }

  public boolean shouldDetectDuplicates() {
    return true;
  }

  public boolean willExpire() {
    return false;
  }
}
