// Stand-in for the licensing library's class of this name: only the members this project calls.
package com.intellij.licensecommon.message.factory;

public class ClientMessageFactoryImpl {
  private final String myTag;

  public ClientMessageFactoryImpl(String tag) {
    myTag = tag;
  }

  public String getTag() {
    return myTag;
  }
}
