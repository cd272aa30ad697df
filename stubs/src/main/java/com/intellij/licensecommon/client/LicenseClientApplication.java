// Stand-in for the licensing library's class of this name: only the members this project calls.
package com.intellij.licensecommon.client;

import com.intellij.licensecommon.net.Address;

public interface LicenseClientApplication {
  void duplicateLicenseDetected(Address from);
}
