// Stand-in for the licensing library's class of this name: only the members this project calls.
package com.intellij.licensecommon.license;

import java.util.Date;

public interface MaintenanceDueAware {
  Date getMaintenanceDueDate();
}
