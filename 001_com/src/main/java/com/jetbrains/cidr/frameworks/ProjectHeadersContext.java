/*
 * Presents every file of the Xcode project as one synthetic, parentless directory-like item named
 * "project headers", anchored on the project or workspace file. Child enumeration asks
 * XcodeMetaData for the files, narrowing the lookup to one name when the processor seeks a
 * specific name. It then hands each non-directory file's PSI to the processor until the processor
 * asks to stop.
 */
package com.jetbrains.cidr.frameworks;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.search.PsiFileSystemItemProcessor;
import com.intellij.psi.search.SpecificNameItemProcessor;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import org.jetbrains.annotations.NotNull;

public class ProjectHeadersContext extends SyntheticFileSystemItem {

  public ProjectHeadersContext(Project project) {
    super(project);
  }

  public PsiFileSystemItem getParent() {
    return null;
  }

  public VirtualFile getVirtualFile() {
    return XcodeMetaData.getInstance(myProject).getProjectOrWorkspaceFile();
  }

  @NotNull
  public String getName() {
    return "project headers";
  }

  public boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
    // A name-specific processor receives only the files that match its name in the metadata,
    // instead of a walk over every project file.
    if (processor instanceof SpecificNameItemProcessor) {
      String name = ((SpecificNameItemProcessor)processor).getName();
      return iterateFiles(processor, XcodeMetaData.getInstance(getProject()).getProjectFilesNyName(name));
    } else {
      return iterateFiles(processor, XcodeMetaData.getInstance(getProject()).getProjectFiles());
    }
  }

  private boolean iterateFiles(PsiElementProcessor<PsiFileSystemItem> processor, Iterable<VirtualFile> files) {
    for (final VirtualFile vFile : files) {
      if (!vFile.isDirectory()) {
        if (processor instanceof PsiFileSystemItemProcessor) {
          // A rejected name is skipped rather than treated as a stop, so iteration continues with
          // the next file.
          if (!((PsiFileSystemItemProcessor)processor).acceptItem(vFile.getName(), false)) {
            continue;
          }
        }
        // Invalid files and files without PSI are skipped silently; only a false from execute ends
        // the walk, and that false is passed back.
        final PsiFile psiFile = vFile.isValid() ? PsiManager.getInstance(myProject).findFile(vFile) : null;
        if (psiFile != null && !processor.execute(psiFile)) {
          return false;
        }
      }
    }
    return true;
  }
}
