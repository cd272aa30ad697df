/*
 * Resolves the Xcode group for a data context. A group set explicitly in the context is returned
 * first. Otherwise the selected file is looked up in the Xcode project that contains it, and the
 * parent of its reference is returned when that parent is a group.
 */
package com.jetbrains.cidr;

import com.intellij.ide.impl.dataRules.GetDataRule;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

public class GetGroupRule implements GetDataRule {
  @Override
  public Object getData(DataProvider dataProvider) {
    PBXGroup contextGroup = OCDataKeys.CONTEXT_GROUP.getData(dataProvider);
    if (contextGroup != null) return contextGroup;
    VirtualFile file = PlatformDataKeys.VIRTUAL_FILE.getData(dataProvider);
    Project project = PlatformDataKeys.PROJECT.getData(dataProvider);
    // Without both a file and a project there is nothing to resolve.
    if (file == null || project == null) return null;
    PBXProjectFile pbxProject = XcodeMetaData.getInstance(project).findContainingProject(file);
    if (pbxProject != null) {
      PBXReference ref = pbxProject.findReference(file);
      if (ref != null) {
        PBXReference parent = ref.getParent();
        // A file with no reference, or whose parent is not a PBXGroup, falls through to null.
        if (parent instanceof PBXGroup) return parent;
      }
    }
    return null;
  }
}
