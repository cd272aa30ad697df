// Stand-in for the licensing library's class of this name: only the members this project calls.
// Asks a license server for a license ticket. The stand-in server always refuses.
package com.intellij.licensecommon.server;

import java.io.IOException;
import java.util.UUID;

public class LicenseServerClient {
  public static String obtainTicket(String serverUrl, UUID productFamily, String userName) throws IOException {
    throw new IOException("The license server at " + serverUrl + " refused the request");
  }
}
