// Stand-in for the licensing library's class of this name: only the members this project calls.
package com.intellij.licensecommon.log;

public interface LogFactory {
  Log getLog(String category);
}
