// Stand-in for the licensing library's class of this name: only the members this project calls.
package com.intellij.licensecommon.net.impl;

public class AddressFactoryImpl {
}
