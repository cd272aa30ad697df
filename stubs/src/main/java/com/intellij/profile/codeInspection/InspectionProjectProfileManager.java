// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.ModifiableModel;
import com.intellij.openapi.project.Project;

public class InspectionProjectProfileManager {
  public static InspectionProjectProfileManager getInstance(Project project) {
    // A new manager on each call, unlike the platform, which keeps one per project.
    return new InspectionProjectProfileManager(project);
  }

  public Profile getInspectionProfile() {
    return new Profile(readProfile(myProject), profileFile(myProject));
  }

  public static class Profile extends InspectionProfile {
    private final java.io.File myFile;

    public Profile(org.jdom.Element profile, java.io.File file) {
      super(profile);
      myFile = file;
    }

    /** The profile's tools to change; its commit writes their settings into the profile's file. */
    public ModifiableModel getModifiableModel() {
      return new ModifiableModel(this, myFile);
    }
  }

  private final Project myProject;

  private InspectionProjectProfileManager(Project project) {
    myProject = project;
  }

  private static java.io.File profileFile(Project project) {
    return new java.io.File(project.getBaseDir().getPath(), ".idea/inspectionProfiles/Project_Default.xml");
  }

  /** The project's profile: .idea/inspectionProfiles/Project_Default.xml in its folder, or null for the defaults. */
  private static org.jdom.Element readProfile(Project project) {
    java.io.File file = profileFile(project);
    if (!file.isFile()) return null;
    try {
      org.jdom.Element root = new org.jdom.input.SAXBuilder().build(file).getRootElement();
      return root.getName().equals("profile") ? root : root.getChild("profile");
    }
    catch (Exception e) {
      throw new IllegalStateException("Can't read the inspection profile " + file, e);
    }
  }
}
