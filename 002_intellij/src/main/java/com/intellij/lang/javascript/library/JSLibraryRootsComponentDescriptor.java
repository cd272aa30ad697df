/*
 * Configures how the library editor handles JavaScript libraries: the label and icon for each root
 * type, which files the chooser offers, how roots are detected under a chosen folder, and which
 * attach buttons appear. Detection and the attach-from-file buttons sort script files into CLASSES
 * or SOURCES by asking the provider whether each file is compact. The two attach-from-file buttons
 * store a documentation URL in a shared field. The two documentation buttons then reuse that URL,
 * or find one by scanning the files already in the library editor when the field is still null.
 */
package com.intellij.lang.javascript.library;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.library.icons.JSLibraryIcons;
import com.intellij.lang.javascript.library.ui.JSScriptingContextProvider;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectBundle;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.ui.Util;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.ui.AttachRootButtonDescriptor;
import com.intellij.openapi.roots.libraries.ui.LibraryRootsComponentDescriptor;
import com.intellij.openapi.roots.libraries.ui.OrderRootTypePresentation;
import com.intellij.openapi.roots.libraries.ui.RootDetector;
import com.intellij.openapi.roots.ui.configuration.libraryEditor.LibraryEditor;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLibraryRootsComponentDescriptor extends LibraryRootsComponentDescriptor {

  /**
   * Shared by every inner class. It supplies root type names, the extension filter, the
   * compactness test and documentation URLs.
   */
  private final JSScriptingContextProvider myProvider = new JSScriptingContextProvider();
  /**
   * Cached documentation URL. Each attach-from-file selection that yields files overwrites it,
   * possibly with null. getDefaultDocUrl fills it lazily and skips its scan once it is non-null.
   */
  private String myDefaultDocUrl;

  /**
   * Compiled and source roots take their names from the provider, documentation from the bundle.
   * Any other root type gets null.
   */
  @Override
  public OrderRootTypePresentation getRootTypePresentation(@NotNull final OrderRootType type) {
    if (type == OrderRootType.CLASSES) {
      return new OrderRootTypePresentation(myProvider.getLibraryTypeName(OrderRootType.CLASSES), JSLibraryIcons.COMPACT_ICON);
    } else if (type == OrderRootType.SOURCES) {
      return new OrderRootTypePresentation(myProvider.getLibraryTypeName(OrderRootType.SOURCES), JSLibraryIcons.SOURCE_ICON);
    } else if (type == OrderRootType.DOCUMENTATION) {
      return new OrderRootTypePresentation(JSBundle.message("js.library.documentation"), JSLibraryIcons.DOC_ICON);
    }
    return null;
  }

  @Override
  public @NotNull FileChooserDescriptor createAttachFilesChooserDescriptor() {
    // Multi-selection is allowed here, unlike the single-file chooser the attach buttons build.
    return new LibFileChooserDescriptor(true);
  }

  @Override
  public @NotNull List<? extends RootDetector> getRootDetectors() {
    // Both detectors walk the same candidate tree. The CLASSES one keeps compact files and the
    // SOURCES one keeps non-compact files, so an accepted file lands in exactly one of them.
    return Arrays.asList(new JSLibraryRootsDetector(OrderRootType.CLASSES, true),
        new JSLibraryRootsDetector(OrderRootType.SOURCES, false));
  }

  @Override
  public @NotNull List<? extends AttachRootButtonDescriptor> createAttachButtons() {
    final List<AttachRootButtonDescriptor> myButtonDescriptors = new ArrayList<>();
    // Built in this order: debug files as SOURCES, release files as CLASSES, then the
    // documentation URL and download buttons.
    myButtonDescriptors.add(new AttachFromButtonDescriptor(OrderRootType.SOURCES, JSBundle.message("js.library.attach.debug")));
    myButtonDescriptors.add(new AttachFromButtonDescriptor(OrderRootType.CLASSES, JSBundle.message("js.library.attach.release")));
    myButtonDescriptors.add(new JSLibraryRootsComponentDescriptor.AttachUrlDocDescriptor());
    myButtonDescriptors.add(new JSLibraryRootsComponentDescriptor.DownloadDocDescriptor());
    return myButtonDescriptors;
  }

  private class JSLibraryRootsDetector extends RootDetector {
    private final boolean myCompact;

    private JSLibraryRootsDetector(final OrderRootType rootType, final boolean compact) {
      super(rootType, false, myProvider.getLibraryTypeName(rootType));
      myCompact = compact;
    }

    @Override
    public @NotNull Collection<VirtualFile> detectRoots(@NotNull VirtualFile rootCandidate, @NotNull ProgressIndicator progressIndicator) {
      final List<VirtualFile> result = new ArrayList<>();
      collectRecursively(rootCandidate, result, progressIndicator);
      return result;
    }

    private void collectRecursively(@NotNull VirtualFile file,
                                    @NotNull List<VirtualFile> result,
                                    @NotNull ProgressIndicator progressIndicator) {
      // Directories report their path and check for cancellation before descending, so a long walk
      // can be aborted between folders.
      if (file.isDirectory()) {
        progressIndicator.setText2(file.getPath());
        progressIndicator.checkCanceled();
        for (VirtualFile child : file.getChildren()) {
          collectRecursively(child, result, progressIndicator);
        }
      } else if (myProvider.acceptsExtension(file.getExtension()) && myCompact == myProvider.isCompact(file)) {
        result.add(file);
      }
    }
  }


  private class LibFileChooserDescriptor extends FileChooserDescriptor {
    public LibFileChooserDescriptor(boolean chooseMultiple) {
      // Files and folders can be chosen, and jars count as plain files rather than archives. Only
      // the last flag varies between callers.
      super(true, true, false, true, false, chooseMultiple);
    }

    @Override
    public boolean isFileSelectable(VirtualFile file) {
      // Directories bypass the extension test so the user can still navigate into them. Files need
      // an accepted extension before the base rules apply.
      if (!file.isDirectory() && !myProvider.acceptsExtension(file.getExtension())) {
        return false;
      }
      return super.isFileSelectable(file);
    }

    @Override
    public boolean isFileVisible(final VirtualFile file, final boolean showHiddenFiles) {
      // Applies the same filter to visibility, so files with other extensions are hidden rather
      // than merely unselectable.
      if (!file.isDirectory() && !myProvider.acceptsExtension(file.getExtension())) {
        return false;
      }
      return super.isFileVisible(file, showHiddenFiles);
    }
  }

  private class AttachFromButtonDescriptor extends AttachRootButtonDescriptor {
    protected AttachFromButtonDescriptor(@NotNull final OrderRootType orderRootType, @NotNull final String buttonText) {
      super(orderRootType, buttonText);
    }

    @Override
    public VirtualFile[] selectFiles(@NotNull final JComponent parent, @Nullable final VirtualFile initialSelection,
                                     @Nullable final Module contextModule, @Nullable final LibraryEditor libraryEditor) {
      List<VirtualFile> collectedFiles = new ArrayList<>();

      // Single selection: one file or one folder per click.
      FileChooserDescriptor chooserDescriptor = new LibFileChooserDescriptor(false);
      String message = getRootType() == OrderRootType.SOURCES ? "js.library.select.debug" : "js.library.select.release";
      chooserDescriptor.setTitle(JSBundle.message(message));
      final VirtualFile chosenFile = FileChooser.chooseFile(parent, chooserDescriptor, null);
      // A cancelled dialog (null) or an invalid file leaves the list empty, and the method returns
      // an empty array.
      if (chosenFile != null && chosenFile.isValid()) {
        // A folder is expanded to the accepted files that match this button's root type. A single
        // chosen file is taken as is, without the compactness check.
        if (chosenFile.isDirectory()) {
          collectFilesRecursively(collectedFiles, chosenFile, getRootType());
        } else {
          collectedFiles.add(chosenFile);
        }
      }

      // The first file that yields a URL sets the field. If no file does, the field ends up null.
      // With an empty list the loop never runs, so the previous value is kept.
      for (VirtualFile file : collectedFiles) {
        myDefaultDocUrl = myProvider.getDefaultDocUrl(file);
        if (myDefaultDocUrl != null) break;
      }

      return VfsUtil.toVirtualFileArray(collectedFiles);
    }
  }

  /**
   * Recurses through valid entries only. Each accepted file is mapped to CLASSES if compact,
   * otherwise SOURCES, and is kept only when that equals rootType. For example, a non-compact
   * script found while attaching release files is skipped.
   */
  private void collectFilesRecursively(List<VirtualFile> collectedFiles, VirtualFile dir, final OrderRootType rootType) {
    for (VirtualFile file : dir.getChildren()) {
      if (file.isValid()) {
        if (file.isDirectory()) {
          collectFilesRecursively(collectedFiles, file, rootType);
        } else if (myProvider.acceptsExtension(file.getExtension())) {
          final OrderRootType fileRootType = myProvider.isCompact(file) ? OrderRootType.CLASSES : OrderRootType.SOURCES;
          if (fileRootType == rootType) {
            collectedFiles.add(file);
          }
        }
      }
    }
  }


  private class AttachUrlDocDescriptor extends AttachRootButtonDescriptor {
    private AttachUrlDocDescriptor() {
      super(OrderRootType.DOCUMENTATION, ProjectBundle.message("module.libraries.javadoc.url.button"));
    }

    @Override
    public VirtualFile[] selectFiles(final @NotNull JComponent parent,
                                     final @Nullable VirtualFile initialSelection,
                                     final @Nullable Module contextModule,
                                     final @Nullable LibraryEditor libraryEditor) {
      // The dialog is pre-filled with the cached or scanned documentation URL. A cancelled dialog
      // yields an empty array.
      final VirtualFile vFile = Util.showSpecifyJavadocUrlDialog(parent, getDefaultDocUrl(libraryEditor));
      if (vFile != null) {
        return new VirtualFile[]{vFile};
      }
      return VirtualFile.EMPTY_ARRAY;
    }
  }

  private class DownloadDocDescriptor extends AttachRootButtonDescriptor {
    private DownloadDocDescriptor() {
      super(OrderRootType.DOCUMENTATION, "Download Documentation...");
    }

    @Override
    public VirtualFile[] selectFiles(final @NotNull JComponent parent,
                                     final @Nullable VirtualFile initialSelection,
                                     final @Nullable Module contextModule,
                                     final @NotNull LibraryEditor libraryEditor) {
      // Any step that produces null (no base URL, no offline URL, or a failed download) falls
      // through to an empty array.
      String baseUrl = getDefaultDocUrl(libraryEditor);
      if (baseUrl != null) {
        baseUrl = myProvider.getOfflineDocUrl(baseUrl);
        if (baseUrl != null) {
          // The download runs against the application's default project, not the project of
          // contextModule.
          Project project = ProjectManager.getInstance().getDefaultProject();
          final VirtualFile targetFile = myProvider.downloadOfflineDoc(project, baseUrl, parent);
          if (targetFile != null) {
            return new VirtualFile[]{targetFile};
          }
        }
      }
      return VirtualFile.EMPTY_ARRAY;
    }
  }

  @Override
  public OrderRootType[] getRootTypes() {
    List<OrderRootType> rootTypes = new ArrayList<>();
    rootTypes.addAll(Arrays.asList(super.getRootTypes()));
    // Appends the provider's library type's additional root types after the base ones.
    // getDefaultDocUrl scans in this order.
    rootTypes.addAll(Arrays.asList(myProvider.getLibraryType().getAdditionalRootTypes()));
    return rootTypes.toArray(new OrderRootType[rootTypes.size()]);
  }

  @Nullable
  private String getDefaultDocUrl(LibraryEditor libraryEditor) {
    // Scans each root type and each file in turn. The labelled break stops at the first URL found.
    // If none is found, the field stays null and the next call scans again.
    if (myDefaultDocUrl == null) {
      OUTER:
      for (OrderRootType rootType : getRootTypes()) {
        for (VirtualFile file : libraryEditor.getFiles(rootType)) {
          myDefaultDocUrl = myProvider.getDefaultDocUrl(file);
          if (myDefaultDocUrl != null) break OUTER;
        }
      }
    }
    return myDefaultDocUrl;
  }
}
