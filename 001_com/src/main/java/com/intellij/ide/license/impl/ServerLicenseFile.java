/*
 * Lets a license file store and restore a license server entry.
 */
package com.intellij.ide.license.impl;

import java.io.IOException;
import java.io.OutputStream;

public interface ServerLicenseFile {
  void writeServerLicenseData(ServerLicenseData license, OutputStream out) throws IOException;

  ServerLicenseData readLicenseData() throws IOException;
}
