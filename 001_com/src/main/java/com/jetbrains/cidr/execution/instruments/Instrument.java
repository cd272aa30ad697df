/*
 * Describes one Instruments trace template, built from its file path. The name comes from the file
 * name without extension. The platform comes from the directory segment that ends in ".platform".
 */
package com.jetbrains.cidr.execution.instruments;

import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleSdkManager;

public class Instrument {
  private final String myName;
  private final String myTraceTemplatePath;
  private final ApplePlatform.Type myPlatform;

  public Instrument(String traceTemplatePath) {
    myTraceTemplatePath = traceTemplatePath;
    String nameWithoutExtension = FileUtil.getNameWithoutExtension(myTraceTemplatePath);
    // For example, ".../Leaks.tracetemplate" gives "Leaks".
    myName = nameWithoutExtension.substring(nameWithoutExtension.lastIndexOf("/") + 1);

    int platformIdx = traceTemplatePath.indexOf(".platform");
    // Paths with no ".platform" segment get a null platform, which
    // InstrumentsManager.getInstruments treats as matching every platform.
    if (platformIdx == -1) {
      myPlatform = null;
    }
    else {
      // For a path like ".../Platforms/iPhoneOS.platform/...", s becomes "iPhoneOS" and is
      // lowercased before the lookup.
      int start = traceTemplatePath.substring(0, platformIdx).lastIndexOf("/");
      String s = traceTemplatePath.substring(start + 1, platformIdx);
      myPlatform = AppleSdkManager.getPlatformTypeBySettingValue(s.toLowerCase());
    }
  }

  @Override
  public String toString() {
    return myName;
  }

  public ApplePlatform.Type getPlatformType() {
    return myPlatform;
  }

  public String getName() {
    return myName;
  }

  public String getTraceTemplatePath() {
    return myTraceTemplatePath;
  }
}
