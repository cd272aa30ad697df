// Stand-in for the licensing library's class of this name: only the members this project calls.
package com.intellij.licensecommon.net.impl;

import com.intellij.licensecommon.net.Address;

import java.net.InetAddress;

public class AddressImpl implements Address {
  private final InetAddress myAddress;

  public AddressImpl(InetAddress address) {
    myAddress = address;
  }

  public InetAddress getInetAddress() {
    return myAddress;
  }

  public boolean isAnyLocalAddress() {
    return myAddress.isAnyLocalAddress();
  }
}
