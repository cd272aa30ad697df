// Stand-in for the licensing library's class of this name: only the members this project calls.
package com.intellij.licensecommon.net.impl;

import com.intellij.licensecommon.protocol.impl.ProtocolImpl;

public class NetworkImpl {
  public NetworkImpl(NetworkSocketFactoryImpl socketFactory, AddressFactoryImpl addressFactory, ProtocolImpl protocol) {
  }
}
