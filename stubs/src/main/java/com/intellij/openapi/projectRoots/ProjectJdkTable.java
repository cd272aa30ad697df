// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.projectRoots;

import java.util.List;

public abstract class ProjectJdkTable {
  public interface Listener {
    void jdkAdded(Sdk jdk);

    void jdkRemoved(Sdk jdk);
  }

  public abstract Sdk findJdk(String name);

  public abstract Sdk findJdk(String name, String type);

  public abstract Sdk[] getAllJdks();

  public abstract List<Sdk> getSdksOfType(SdkTypeId type);

  public abstract void addJdk(Sdk jdk);

  public abstract void removeJdk(Sdk jdk);

  public abstract void updateJdk(Sdk originalJdk, Sdk modifiedJdk);

  public abstract void addListener(Listener listener);

  public abstract void removeListener(Listener listener);

  public abstract SdkTypeId getDefaultSdkType();

  public abstract SdkTypeId getSdkTypeByName(String name);

  public abstract Sdk createSdk(String name, SdkTypeId sdkType);
}
