/*
 * Convenience base for XcodeProjectModificationListener. Each specific change callback forwards to
 * somethingChanged, which does nothing, so a subclass can override that one method.
 * projectWillReload is empty and does not forward.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.execution.BuildConfiguration;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public abstract class XcodeProjectModificationAdapter implements XcodeProjectModificationListener {
  public void projectWillReload(@NotNull Collection<VirtualFile> changedFiles) {
  }

  public void referencesChanged() {
    somethingChanged();
  }

  public void frameworksChanged() {
    somethingChanged();
  }

  public void linkedProjectsChanged() {
    somethingChanged();
  }

  public void buildSettingsChanged() {
    somethingChanged();
  }

  public void activeBuildConfigurationChanged(BuildConfiguration oldConfiguration, BuildConfiguration newConfiguration) {
    somethingChanged();
  }

  public void somethingChanged() {
  }
}
