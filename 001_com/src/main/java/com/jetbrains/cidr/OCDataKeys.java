/*
 * Data-context keys for passing an Xcode project file, a group and a context group between UI
 * components; each key name is prefixed with the class's simple name, e.g. "OCDataKeys.GROUP".
 */
package com.jetbrains.cidr;

import com.intellij.openapi.actionSystem.DataKey;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

public class OCDataKeys {
  public static final DataKey<PBXProjectFile> PROJECT_FILE = DataKey.create(OCDataKeys.class.getSimpleName() + ".PROJECT_FILE");
  public static final DataKey<PBXGroup> GROUP = DataKey.create(OCDataKeys.class.getSimpleName() + ".GROUP");
  public static final DataKey<PBXGroup> CONTEXT_GROUP = DataKey.create(OCDataKeys.class.getSimpleName() + ".CONTEXT_GROUP");

  private OCDataKeys() {
  }
}
