/*
 * Callbacks for changes to the Xcode project model, delivered on a project message bus under
 * TOPIC. XcodeProjectModificationTracker publishes four of them synchronously when its trackers
 * are incremented.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;
import com.jetbrains.cidr.execution.BuildConfiguration;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface XcodeProjectModificationListener {
  Topic<XcodeProjectModificationListener> TOPIC = Topic.create("Xcode Project modifications", XcodeProjectModificationListener.class);

  void projectWillReload(@NotNull Collection<VirtualFile> changedFiles);

  void referencesChanged();

  void frameworksChanged();

  void linkedProjectsChanged();

  void buildSettingsChanged();

  void activeBuildConfigurationChanged(BuildConfiguration oldConfiguration, BuildConfiguration newConfiguration);
}
