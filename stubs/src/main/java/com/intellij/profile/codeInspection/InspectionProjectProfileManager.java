// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.ModifiableModel;
import com.intellij.openapi.project.Project;

public class InspectionProjectProfileManager {
  public static InspectionProjectProfileManager getInstance(Project project) {
    return new InspectionProjectProfileManager(project);
  }

  public Profile getInspectionProfile() {
    return new Profile(readProfile(myProject));
  }

  public static class Profile extends InspectionProfile {
    public Profile(org.jdom.Element profile) {
      super(profile);
    }

    public ModifiableModel getModifiableModel() {
      return new ModifiableModel();
    }
  }

  private final Project myProject;

  private InspectionProjectProfileManager(Project project) {
    myProject = project;
  }

  /** The project's profile: .idea/inspectionProfiles/Project_Default.xml in its folder, or null for the defaults. */
  private static org.jdom.Element readProfile(Project project) {
    java.io.File file = new java.io.File(project.getBaseDir().getPath(), ".idea/inspectionProfiles/Project_Default.xml");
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
