// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.SdkTypeId;

public class ProjectJdkTableImpl {
  // No SDK types are registered with the stand-in platform.
  public static SdkTypeId findSdkTypeByName(String name) {
    return null;
  }
}
