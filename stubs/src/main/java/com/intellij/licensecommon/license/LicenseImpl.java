// Stand-in for the licensing library's class of this name: only the members this project calls.
// The license as the duplicate-detection client announces it.
package com.intellij.licensecommon.license;

public class LicenseImpl {
  private final String myKey;
  private final String myUserName;

  private LicenseImpl(String key, String userName) {
    myKey = key;
    myUserName = userName;
  }

  public static LicenseImpl convertFromData(LicenseData data) {
    return new LicenseImpl(data.getKey(), data.getUserName());
  }

  public String toString() {
    return myUserName + ":" + myKey;
  }
}
