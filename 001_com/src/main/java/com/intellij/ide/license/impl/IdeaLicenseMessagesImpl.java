/*
 * Sets up the license dialogs for the product code idea: a 30-day evaluation, the agreement
 * resource for each kind of license, and a seven-line key entry area.
 */
package com.intellij.ide.license.impl;

import com.intellij.ide.license.common.StandardLicenseUrls;
import com.intellij.ide.license.ui.LicenseMessagesImpl;

public class IdeaLicenseMessagesImpl extends LicenseMessagesImpl {
  public IdeaLicenseMessagesImpl() {
    super(new StandardLicenseUrls("idea"), 30);
    withDefaultLicenseName("license.txt");
    withOpenSourceLicenseName("opensource_license.txt");
    withAcademicLicenseName("academic_license.txt");
    withPersonalLicenseName("personal_license.txt");
    withClassroomLicenseName("classroom_license.txt");
    withLicenseEntryLines(7);
  }
}
