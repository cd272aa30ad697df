/*
 * Marks the src attribute of a script tag when its URL points to a library but does not resolve to
 * one, and offers a fix that downloads it. The fix strips quotes from the attribute value and runs
 * the download synchronously under a cancellable progress dialog, with a retry dialog on error.
 * Then, on the event dispatch thread and inside a write action, it creates a global source library
 * and maps the referring file to it. A library already present under the same name is left as it
 * is and gets no mapping.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.ide.scriptingContext.ScriptingLibraryMappings;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.library.JSLibReferenceResolver;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.library.download.JSDownloadManager;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.roots.libraries.scripting.ScriptingLibraryManager;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.net.IOExceptionDialog;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSUnresolvedLibraryURLInspection extends JSInspection {

  @Override
  protected PsiElementVisitor createVisitor(final ProblemsHolder holder, LocalInspectionToolSession session) {
    return new XmlElementVisitor() {

      @Override
      public void visitXmlAttribute(final XmlAttribute attribute) {
        if (!"script".equals(attribute.getParent().getName())) return;
        if (!"src".equals(attribute.getName())) return;

        final XmlAttributeValue valueElement = attribute.getValueElement();
        if (valueElement != null && JSLibraryUtil.containsLibURL(valueElement.getValue())) {
          final PsiReference libRef = JSLibReferenceResolver.getLibReference(valueElement);
          // Reported both when no library reference is attached and when that reference resolves
          // to nothing.
          if ((libRef == null) || (libRef.resolve() == null)) {
            // The download fix is offered only in on-the-fly highlighting, not in batch runs.
            final LocalQuickFix[] fixes =
              holder.isOnTheFly() ? new LocalQuickFix[]{DOWNLOAD_LIB_FIX} : LocalQuickFix.EMPTY_ARRAY;
            holder.registerProblem(
              valueElement,
              JSUnresolvedLibraryURLInspection.this.getDisplayName(),
              ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
              attribute.getValueTextRange(),
              fixes
            );
          }
        }
      }
    };
  }

  @NotNull
  @Nls
  public String getDisplayName() {
    return JSBundle.message("js.library.unresolved.url.inspection.name");
  }

  /**
   * One shared instance; it must be declared before DOWNLOAD_LIB_FIX_NAME, whose static
   * initialiser calls its getName().
   */
  public final static DownloadLibraryQuickFix DOWNLOAD_LIB_FIX = new DownloadLibraryQuickFix();
  public final static String DOWNLOAD_LIB_FIX_NAME = DOWNLOAD_LIB_FIX.getName();

  public static class DownloadLibraryQuickFix implements LocalQuickFix {
    /**
     * Passed to every JSDownloadManager this fix creates; since the instance is shared, setting it
     * affects all later downloads.
     */
    private String myTestRoot;

    public void setTestRoot(String testRoot) {
      myTestRoot = testRoot;
    }

    @Override
    @NotNull
    public String getName() {
      return JSBundle.message("js.library.download.fix");
    }

    @NotNull
    public String getFamilyName() {
      return getName();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final PsiElement attrValue = descriptor.getPsiElement();
      // Both double and single quotes are removed, so the location is the bare URL even though the
      // value element's text includes its quotes.
      final String location = attrValue.getText().replace("\"", "").replace("'", "");

      // May be null when no text editor is selected; download then skips the status balloon.
      final Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
      download(descriptor.getPsiElement().getContainingFile().getVirtualFile(), editor, project, location);
    }

    /**
     * Returns true when the download manager reports no last error after the final attempt. The
     * same manager is reused across retries, so getLastError and getActualSource reflect the
     * latest run.
     */
    public boolean download(final VirtualFile refFile, final Editor editor, final  Project project, final String location) {
      final boolean isInTestMode = ApplicationManager.getApplication().isUnitTestMode();
      final JSDownloadManager downloadManager = new JSDownloadManager(myTestRoot);

      final Runnable runnable = new Runnable() {
        @Override
        public void run() {
          ProgressIndicator progress = ProgressManager.getInstance().getProgressIndicator();

          // In unit test mode the manager gets no progress indicator.
          if (!isInTestMode) downloadManager.setProgressIndicator(progress);

          final String targetPath = downloadManager.download(location);
          // The library is added only when a target path came back; addLibrary may defer that work
          // to the event dispatch thread.
          if (targetPath != null) addLibrary(refFile, project, targetPath, location);
        }
      };

      boolean tryAgain;
      do {
        tryAgain = false;
        // ok is false when the user cancels; the loop then ends without a retry, and the result
        // depends only on getLastError.
        final boolean ok = ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, "Downloading Library", true, project);

        if (ok) {
          if (downloadManager.getLastError() != null) {
            // The error dialog's answer decides whether to retry; in tests there is no dialog and
            // no retry.
            tryAgain = isInTestMode ? false :
                       IOExceptionDialog.showErrorDialog("Download Error", "Can not download from " + location + ". " + downloadManager.getLastError());
          }
        }
      } while (tryAgain);

      if (downloadManager.getLastError() == null) {

        if (!isInTestMode && editor != null) showDownloadedStatus(project, editor.getComponent(), downloadManager.getActualSource());
        return true;
      }
      return false;
    }

    private  static void showDownloadedStatus(final  Project project, final Component component, final String source) {
      final MessageType type = MessageType.INFO;
      final Balloon balloon = JBPopupFactory.getInstance()
        .createHtmlTextBalloonBuilder("Successfully downloaded " + source, type.getDefaultIcon(), type.getPopupBackground(), null)
        .createBalloon();

      final Rectangle rect = component.getBounds();
      // The anchor is 30 pixels in from the left and 30 up from the bottom of the component's
      // bounds.
      final Point p = new Point(rect.x + 30, rect.y + rect.height - 30);
      final RelativePoint point = new RelativePoint(component, p);
      balloon.show(point, Balloon.Position.below);

      // Tied to the project's lifetime, so the balloon is disposed along with the project.
      Disposer.register(project, balloon);
    }

    private static void addLibrary(final VirtualFile refFile, final Project project, final String libPath, final String location) {
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        doAddLibrary(refFile, project, libPath, location);
        return;
      }

      // Outside tests, the change is posted to the event dispatch thread, where doAddLibrary
      // modifies the library table inside a write action.
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        @Override
        public void run() {
          doAddLibrary(refFile, project, libPath, location);
        }
      });
    }

    private static void doAddLibrary(final VirtualFile refFile, final Project project, final String libPath, final String location) {
      // Write access is held for the whole update and released in finally, even when an assertion
      // or a call fails.
      final AccessToken accessToken = WriteAction.start();
      try {
        final String libName = JSLibraryUtil.getLibName(location);

        final ScriptingLibraryManager libraryManager =
                    (ScriptingLibraryManager)ServiceManager.getService(project, JSLibraryManager.class);

        final LibraryTable libTable = libraryManager.getLibraryTable();
        assert libTable != null;

        Library library = libTable.getLibraryByName(libName);

        // An existing library with this name is reused and no new mapping is added.
        if (library == null) {
          final String libUrl = JSLibraryUtil.getCanonicalUrl(libPath);
          assert libUrl != null;

          final String docUrl = JSDocumentationUtils.getLibDocBaseUrl(location);
          libraryManager.createSourceLibrary(libName, libUrl, docUrl, ScriptingLibraryManager.LibraryLevel.GLOBAL);
          // Changes are committed before the referring file is mapped to the new library name.
          libraryManager.commitChanges();

          addMapping(project, refFile, libName);
        }
      } finally {
        accessToken.finish();
      }
    }

    private static void addMapping(final Project project, VirtualFile file, final String libName) {
      final ScriptingLibraryMappings mappings =
                                (ScriptingLibraryMappings)ServiceManager.getService(project, JSLibraryMappings.class);

      // Skipped silently when the mappings service is absent.
      if (mappings != null) {
        mappings.associate(file, libName);
      }
    }
  }
}
