/*
 * Presents the SDKs held by AppleSdkManager as the IDE's project SDK table. Lookups and listings
 * are forwarded to the manager, and findJdk ignores the requested type. Adding, removing and
 * updating do nothing, and createSdk returns null, so the set of SDKs changes only through the
 * manager. The default SDK type is always the Apple SDK type.
 */
package com.jetbrains.cidr.frameworks;

import com.intellij.openapi.components.ExportableComponent;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.projectRoots.impl.ProjectJdkTableImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AppleProjectSdkTable extends ProjectJdkTable implements ExportableComponent {
  private final List<Listener> myListeners = new ArrayList<Listener>();

  public Sdk findJdk(String name) {
    return AppleSdkManager.getInstance().findSdk(name);
  }

  @Override
  public Sdk findJdk(String name, String type) {
    return findJdk(name);
  }

  @Override
  public Sdk[] getAllJdks() {
    List<AppleSdk> answer = AppleSdkManager.getInstance().getSdks();
    // The array is sized to the list, so toArray fills it in place.
    return answer.toArray(new Sdk[answer.size()]);
  }

  @Override
  public List<Sdk> getSdksOfType(SdkTypeId type) {
    // Only the Apple SDK type, compared by identity, yields SDKs; the result is a new list, so
    // callers can change it without touching the manager's list.
    if (type == AppleSdkType.getInstance()) {
      return new ArrayList<Sdk>(AppleSdkManager.getInstance().getSdks());
    }
    return Collections.emptyList();
  }

  @Override
  public void addJdk(Sdk jdk) {
  }

  @Override
  public void removeJdk(Sdk jdk) {
  }

  @Override
  public void updateJdk(Sdk originalJdk, Sdk modifiedJdk) {
  }

  public void addListener(Listener listener) {
    myListeners.add(listener);
  }

  public void removeListener(Listener listener) {
    myListeners.remove(listener);
  }

  @Override
  public SdkTypeId getDefaultSdkType() {
    return AppleSdkType.getInstance();
  }

  @Override
  public SdkTypeId getSdkTypeByName(String name) {
    // Type names are resolved by the IDE's own table, not limited to the Apple type.
    return ProjectJdkTableImpl.findSdkTypeByName(name);
  }

  public Sdk createSdk(String name, SdkTypeId sdkType) {
    return null;
  }

  @NotNull
  @Override
  public File[] getExportFiles() {
    return new File[0];
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return "SdkTable";
  }
}
