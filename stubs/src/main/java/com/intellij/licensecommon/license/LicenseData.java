// Stand-in for the licensing library's class of this name: only the members this project calls.
package com.intellij.licensecommon.license;

import java.util.Date;

public interface LicenseData {
  Date getExpirationDate();

  Date getGenerationDate();

  int getProductId();

  String getKey();

  String getUserName();

  int getMajorVersion();

  int getMinorVersion();

  boolean isAccepted();

  void setAccepted(boolean flag);

  boolean isFromUser();

  void setFromUser(boolean value);

  boolean isEvaluationExpired(Date date);

  boolean isNonCommercial();

  boolean isOpenSource();

  boolean isPersonal();

  boolean isYearAcademic();

  boolean isHacked();

  boolean isValid();

  boolean shouldDetectDuplicates();

  boolean willExpire();
}
