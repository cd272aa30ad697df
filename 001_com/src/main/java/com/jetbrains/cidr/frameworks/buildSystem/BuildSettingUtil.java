/*
 * Collects a configuration's extra compiler flags: the OTHER_CFLAGS list followed by the
 * OTHER_CPLUSPLUSFLAGS list, in that order, in a new list.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import com.jetbrains.cidr.execution.BuildConfiguration;

import java.util.ArrayList;
import java.util.List;

public class BuildSettingUtil {

  public static List<String> getOtherFlags(BuildConfiguration configuration) {
    List<String> result = new ArrayList<String>();
    result.addAll(configuration.getBuildSetting("OTHER_CFLAGS").getStringList());
    result.addAll(configuration.getBuildSetting("OTHER_CPLUSPLUSFLAGS").getStringList());
    return result;
  }
}
