/*
 * Keeps a module's content roots and exclude folders in line with the Xcode projects known to the
 * metadata. Excludes come from each native target's BUILD_DIR setting and the derived-data
 * directory. Content roots come from the workspace file, the project's settings directory, each
 * project's base directory and project bundle, and referenced text files or folders outside that
 * base. Both lists are cut down to outermost entries, and the module model changes only when roots
 * or excludes differ. The constructor runs this in a write action on the dispatch thread, while
 * updateRoots runs it for every module.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ExcludeFolder;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import com.intellij.openapi.roots.impl.RootModelImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.frameworks.AppleFileType;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RootsSynchronizer {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.xcode.model.RootsSynchronizer");

  public RootsSynchronizer(final XcodeMetaData metaData, final ModuleRootManager manager, final ProjectRootManagerEx projectRootsManager) {
    final Application app = ApplicationManager.getApplication();

    Runnable swingRunnable = new Runnable() {
      @Override
      public void run() {
        app.runWriteAction(new Runnable() {
          @Override
          public void run() {
            registerRoots(metaData, manager.getModule(), manager, projectRootsManager);
          }
        });
      }
    };

    // On the dispatch thread or when headless it runs at once. Otherwise invokeAndWait blocks the
    // caller until the write action finishes, using the modality of the current progress
    // indicator.
    if (app.isDispatchThread() || app.isHeadlessEnvironment()) {
      swingRunnable.run();
    } else {
      ProgressIndicator pi = ProgressManager.getInstance().getProgressIndicator();
      app.invokeAndWait(swingRunnable, pi.getModalityState());
    }
  }

  /**
   * Unlike the constructor, this neither switches threads nor opens a write action itself.
   */
  public static void updateRoots(Project project) {
    XcodeMetaData meta = XcodeMetaData.getInstance(project);
    ProjectRootManagerEx prm = ProjectRootManagerEx.getInstanceEx(project);
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      registerRoots(meta, module, ModuleRootManager.getInstance(module), prm);
    }
  }

  private static void registerRoots(XcodeMetaData metaData, final Module module, final ModuleRootManager rootManager, final ProjectRootManagerEx projectRootsManager) {
    // Excludes are computed first because calcContentRoots skips referenced files that lie under
    // an exclude.
    final List<VirtualFile> excludes = calcExcludeRoots(module.getProject(), metaData);
    List<VirtualFile> contentRoots = calcContentRoots(module.getProject(), metaData, excludes);
    // An exclude outside every content root is dropped, since later only excludes strictly inside
    // a content entry are attached.
    for (Iterator<VirtualFile> it = excludes.iterator(); it.hasNext(); ) {
      VirtualFile excludeRoot = it.next();
      if (!isUnder(contentRoots, excludeRoot)) it.remove();
    }

    // The change is worked out as two set differences. With current roots {A, B} and computed
    // roots {B, C}, A is removed and C is added.
    List<VirtualFile> currentRoots = Arrays.asList(rootManager.getContentRoots());
    final Set<VirtualFile> rootsToRemove = new LinkedHashSet<>(currentRoots);
    rootsToRemove.removeAll(contentRoots);
    final Set<VirtualFile> rootsToAdd = new LinkedHashSet<>(contentRoots);
    rootsToAdd.removeAll(currentRoots);
    // Excludes are compared as sets, so order and duplicates never count as a change.
    boolean excludesChanged = !new HashSet<>(excludes).equals(new HashSet<>(Arrays.asList(rootManager.getExcludeRoots())));

    // Returning early here avoids firing a roots-change event when nothing differs.
    if (rootsToAdd.isEmpty() && rootsToRemove.isEmpty() && !excludesChanged) return;

    projectRootsManager.makeRootsChange(new Runnable() {
      @Override
      public void run() {
        ModifiableRootModel model = rootManager.getModifiableModel();
        for (ContentEntry contentEntry : model.getContentEntries()) {
          if (rootsToRemove.contains(contentEntry.getFile())) {
            model.removeContentEntry(contentEntry);
          }
        }

        for (VirtualFile each : rootsToAdd) {
          ContentEntry contentEntry = model.addContentEntry(each);
          // Each new root also becomes a non-test source folder covering the whole entry.
          contentEntry.addSourceFolder(each, false);
        }

        // Excludes on every entry, kept ones included, are cleared and rebuilt, so the result
        // always matches the computed list.
        for (ContentEntry contentEntry : model.getContentEntries()) {
          for (ExcludeFolder folder : contentEntry.getExcludeFolders()) {
            contentEntry.removeExcludeFolder(folder);
          }

          VirtualFile contentRoot = contentEntry.getFile();
          if (contentRoot != null) {
            for (VirtualFile exclude : excludes) {
              // The check is strict, so an exclude equal to a content root is never added to that
              // entry.
              if (VfsUtilCore.isAncestor(contentRoot, exclude, true)) {
                contentEntry.addExcludeFolder(exclude);
              }
            }
          }
        }

        // An unloaded module's model is committed through docommit and then disposed. A loaded
        // module uses the normal commit.
        if (!module.isLoaded()) {
          ((RootModelImpl)model).docommit();
          model.dispose();
        } else {
          model.commit();
        }
      }
    }, false, false);
  }

  /**
   * The order of additions does not matter, because removeDuplicates sorts the list and keeps only
   * outermost entries.
   */
  private static List<VirtualFile> calcContentRoots(Project project, XcodeMetaData metaData, List<VirtualFile> excludes) {
    List<VirtualFile> newRoots = new ArrayList<>();

    Collection<PBXProjectFile> projects = metaData.getAllProjects();

    XCWorkspaceFile workspaceFile = metaData.getWorkspaceFile();
    if (workspaceFile != null) {
      addRoot(workspaceFile.getXCWorkspaceFile(), newRoots);
    }

    VirtualFile baseDir = project.getBaseDir();
    if (baseDir != null) {
      // This adds the project's settings directory (Project.DIRECTORY_STORE_FOLDER) when it exists
      // under the base directory.
      addRoot(baseDir.findChild(Project.DIRECTORY_STORE_FOLDER), newRoots);
    }

    for (PBXProjectFile each : projects) {
      addRoot(each.getBaseDir(), newRoots);
      addRoot(each.getXcodeProjFile(), newRoots);
    }

    for (PBXProjectFile each : projects) {
      for (PBXReference ref : each.getAllReferences()) {
        VirtualFile virtualFile = ref.findFile();
        AppleFileType type = ref.getFileType();
        if (virtualFile == null || type == null) {
          continue;
        }

        // A reference becomes a root only if it is a text file or folder, is not a framework
        // wrapper, lies outside its project's base directory (already a root) and is under no
        // exclude.
        if ((type.isTextFile() || type.isFolder()) &&
            !type.isFrameworkWrapper() &&
            !VfsUtilCore.isAncestor(each.getBaseDir(), virtualFile, false) &&
            !isUnder(excludes, virtualFile)) {
          addRoot(virtualFile, newRoots);
        }
      }
    }

    return removeDuplicates(newRoots);
  }

  /**
   * The check is non-strict, so a file equal to one of the parents counts as under it.
   */
  private static boolean isUnder(List<VirtualFile> parents, VirtualFile file) {
    for (VirtualFile parent : parents) {
      if (VfsUtilCore.isAncestor(parent, file, false)) return true;
    }
    return false;
  }

  private static List<VirtualFile> calcExcludeRoots(Project project, XcodeMetaData metaData) {
    List<VirtualFile> roots = new ArrayList<>();

    Collection<PBXProjectFile> projects = metaData.getAllProjects();
    for (PBXProjectFile each : projects) {
      Collection<PBXNativeTarget> targets = each.getObjects(PBXNativeTarget.class);
      for (PBXNativeTarget target : targets) {
        for (XCBuildConfiguration configuration : target.getBuildConfigurations()) {
          // A null or empty BUILD_DIR path is skipped, as is a path with no file in the local file
          // system.
          BuildSetting setting = configuration.getBuildSetting("BUILD_DIR");
          String path = setting.getAbsolutePath();
          if (path != null && !path.isEmpty()) {
            VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
            if (file != null) {
              roots.add(file);
            }
          }
        }
      }
    }

    // The derived-data directory comes from the project's own metadata instance, not from the
    // metaData argument.
    File derivedDataDir = XcodeMetaData.getInstance(project).getDerivedDataDir();
    if (derivedDataDir != null) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(derivedDataDir);
      if (file != null) {
        roots.add(file);
      }
    }

    return removeDuplicates(roots);
  }

  /**
   * Null lookups are ignored, so callers can pass findChild or getter results straight in.
   */
  private static void addRoot(VirtualFile root, List<VirtualFile> projectRoots) {
    if (root == null) return;
    projectRoots.add(root);
  }

  // Sorted by path, so a file nested under an earlier kept file is dropped.
  private static List<VirtualFile> removeDuplicates(List<VirtualFile> files) {
   // The list is copied, so the caller's list is left unchanged. For example, [/a/c, /a, /b] sorts
   // to [/a, /a/c, /b] and reduces to [/a, /b].
   List<VirtualFile> answer = ContainerUtil.newArrayList(files);
   Collections.sort(answer, new Comparator<VirtualFile>() {
     @Override
     public int compare(VirtualFile o1, VirtualFile o2) {
       // Paths are compared as plain strings, so a parent sorts before the files nested in it.
       return o1.getPath().compareTo(o2.getPath());
     }
   });

    List<VirtualFile> kept = new ArrayList<>();
    for (Iterator<VirtualFile> it = answer.iterator(); it.hasNext(); ) {
      VirtualFile next = it.next();
      // Every earlier kept root is checked, since a sibling such as "/a.b" may sort between "/a"
      // and "/a/c"; equal entries are removed too, since isAncestor is not strict here.
      if (isUnder(kept, next)) {
        it.remove();
        continue;
      }
      kept.add(next);
    }

    // After the removals, answer holds the same entries in the same order as kept.
    return answer;
  }
}
