// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.ModifiableModel;
import com.intellij.openapi.project.Project;

public class InspectionProjectProfileManager {
  public static InspectionProjectProfileManager getInstance(Project project) {
    return new InspectionProjectProfileManager();
  }

  public Profile getInspectionProfile() {
    return new Profile();
  }

  public static class Profile {
    public ModifiableModel getModifiableModel() {
      return new ModifiableModel();
    }
  }
}
