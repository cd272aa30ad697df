// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The values come from system properties, as the host's build would set them.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.util.BuildNumber;

public class ApplicationInfoImpl implements ApplicationInfoEx {
  private static final ApplicationInfoImpl ourShadowInstance = new ApplicationInfoImpl();

  public static ApplicationInfoEx getShadowInstance() {
    return ourShadowInstance;
  }

  public boolean isEAP() {
    return Boolean.getBoolean("idea.is.eap");
  }

  public BuildNumber getBuild() {
    return new BuildNumber(System.getProperty("idea.build.number", "1.0"));
  }

  public String getMajorVersion() {
    return System.getProperty("idea.major.version", "1");
  }
}
