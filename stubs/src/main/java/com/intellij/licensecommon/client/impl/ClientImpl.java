// Stand-in for the licensing library's class of this name: only the members this project calls.
// The client that announces on the local network which license is in use, so that another
// machine using the same key is detected. This stand-in keeps the state and sends nothing.
package com.intellij.licensecommon.client.impl;

import com.intellij.licensecommon.client.LicenseClientApplication;
import com.intellij.licensecommon.license.LicenseImpl;
import com.intellij.licensecommon.log.Log;
import com.intellij.licensecommon.message.factory.ClientMessageFactoryImpl;
import com.intellij.licensecommon.net.ClientAlreadyStartedException;
import com.intellij.licensecommon.net.impl.NetworkImpl;

public class ClientImpl {
  private final NetworkImpl myNetwork;
  private final ClientMessageFactoryImpl myMessageFactory;
  private LicenseClientApplication myApplication;
  private LicenseImpl myLicenseInUse;

  public ClientImpl(NetworkImpl network, ClientMessageFactoryImpl messageFactory) {
    myNetwork = network;
    myMessageFactory = messageFactory;
  }

  public void startUp(LicenseClientApplication application) throws ClientAlreadyStartedException {
    if (myApplication != null) throw new ClientAlreadyStartedException();
    myApplication = application;
    Log.getLog("license client").info("started, tag " + myMessageFactory.getTag());
  }

  public void shutDown() {
    myApplication = null;
  }

  public void broadcastUsing(LicenseImpl license) {
    myLicenseInUse = license;
  }

  public void broadcastNotUsing() {
    myLicenseInUse = null;
  }
}
