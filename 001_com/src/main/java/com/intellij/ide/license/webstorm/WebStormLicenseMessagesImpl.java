/*
 * Sets up WebStorm's license messages. It passes product-specific standard URLs to the base class,
 * gives a separate license file name for each license kind (default, open source, academic,
 * personal, classroom) and uses a seven-line license key entry.
 */
package com.intellij.ide.license.webstorm;

import com.intellij.ide.license.common.StandardLicenseUrls;
import com.intellij.ide.license.ui.LicenseMessagesImpl;

public class WebStormLicenseMessagesImpl extends LicenseMessagesImpl {
  public WebStormLicenseMessagesImpl(boolean allowEvaluation) {
    super(new StandardLicenseUrls("webstorm"), 30);
    withDefaultLicenseName("WebStorm_license.txt");
    withOpenSourceLicenseName("WebStorm_OpenSource_license.txt");
    withAcademicLicenseName("WebStorm_Academic_license.txt");
    withPersonalLicenseName("WebStorm_personal_license.txt");
    withClassroomLicenseName("WebStorm_Classroom_license.txt");
    withLicenseEntryLines(7);
  }
}
