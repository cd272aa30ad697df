/*
 * Runs at project startup to fill the per-file symbol table cache. It reads serialized tables,
 * then builds missing tables in two passes: first a narrower file set, then all project files.
 * Global symbol caches are rebuilt between the passes and again at the end. Only tables that did
 * not come from disk are serialized back. The work runs under the current progress indicator if
 * there is one, otherwise in a cancellable modal progress whose cancellation closes the project.
 */
package com.jetbrains.objc.symbols;

import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.HashSet;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.objc.lang.OCFileElementType;
import com.jetbrains.objc.preprocessor.InclusionContext;

/**
 * Builds cached symbol tables on project startup.
 */
public class OCInitialTablesBuildingActivity implements StartupActivity, DumbAware {

  /**
   * Set to TRUE on the project's base directory to skip building entirely. A null or FALSE value
   * lets the build proceed.
   */
  public static final Key<Boolean> DO_NOT_BUILD_CACHES = Key.create("OCInitialTablesBuildingActivity.DO_NOT_BUILD_CACHES");

  public void runActivity(final Project project) {
    // When already inside a progress context, the tables are built inline rather than opening a
    // second progress window.
    final ProgressIndicator inferredProgress = ProgressManager.getInstance().getProgressIndicator();
    if (inferredProgress != null) {
      buildSymbolTables(inferredProgress, project);
    } else {
      boolean completed = ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
        public void run() {
          buildSymbolTables(ProgressManager.getInstance().getProgressIndicator(), project);
        }
      }, "Building Index", true, project);
      // The project is closed later, on the event thread in a non-modal state, rather than
      // directly from this point.
      if (!completed) { //cancelled
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            ProjectUtil.closeAndDispose(project);
          }
        }, ModalityState.NON_MODAL);
      }
    }
  }

  public static void buildSymbolTables(ProgressIndicator progressIndicator, Project project) {
    if (project.isDisposed()) {
      return;
    }

    VirtualFile base = project.getBaseDir();
    if (base != null && base.getUserData(DO_NOT_BUILD_CACHES) == Boolean.TRUE) return;

    FileSymbolTablesCache cache = FileSymbolTablesCache.getInstance(project);
    // Marked as not loaded for the whole build, and set back to loaded only after serialization.
    cache.setTablesLoaded(false);

    // 0. Deserialize the cached tables
    if (progressIndicator != null) {
      progressIndicator.setText("Reading Index...");
    }
    long started = System.currentTimeMillis();
    cache.deserializeTables();
    // Snapshot of files whose tables came from disk. Subtracting it later leaves only freshly
    // built tables.
    HashSet<VirtualFile> upToDateTables = new HashSet<VirtualFile>(cache.getCachedFiles());

    // 1. Build symbol tables and rebuild global caches
    if (progressIndicator != null) {
      progressIndicator.setText(upToDateTables.isEmpty() ? "Building Index..." : "Updating Index...");
    }

    int count = 0;
    // Estimated total for the progress bar. With 100 first-pass files, size is 110.0, so the first
    // pass ends near 0.91 and second-pass files advance the rest until count reaches size.
    double size = cache.getFilesToBuildTablesFor(false, true).length * 1.1; // coefficient for not yet handled files from sources
    // The returned count feeds the second pass, so the progress bar continues instead of
    // restarting.
    count = buildSymbolTablesInner(progressIndicator, project, count, size, false);

    rebuildGlobalSymbolCache(project);

    buildSymbolTablesInner(progressIndicator, project, count, size, true);

    // 2. Update and serialize DB.
    if (progressIndicator != null) {
      progressIndicator.setText("Saving Index...");
      progressIndicator.setText2("");
    }

    HashSet<VirtualFile> modifiedTables = new HashSet<VirtualFile>(cache.getCachedFiles());
    // For example, if 40 tables were read from disk and 60 exist now, only the 20 new ones are
    // written.
    modifiedTables.removeAll(upToDateTables);

    cache.serializeTables(modifiedTables, progressIndicator);
    cache.setTablesLoaded(true);
    // Runs again once the tables are flagged as loaded, so the global caches reflect the final
    // state.
    rebuildGlobalSymbolCache(project);
    cache.compact();

    long finished = System.currentTimeMillis();
    OCLog.LOG.info("Caches build in " + (finished - started) + " ms.");
  }

  private static void rebuildGlobalSymbolCache(Project project) {
    FileSymbolTable.invalidateGlobalSymbols(project);
    // recalculate category names cache
    FileSymbolTable.getAllCategoryNames(project);
  }

  private static int buildSymbolTablesInner(ProgressIndicator progressIndicator, Project project, int count, double size, boolean forAllProjectFiles) {
    FileSymbolTablesCache cache = FileSymbolTablesCache.getInstance(project);
    // The first argument widens the set to all project files on the second pass.
    VirtualFile[] workingSet = cache.getFilesToBuildTablesFor(forAllProjectFiles, true);
    for (VirtualFile vFile : workingSet) {
      // The fraction stops updating once count reaches the estimate, so it never exceeds 1.
      if (progressIndicator != null && count < size) {
        progressIndicator.setFraction(count / size);
      }
      count++;

      // Valid files are skipped if they have no PSI file. Invalid files still get a table, built
      // with the project's initial inclusion context.
      if (vFile.isValid()) {
        PsiFile file = PsiManager.getInstance(project).findFile(vFile);
        if (file != null) {
          cache.forFile(vFile, OCFileElementType.basicContext(file, true));
        }
      } else {
        cache.forFile(vFile, InclusionContext.initial(project));
      }
    }
    return count;
  }
}
