/*
 * Keeps per-project modification counters for parts of the Xcode model and keeps the model's file
 * references in step with file-system changes. The constructor subscribes to VFS events. After
 * each batch, the listener lazily collects the resolved paths of all physical file references,
 * removes referenced files deleted in the IDE from every project file, and renames references
 * whose files were renamed. It increments the references tracker when a referenced path was
 * touched. Every tracker is a MyModificationTracker, so incrementing it also increments the PSI
 * counters, optionally publishes the matching listener callback, and schedules a restart of code
 * analysis.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.DefaultModificationTracker;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiModificationTrackerImpl;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBus;

import gnu.trove.THashSet;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeProjectModificationTracker {
  private final Project myProject;
  private final MessageBus myBus;
  /**
   * Cast to the implementation class because MyModificationTracker calls its counter-increment
   * methods.
   */
  private final PsiModificationTrackerImpl myPsiTracker;

  private final DefaultModificationTracker myReferencesChangesTracker;
  private final DefaultModificationTracker myFrameworksChangesTracker;
  private final DefaultModificationTracker myLinkedProjectsChangesTracker;
  private final DefaultModificationTracker myBuildSettingsChangesTracker;
  private final DefaultModificationTracker myBuildConfigurationChangesTracker;
  private final DefaultModificationTracker myBuildsTracker;

  public XcodeProjectModificationTracker(@NotNull Project project) {
    myProject = project;
    myBus = myProject.getMessageBus();
    myPsiTracker = (PsiModificationTrackerImpl)PsiManager.getInstance(myProject).getModificationTracker();

    myBus.connect().subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      public void before(@NotNull List<? extends VFileEvent> events) {
      }

      public void after(@NotNull List<? extends VFileEvent> events) {
        boolean referencesChanged = false;
        Set<String> deletedReferences = new THashSet<String>();
        Set<Pair<String, String>> renamedReferencesOldPathWithNewName = new THashSet<Pair<String, String>>();

        // Created for each batch, so the reference paths are collected at most once per batch, and
        // only if some event actually needs them.
        final LazyValue<Set<String>> existingReferences = new LazyValue<Set<String>>() {
          @Override
          @NotNull
          protected Set<String> calc() {
            Set<String> set = collectExistingReferencesPaths();
            assert set != null;
            return set;
          }
        };


        for (VFileEvent event : events) {
          if (event instanceof VFileContentChangeEvent) {
            // content changes are not tracked here
          }
          else if (event instanceof VFilePropertyChangeEvent) {
            VFilePropertyChangeEvent propertyChangeEvent = (VFilePropertyChangeEvent)event;
            final String propName = propertyChangeEvent.getPropertyName();

            // For a rename, the old path is rebuilt from the new path's parent and the old name.
            // For example, new path /p/src/B.m with old name A.m gives /p/src/A.m, recorded with
            // new name B.m. A rename alone does not set referencesChanged.
            if (VirtualFile.PROP_NAME.equals(propName)) {
              final String oldName = (String)propertyChangeEvent.getOldValue();
              final String newName = (String)propertyChangeEvent.getNewValue();
              // Comparing.equal treats two nulls as equal; an unchanged name needs no rename.
              if (!Comparing.equal(oldName, newName)) {
                File newPath = new File(event.getPath());
                String oldPath = new File(newPath.getParentFile(), oldName).getPath();
                if (existingReferences.get().contains(oldPath)) {
                  renamedReferencesOldPathWithNewName.add(Pair.create(oldPath, newName));
                }
              }
            }
          }
          else if (event instanceof VFileDeleteEvent) {
            // A deletion found by refresh only marks references as changed and leaves the model
            // untouched. A deletion made inside the IDE also removes the referenced paths from
            // every project. The short-circuit skips the recursive search once a change is already
            // known.
            if (event.isFromRefresh()) {
              referencesChanged = referencesChanged || findReferenceRecursively(event.getFile(), existingReferences);
            }
            else {
              collectReferencePathsRecursively(event.getFile(), existingReferences, deletedReferences);
              // deletedReferences accumulates over the batch, so this becomes true once any
              // deletion so far hit a referenced path.
              referencesChanged = referencesChanged || !deletedReferences.isEmpty();
            }
          }
          else {
            // Every other event, such as a create, move or copy, counts as a reference change when
            // the path it reports is a referenced path.
            referencesChanged = referencesChanged || existingReferences.get().contains(event.getPath());
          }
        }

        // Deleted paths are removed from all project files once, after the whole batch has been
        // scanned.
        if (!deletedReferences.isEmpty()) {
          for (PBXProjectFile file : XcodeMetaData.getInstance(myProject).getAllProjects()) {
            file.getManipulator().remove(deletedReferences);
          }
        }

        if (!renamedReferencesOldPathWithNewName.isEmpty()) {
          renameFilesInXcodeProject(myProject, renamedReferencesOldPathWithNewName);
        }

        // Caches are reset before the increment, because the increment publishes referencesChanged
        // synchronously and listeners must see the references rebuilt rather than stale ones.
        if (referencesChanged) {
          resetReferenceCaches();
          getReferencesChangesTracker().incModificationCount();
        }
      }
    });

    //noinspection ThisEscapedInObjectConstruction
    myReferencesChangesTracker = new MyModificationTracker(new Runnable() {
      public void run() {
        myBus.syncPublisher(XcodeProjectModificationListener.TOPIC).referencesChanged();
      }
    });

    //noinspection ThisEscapedInObjectConstruction
    myFrameworksChangesTracker = new MyModificationTracker(new Runnable() {
      public void run() {
        myBus.syncPublisher(XcodeProjectModificationListener.TOPIC).frameworksChanged();
      }
    });

    //noinspection ThisEscapedInObjectConstruction
    myLinkedProjectsChangesTracker = new MyModificationTracker(new Runnable() {
      public void run() {
        myBus.syncPublisher(XcodeProjectModificationListener.TOPIC).linkedProjectsChanged();
      }
    });

    //noinspection ThisEscapedInObjectConstruction
    myBuildSettingsChangesTracker = new MyModificationTracker(new Runnable() {
      public void run() {
        myBus.syncPublisher(XcodeProjectModificationListener.TOPIC).buildSettingsChanged();
      }
    });

    //noinspection ThisEscapedInObjectConstruction
    myBuildConfigurationChangesTracker = new MyModificationTracker(null);

    myBuildsTracker = new MyModificationTracker(null);
  }

  /**
   * Searches only children already cached in the VFS. A directory that is not a NewVirtualFile
   * yields false, and directory paths themselves are never matched. Returns true at the first file
   * whose path is referenced.
   */
  private static boolean findReferenceRecursively(VirtualFile file, LazyValue<Set<String>> existingReferences) {
    if (file.isDirectory()) {
      if (file instanceof NewVirtualFile) {
        for (VirtualFile child : ((NewVirtualFile)file).getCachedChildren()) {
          if (findReferenceRecursively(child, existingReferences)) {
            return true;
          }
        }
      }
    }
    else if (existingReferences.get().contains(file.getPath())) {
      return true;
    }
    return false;
  }

  /**
   * Same walk as findReferenceRecursively, but adds every matching file path to result instead of
   * stopping at the first.
   */
  private static void collectReferencePathsRecursively(VirtualFile file,
                                                       LazyValue<Set<String>> existingReferences,
                                                       Set<String> result) {
    if (file.isDirectory()) {
      if (file instanceof NewVirtualFile) {
        for (VirtualFile child : ((NewVirtualFile)file).getCachedChildren()) {
          collectReferencePathsRecursively(child, existingReferences, result);
        }
      }
    }
    else {
      String path = file.getPath();
      if (existingReferences.get().contains(path)) {
        result.add(path);
      }
    }
  }

  /**
   * Paths are compared with FileUtil's path hashing strategy, which follows the platform's case
   * sensitivity. Non-physical references are skipped, and references that resolve to no path are
   * dropped.
   */
  private Set<String> collectExistingReferencesPaths() {
    Set<String> paths = new THashSet<String>(FileUtil.PATH_HASHING_STRATEGY);
    for (PBXProjectFile each : XcodeMetaData.getInstance(myProject).getAllProjects()) {
      for (PBXFileReference reference : each.getFileReferences()) {
        if (reference.isPhysical()) {
          ContainerUtil.addIfNotNull(paths, reference.resolvePath());
        }
      }
    }
    return paths;
  }

  /**
   * Each project file's manipulator receives the whole set of (old path, new name) pairs.
   */
  private static void renameFilesInXcodeProject(@NotNull Project project, @NotNull Set<Pair<String, String>> paths) {
    for (PBXProjectFile each : XcodeMetaData.getInstance(project).getAllProjects()) {
      each.getManipulator().rename(paths);
    }
  }

  private void resetReferenceCaches() {
    for (PBXProjectFile each : XcodeMetaData.getInstance(myProject).getAllProjects()) {
      each.resetReferencesCache();
    }
  }

  /**
   * Incremented by the VFS listener above; the other getters return trackers that this class never
   * increments itself.
   */
  @NotNull
  public DefaultModificationTracker getReferencesChangesTracker() {
    return myReferencesChangesTracker;
  }

  @NotNull
  public DefaultModificationTracker getFrameworksChangesTracker() {
    return myFrameworksChangesTracker;
  }

  @NotNull
  public DefaultModificationTracker getLinkedProjectsChangesTracker() {
    return myLinkedProjectsChangesTracker;
  }

  @NotNull
  public DefaultModificationTracker getBuildSettingsChangesTracker() {
    return myBuildSettingsChangesTracker;
  }

  @NotNull
  public DefaultModificationTracker getBuildConfigurationChangesTracker() {
    return myBuildConfigurationChangesTracker;
  }

  @NotNull
  public DefaultModificationTracker getBuildsTracker() {
    return myBuildsTracker;
  }

  /**
   * Caches the first computed value. Because calc must not return null, a null field means the
   * value has not been computed yet.
   */
  private static abstract class LazyValue<T> {
    private T myValue;

    @NotNull
    public T get() {
      if (myValue == null) {
        myValue = calc();
      }
      return myValue;
    }

    @NotNull
    protected abstract T calc();
  }

  /**
   * Each increment also bumps the PSI counters, runs the optional publisher, and schedules a
   * daemon restart.
   */
  private class MyModificationTracker extends DefaultModificationTracker {
    @org.jetbrains.annotations.Nullable
    private final Runnable myPublisher;

    private MyModificationTracker(@org.jetbrains.annotations.Nullable Runnable publisher) {
      myPublisher = publisher;
    }

    public void incModificationCount() {
      // The base count goes up first, so listeners run by the publisher already see the new count.
      super.incModificationCount();

      // Bumping both PSI counters makes cached values that depend on PSI modification counts
      // recompute.
      myPsiTracker.incCounter();
      myPsiTracker.incOutOfCodeBlockModificationCounter();

      if (myPublisher != null) {
        myPublisher.run();
      }

      // The restart is deferred to the event thread, waits until no modal dialog is open, and is
      // skipped if the project was disposed in the meantime.
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        public void run() {
          if (myProject.isDisposed()) return;
          DaemonCodeAnalyzer.getInstance(myProject).restart();
        }
      }, ModalityState.NON_MODAL);
    }
  }
}
