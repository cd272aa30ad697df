// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes.impl;

import java.io.File;
import javax.swing.Icon;

public class NativeFileIconProvider {
  // There is no desktop icon service here.
  public static Icon getNativeIcon(File file) {
    return null;
  }
}
