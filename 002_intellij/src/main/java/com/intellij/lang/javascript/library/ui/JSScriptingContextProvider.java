/*
 * Adapts the generic scripting-library support to JavaScript. It supplies the language, library
 * type, per-project manager and mapping services, and a check for minified files. It also fetches
 * offline documentation and downloadable libraries. Downloads all go through doDownload, which
 * retries on error at the user's choice and returns the fetched local file. downloadLibrary then
 * turns the fetched files into one named library inside a write action on the event thread.
 */
package com.intellij.lang.javascript.library.ui;

import com.intellij.ide.scriptingContext.LangScriptingContextProvider;
import com.intellij.ide.scriptingContext.ScriptingLibraryMappings;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.documentation.JSExternalLibraryDocBundle;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.lang.javascript.library.JSLibraryType;
import com.intellij.lang.javascript.library.download.JSDownloadManager;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.roots.libraries.LibraryType;
import com.intellij.openapi.roots.libraries.scripting.ScriptingLibraryManager;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.containers.HashSet;
import com.intellij.util.download.DownloadableFileDescription;
import com.intellij.util.download.DownloadableFileService;
import com.intellij.util.download.DownloadableFileSetDescription;
import com.intellij.util.download.DownloadableFileSetVersions;
import com.intellij.util.net.IOExceptionDialog;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSScriptingContextProvider extends LangScriptingContextProvider {

  public @NotNull Language getLanguage() {
    return JavaScriptSupportLoader.JAVASCRIPT.getLanguage();
  }

  public LibraryType getLibraryType() {
    return JSLibraryType.getInstance();
  }

  public ScriptingLibraryManager getLibraryManager(Project project) {
    return ServiceManager.getService(project, JSLibraryManager.class);
  }

  public boolean acceptsExtension(String ext) {
    // The match is exact and case-sensitive, so "JS" or ".js" are not accepted.
    return "js".equals(ext);
  }

  public ScriptingLibraryMappings getLibraryMappings(Project project) {
    final JSLibraryMappings mappings = ServiceManager.getService(project, JSLibraryMappings.class);
    assert mappings != null;
    return mappings;
  }

  public boolean isCompact(@NotNull VirtualFile f) {
    final String fName = f.getName();
    // Name markers decide first: ".min." means compact and ".dev." means not, before any content
    // is read.
    if (fName.contains(".min.")) {
      return true;
    }

    if (fName.contains(".dev.")) {
      return false;
    }

    try {
      InputStreamReader reader = new InputStreamReader(f.getInputStream());

      try {
        // A single read fills at most 5000 chars, so only that leading chunk is examined.
        final int BUF_SIZE = 5000;
        final int MAX_LINE = 500;
        final char[] cBuf = new char[BUF_SIZE];

        final int count = reader.read(cBuf);
        reader.close();
        // An empty file reads -1 and counts as not compact.
        if (count < 0) {
          return false;
        }

        // a file whose leading chunk contains a very long line is treated as minified
        int maxLine = 0;
        int curLine = 0;
        for (int i = 0; i < count; i++) {
          // The last char in the chunk closes the line but is not counted. For example, 600 chars
          // with no newline gives maxLine 599, which exceeds 500, so the file is compact.
          if (cBuf[i] == '\n' || i == (count - 1)) {
            if (curLine > maxLine) {
              maxLine = curLine;
            }

            curLine = 0;
          }
          else {
            ++curLine;
          }
        }

        if (maxLine > MAX_LINE) return true;
      }
      finally {
        reader.close();
      }
      return false;
    }
    catch (IOException e) {
      return false;
    }
  }

  @Nullable
  public String getLibraryTypeName(final OrderRootType rootType) {
    // Release and Debug name the two root kinds; any other root type has no label.
    if (rootType == OrderRootType.CLASSES) return "Release";
    if (rootType == OrderRootType.SOURCES) return "Debug";
    return null;
  }

  public String getDefaultDocUrl(final VirtualFile file) {
    return JSDocumentationUtils.getLibDocBaseUrl(file.getUrl());
  }

  @Nullable public String getOfflineDocUrl(final String overrideDocUrl) {
    // An offline URL exists only when the override doc URL maps to a known base key.
    final String baseKey = JSExternalLibraryDocBundle.getBaseURLKey(overrideDocUrl);
    if (baseKey != null) {
      return JSExternalLibraryDocBundle.getOfflineDocUrl(baseKey);
    }
    return null;
  }

  @Nullable
  public VirtualFile downloadOfflineDoc(Project project, String offlineDocUrl, JComponent component) {
    return doDownload(project, offlineDocUrl, "Downloading documentation", component);
  }

  @Nullable
  private static VirtualFile doDownload(final Project project, final String downloadUrl, final String msg, JComponent parent) {
    // In unit-test mode there is no progress indicator, no error dialog and no success balloon.
    final boolean isInTestMode = ApplicationManager.getApplication().isUnitTestMode();

    // The same manager is used for every attempt, and its last error and target path are read
    // after the loop.
    final JSDownloadManager downloadManager = new JSDownloadManager(null);

    final Runnable runnable = new Runnable() {
      public void run() {
        if (!isInTestMode) {
          final ProgressIndicator progress = ProgressManager.getInstance().getProgressIndicator();
          downloadManager.setProgressIndicator(progress);
        }
        downloadManager.download(downloadUrl, JSExternalLibraryDocBundle.getOfflineDocExt(downloadUrl), false);
      }
    };

    boolean tryAgain;
    do {
      // This returns true when the task ran to the end and false when the user cancelled, so a
      // cancel never loops.
      tryAgain = ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, msg, true, project);

      if (tryAgain) {
        if (downloadManager.getLastError() != null) {
          if (!isInTestMode) {
            // The loop repeats only when the finished attempt left an error and the user picks
            // retry in the dialog.
            tryAgain = IOExceptionDialog.showErrorDialog("Download Error", "Can not download from " + downloadUrl + ". " +
                                                                           downloadManager.getLastError());
          } else {
            tryAgain = false;
          }
        }
        else {
          tryAgain = false;
        }
      }
    }
    while (tryAgain);

    // Success means no recorded error. The downloaded file is then looked up by path on the local
    // file system.
    if (downloadManager.getLastError() == null) {
      if (!isInTestMode) {
        if (parent != null) {
          showDownloadedStatus(project, parent, downloadManager.getActualSource());
        }
      }
      return LocalFileSystem.getInstance().findFileByPath(downloadManager.getTargetFilePath());
    }

    return null;
  }

  public boolean isPredefinedLibrary(Project project, String name) {
    final JSLibraryManager libraryManager = ServiceManager.getService(project, JSLibraryManager.class);
    if (libraryManager != null) {
      // With no manager service available, nothing counts as predefined.
      return libraryManager.isPredefinedLibrary(name);
    }
    return false;
  }

  public @NotNull DownloadableFileSetVersions<DownloadableFileSetDescription> getDownloadableLibraryDescriptors(Project project) {
    // The list of downloadable libraries comes from the jslibraries.xml resource next to
    // JSDownloadManager.
    final URL localUrl = JSDownloadManager.class.getResource("jslibraries.xml");
    final DownloadableFileSetVersions versions = DownloadableFileService.getInstance().createFileSetVersions("javascript", new URL[] {localUrl});
    return versions;
  }

  public void filterExistingLibraries(@NotNull Project project, @NotNull List<? extends DownloadableFileSetDescription> descriptors) {
    final ScriptingLibraryManager libraryManager = ServiceManager.getService(project, JSLibraryManager.class);

    // Matches are collected first and removed afterwards, so the list is not changed while it is
    // being iterated.
    final ArrayList<DownloadableFileSetDescription> toRemove = new ArrayList<DownloadableFileSetDescription>();
    for (DownloadableFileSetDescription descr : descriptors) {
      final String ideLibName = getIdeLibraryName(descr);
      // A descriptor is dropped when the manager already holds a library under its IDE library
      // name.
      if (libraryManager.getLibraryByName(ideLibName) != null) {
        toRemove.add(descr);
      }
    }

    descriptors.removeAll(toRemove);
  }

  public void downloadLibrary(final Project project, final DownloadableFileSetDescription description, final JComponent parent, @Nullable final Runnable afterDownload) {
    // A set keeps a file that resolves twice from being added twice.
    final Set<VirtualFile> libFiles = new HashSet<VirtualFile>();

    for (DownloadableFileDescription item : description.getFiles()) {
      // Each file goes through its own retry loop. A file that fails is skipped, so the library
      // can end up with only some of its files.
      final VirtualFile libFile = doDownload(project, item.getDownloadUrl(), "Downloading library file", parent);
      if (libFile != null) libFiles.add(libFile);
    }

    // If no file arrived, no library is created and afterDownload never runs.
    if (libFiles.size() > 0) {
      // Library changes are made later on the event thread, under a write action opened by
      // WriteAction.start.
      ApplicationManager.getApplication().invokeLater(
        new Runnable() {
          public void run() {
            final AccessToken token = WriteAction.start();
            try {
              final String libName = LangScriptingContextProvider.getIdeLibraryName(description);
              final ScriptingLibraryManager libraryManager = ServiceManager.getService(project, JSLibraryManager.class);

              final LibraryTable libTable = libraryManager.getLibraryTable();
              assert libTable != null;

              Library library = libTable.getLibraryByName(libName);
              // If a library with this name already exists, it is left as is and afterDownload is
              // not called.
              if (library == null) {
                // The doc URL comes from whichever file the hash set yields first.
                final String docUrl = JSDocumentationUtils.getLibDocBaseUrl(libFiles.iterator().next().getUrl());
                libraryManager.createLibrary(libName, libFiles.toArray(new VirtualFile[libFiles.size()]),
                                             VirtualFile.EMPTY_ARRAY,
                                             new String[]{docUrl});
                // Changes are committed before the mapping is made, so the new library exists when
                // it is associated.
                libraryManager.commitChanges();

                final ScriptingLibraryMappings mappings = ServiceManager.getService(project, JSLibraryMappings.class);
                if (mappings != null) mappings.associate(null, libName);

                if (afterDownload != null) {
                  afterDownload.run();
                }
              }
            }
            finally {
              // The write action is always finished, even if library creation throws.
              token.finish();
            }
          }
        });
    }
  }

  private static void showDownloadedStatus(final Project project, final Component cmp, final String source) {
    final MessageType messageType = MessageType.INFO;
    final Balloon balloon = JBPopupFactory.getInstance()
      .createHtmlTextBalloonBuilder("Successfully downloaded " + source, messageType.getDefaultIcon(),
                                    messageType.getPopupBackground(), null).createBalloon();

    final Rectangle rect = cmp.getBounds();
    // The anchor is 30 px right of the bounds' x and 30 px above their bottom. For bounds (10, 20,
    // 200, 100), that gives (40, 90).
    final Point p = new Point(rect.x + 30, rect.y + rect.height - 30);
    final RelativePoint point = new RelativePoint(cmp, p);
    balloon.show(point, Balloon.Position.below);
    // The balloon is registered with the project, so it is disposed along with it.
    Disposer.register(project, balloon);
  }
}
