package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Points at an object by id ("remoteGlobalIDString") in a container: this project itself, when
 * "containerPortal" is the project object, or a linked project, when it is that project's file
 * reference.
 */
public class PBXContainerItemProxy extends PBXObject {
  public PBXContainerItemProxy(PBXProjectFile file) {
    super(file);
  }

  @Nullable
  public PBXObject resolve(@NotNull Project project) {
    final String id = getString("remoteGlobalIDString");
    if (id == null) return null;
    // A portal that is absent or is no reference keeps the search in this project file.
    final PBXObject portal = resolveAttribute("containerPortal", PBXObject.class);
    PBXProjectFile container = getFile();
    if (portal instanceof PBXReference) {
      // If this lookup gives no project, resolve gives null.
      container = XcodeProjectFiles.getInstance(project).getProject(((PBXReference)portal).findFile());
    }
    return container == null ? null : container.findById(PbxId.fromString(id));
  }
}
