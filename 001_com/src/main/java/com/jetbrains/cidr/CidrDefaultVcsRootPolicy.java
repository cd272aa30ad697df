/*
 * Chooses default VCS roots for a CIDR project from Xcode metadata. getProjectRoots is the single
 * source of roots. It takes each Xcode project's base directory and project file, the workspace
 * file if present, and the .idea directory under directory-based storage, then filters descendant
 * entries through FilterDescendantVirtualFiles and returns a set. The other methods query that set
 * to register roots whose VCS name matches, find a file's root, and mark roots dirty. The set is
 * rebuilt inside a read action on every call.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ex.ProjectEx;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.FilterDescendantVirtualFiles;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsRoot;
import com.intellij.openapi.vcs.changes.DirtBuilder;
import com.intellij.openapi.vcs.changes.VcsGuess;
import com.intellij.openapi.vcs.impl.DefaultVcsRootPolicy;
import com.intellij.openapi.vcs.impl.projectlevelman.NewMappings;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XCWorkspaceFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CidrDefaultVcsRootPolicy extends DefaultVcsRootPolicy {

  private final Project myProject;
  /**
   * Captured once at construction; it may be null, which skips the .idea lookup.
   */
  private final VirtualFile myBaseDir;

  public CidrDefaultVcsRootPolicy(Project project) {
    myProject = project;
    myBaseDir = project.getBaseDir();
  }

  /**
   * A root is added only when the project VCS manager assigns it a VCS whose name equals vcsName.
   * Roots with no VCS are skipped.
   */
  public void addDefaultVcsRoots(NewMappings mappingList, @NotNull String vcsName, List<VirtualFile> result) {
    Set<VirtualFile> projectRoots = getProjectRoots();
    ProjectLevelVcsManager vcsManager = ProjectLevelVcsManager.getInstance(myProject);
    for (VirtualFile root : projectRoots) {
      AbstractVcs vcs = vcsManager.getVcsFor(root);
      if (vcs != null && vcsName.equals(vcs.getName())) {
        result.add(root);
      }
    }
  }

  /**
   * Files the project index treats as ignored are rejected before any root lookup. Otherwise a
   * file matches when some project root contains it.
   */
  public boolean matchesDefaultMapping(VirtualFile file, Object matchContext) {
    if (ProjectRootManager.getInstance(myProject).getFileIndex().isIgnored(file)) return false;
    return getVcsRootFor(file) != null;
  }

  public Object getMatchContext(VirtualFile file) {
    return null;
  }

  /**
   * The non-strict ancestor check lets a root match itself. Because roots come from a HashSet, the
   * first match found is the one returned.
   */
  public VirtualFile getVcsRootFor(VirtualFile file) {
    Set<VirtualFile> roots = getProjectRoots();
    for (VirtualFile root : roots) {
      if (VfsUtil.isAncestor(root, file, false)) {
        return root;
      }
    }
    return null;
  }

  /**
   * Uses the guessed VCS rather than the manager mapping. Each root with a guessed VCS is marked
   * dirty recursively.
   */
  public void markDefaultRootsDirty(DirtBuilder builder, VcsGuess vcsGuess) {
    Set<VirtualFile> roots = getProjectRoots();
    for (VirtualFile root : roots) {
      AbstractVcs vcs = vcsGuess.getVcsForDirty(root);
      if (vcs != null) {
        builder.addDirtyDirRecursively(new VcsRoot(vcs, root));
      }
    }
  }

  public Set<VirtualFile> getProjectRoots() {
    // The metadata and virtual file reads run under a read action, and execute().getResultObject()
    // hands the set back to the caller.
    return new ReadAction<Set<VirtualFile>>() {
      @Override
      protected void run(Result<Set<VirtualFile>> resultObject) throws Throwable {
      final XcodeMetaData metaData = XcodeMetaData.getInstance(myProject);
      Collection<PBXProjectFile> projects = metaData.getAllProjects();
      List<VirtualFile> result = new ArrayList<VirtualFile>();
      for (PBXProjectFile project : projects) {
        result.add(project.getBaseDir());
        result.add(project.getXcodeProjFile());
      }
      final XCWorkspaceFile file = metaData.getWorkspaceFile();
      if (file != null) {
        result.add(file.getXCWorkspaceFile());
      }
      //This adds the .idea directory to the list of VCS roots.
      StorageScheme storageScheme = ((ProjectEx)myProject).getStateStore().getStorageScheme();
	      if (StorageScheme.DIRECTORY_BASED.equals(storageScheme)) {
	        if (myBaseDir != null) {
	          final VirtualFile ideaDir = myBaseDir.findChild(".idea");
	          // Only an existing, valid directory is added.
	          if (ideaDir != null && ideaDir.isValid() && ideaDir.isDirectory()) {
            result.add(ideaDir);
          }
		    }
	      }
      FilterDescendantVirtualFiles.filter(result);
      resultObject.setResult(new HashSet<VirtualFile>(result));
      }
      }.execute().getResultObject();
  }

  /**
   * The wording follows getProjectRoots: the .idea contents are mentioned only for directory-based
   * storage.
   */
  public String getProjectConfigurationMessage(Project project) {
    StringBuilder sb = new StringBuilder("All project folders");
    StorageScheme storageScheme = ((ProjectEx)project).getStateStore().getStorageScheme();
    if (StorageScheme.DIRECTORY_BASED.equals(storageScheme)) {
      sb.append(" and .idea directory contents");
    }
    return sb.toString();
  }
}
