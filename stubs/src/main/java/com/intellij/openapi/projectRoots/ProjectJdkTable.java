// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.projectRoots;

import java.util.List;

public abstract class ProjectJdkTable {
  public interface Listener {
  }

  public abstract Sdk findJdk(String name, String type);

  public abstract Sdk[] getAllJdks();

  public abstract List<Sdk> getSdksOfType(SdkTypeId type);

  public abstract void addJdk(Sdk jdk);

  public abstract void removeJdk(Sdk jdk);

  public abstract void updateJdk(Sdk originalJdk, Sdk modifiedJdk);

  public abstract SdkTypeId getDefaultSdkType();

  public abstract SdkTypeId getSdkTypeByName(String name);
}
