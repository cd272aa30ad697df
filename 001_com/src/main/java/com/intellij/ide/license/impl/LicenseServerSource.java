/*
 * Holds a server license: restore reads stored server data from the key file, setServerUrl
 * replaces it with a bare entry for a new address, and validate swaps that for a fresh ticket from
 * the server. The pinger asks for a ticket again at each prolongation period on a daemon timer;
 * releasePermanentLicense stops it. Its license is not announced on the network.
 */
package com.intellij.ide.license.impl;

import com.intellij.ide.license.LicenseFactory;
import com.intellij.ide.license.LicenseSource;
import com.intellij.ide.license.LicenseTarget;
import com.intellij.ide.license.policy.TargetSaveException;
import com.intellij.licensecommon.client.LicenseClientApplication;
import com.intellij.licensecommon.license.LicenseData;
import com.intellij.licensecommon.server.LicenseServerClient;
import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A license ticket from a license server, whose address is kept in the license key file. The
 * ticket is asked for on validation and renewed by the pinger.
 */
public class LicenseServerSource extends LicenseSource implements LicenseTarget {
  private static final Logger LOG = Logger.getInstance("#com.intellij.ide.license.impl.LicenseServerSource");
  private Timer myPinger;

  public LicenseServerSource(LicenseFactory factory, LicenseClientApplication application) {
    super(factory);
  }

  public void restore() {
    myLicense = getFactory().getLicenseFile().readLicenseData();
  }

  public void setServerUrl(String serverUrl) {
    myLicense = getFactory().createServerLicense("", 0, serverUrl, "", 0);
  }

  public void validate() throws ValidationFailedException {
    // With no server data there is nothing to ask for, so validation passes.
    if (myLicense == null) return;
    try {
      // Replaces the stored entry with the returned ticket, so later calls see the new ticket and
      // its one-hour prolongation period.
      myLicense = obtainTicket(((ServerLicenseData)myLicense).getServerUrl());
    }
    catch (IOException e) {
      // A network failure becomes a plain validation failure carrying the I/O message.
      throw new ValidationFailedException(e.getMessage());
    }
  }

  private ServerLicenseData obtainTicket(String serverUrl) throws IOException {
    String userName = System.getProperty("user.name");
    String ticket = LicenseServerClient.obtainTicket(serverUrl, getFactory().getProductFamily(), userName);
    // 60 * 60 * 1000 = 3,600,000 ms, one hour, becomes the prolongation period that startPinger
    // uses as its delay and interval.
    return getFactory().createServerLicense(ticket, 60L * 60L * 1000L, serverUrl, userName, 0);
  }

  public ServerLicenseData obtainPermanentLicenseFromServer() {
    try {
      ServerLicenseData data = obtainTicket(((ServerLicenseData)myLicense).getServerUrl());
      data.setPermanent(true);
      return data;
    }
    catch (IOException e) {
      LOG.info(e.getMessage());
      return null;
    }
  }

  public void releasePermanentLicense() {
    stopPinger();
  }

  public void startPinger() {
    final ServerLicenseData license = (ServerLicenseData)myLicense;
    // A daemon timer, so it does not keep the JVM running on exit.
    myPinger = new Timer("license server pinger", true);
    myPinger.schedule(new TimerTask() {
      public void run() {
        try {
          obtainTicket(license.getServerUrl());
        }
        catch (IOException e) {
          LOG.info(e.getMessage());
        }
      }
    }, license.getProlongationPeriod(), license.getProlongationPeriod());
  }

  private void stopPinger() {
    if (myPinger != null) myPinger.cancel();
  }

  public void save(LicenseData license) throws TargetSaveException {
    getFactory().getLicenseFile().save(license);
  }

  public boolean needNetworkLicenseCheck() {
    return false;
  }
}
