/*
 * Lists and resolves files by plain file name for a go-to-file popup, using the project files and,
 * when asked, the library files from the Xcode metadata. getNames collects the distinct names.
 * getItemsByName then scans the same lists again and returns the PSI files whose name exactly
 * equals the chosen one. As a DumbAware contributor it stays available while indexing runs.
 */
package com.jetbrains.objc.psi.index;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import gnu.trove.THashSet;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCGotoFileContributor implements ChooseByNameContributor, DumbAware {
  @NotNull
  public String[] getNames(Project project, boolean includeNonProjectItems) {
    // A set, so two files named main.m in different folders give one name.
    final Set<String> names = new THashSet<String>();
    final XcodeMetaData meta = XcodeMetaData.getInstance(project);
    for (VirtualFile file : meta.getProjectFiles()) {
      names.add(file.getName());
    }
    // Library files count only when non-project items are requested, matching the rule in
    // getItemsByName.
    if (includeNonProjectItems) {
      for (VirtualFile file : meta.getLibraryFiles()) {
        names.add(file.getName());
      }
    }
    final String[] result = names.toArray(new String[names.size()]);
    return result;
  }

  @NotNull
  public NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
    final Set<PsiFile> files = new THashSet<PsiFile>();
    final XcodeMetaData meta = XcodeMetaData.getInstance(project);
    final PsiManager psi = PsiManager.getInstance(project);
    for (VirtualFile file : meta.getProjectFiles()) {
      // The match is exact and case-sensitive. The pattern argument is not used.
      if (name.equals(file.getName())) {
        final PsiFile psiFile = psi.findFile(file);
        // Files that have no PSI are skipped.
        if (psiFile != null) {
          files.add(psiFile);
        }
      }
    }
    if (includeNonProjectItems) {
      for (VirtualFile file : meta.getLibraryFiles()) {
        if (name.equals(file.getName())) {
          final PsiFile psiFile = psi.findFile(file);
          if (psiFile != null) {
            files.add(psiFile);
          }
        }
      }
    }
    final NavigationItem[] result = files.toArray(new NavigationItem[files.size()]);
    return result;
  }
}
