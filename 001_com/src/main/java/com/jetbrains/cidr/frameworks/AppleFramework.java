/*
 * Presents a framework bundle folder as a synthetic file-system item whose children are the header
 * files in its Headers subfolder, with the owning SDK as parent. The public constructor takes the
 * bundle folder and derives the name from it. The protected one builds an item known only by name,
 * which has no main file, children or folder. Identity follows the folder when there is one,
 * otherwise the name.
 */
package com.jetbrains.cidr.frameworks;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.search.PsiFileSystemItemProcessor;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import com.intellij.util.IconUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A framework folder (NAME.framework) seen as the headers it offers: the files of its Headers
 * folder. The parent is the SDK it belongs to, if any.
 */
public class AppleFramework extends SyntheticFileSystemItem {
  public static final String[] DEFAULT_FRAMEWORK_PATHS = {"System/Library/Frameworks", "Library/Frameworks"};
  public static final String[] DEFAULT_LIBRARIES_PATHS = {"usr/lib"};
  public static final String[] DEVELOPER_FRAMEWORK_PATHS = {"Library/Frameworks"};

  @Nullable private final SdkFileSystemItem mySdk;
  @Nullable private final VirtualFile myHome;
  @NotNull private final String myName;

  public AppleFramework(@NotNull Project project, @Nullable SdkFileSystemItem sdk, @NotNull VirtualFile home) {
    super(project);
    mySdk = sdk;
    myHome = home;
    // For a home "UIKit.framework" the name is "UIKit", which getMainFile uses to find
    // Headers/UIKit.h.
    myName = home.getNameWithoutExtension();
  }

  protected AppleFramework(@NotNull Project project, @NotNull String name) {
    super(project);
    mySdk = null;
    myHome = null;
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public VirtualFile getVirtualFile() {
    return myHome;
  }

  public PsiFileSystemItem getParent() {
    return mySdk;
  }

  /**
   * The umbrella header, Headers/NAME.h.
   */
  @Nullable
  public VirtualFile getMainFile() {
    final VirtualFile headers = myHome == null ? null : myHome.findChild("Headers");
    return headers == null ? null : headers.findChild(myName + ".h");
  }

  public boolean isLibrary() {
    return false;
  }

  public boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
    final VirtualFile headers = myHome == null ? null : myHome.findChild("Headers");
    // With no home or no Headers folder there is nothing to visit, and true is returned so the
    // caller's processing carries on.
    return headers == null || processFiles(Arrays.asList(headers.getChildren()), processor);
  }

  /**
   * Hands the PSI files of the given files to the processor; a name filter is asked first.
   */
  protected boolean processFiles(@NotNull List<VirtualFile> files, @NotNull PsiElementProcessor<PsiFileSystemItem> processor) {
    for (VirtualFile each : files) {
      // Subfolders of Headers are skipped, so only headers directly inside it are offered.
      if (each.isDirectory()) continue;
      // A processor that filters by name can reject a file before its PSI is looked up.
      if (processor instanceof PsiFileSystemItemProcessor && !((PsiFileSystemItemProcessor)processor).acceptItem(each.getName(), false)) {
        continue;
      }
      // Invalid files and files with no PSI are skipped; a false from the processor stops the walk
      // and is passed back.
      final PsiFile file = each.isValid() ? myManager.findFile(each) : null;
      if (file != null && !processor.execute(file)) return false;
    }
    return true;
  }

  public Icon getIcon(int flags) {
    return IconUtil.getIcon(myHome, flags, myProject);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final AppleFramework that = (AppleFramework)o;
    // Two name-only frameworks are equal when their names match; one with a home equals only one
    // with the same home, so a name-only item never equals a framework that has a folder.
    return myHome == null ? that.myHome == null && myName.equals(that.myName) : myHome.equals(that.myHome);
  }

  @Override
  public int hashCode() {
    // Hashes the same field that equals compares, keeping the two consistent.
    return myHome == null ? myName.hashCode() : myHome.hashCode();
  }

  @Override
  public String toString() {
    return myName;
  }
}
