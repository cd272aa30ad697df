/*
 * Registers the "nib" extension as a native file type whose files are handed to Interface Builder
 * through IBUtils rather than opened as text.
 */
package com.jetbrains.cidr.xib;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.interfaceBuilder.IBUtils;
import com.jetbrains.objc.OCNativeFileType;

import org.jetbrains.annotations.NotNull;

public class NibFileType extends OCNativeFileType {

  public static final FileType INSTANCE = new NibFileType();

  public NibFileType() {
    super("NIB", "NIB Files", "nib");
  }

  /**
   * Returns whatever IBUtils reports, so the platform can fall back when Interface Builder could
   * not open the file.
   */
  public boolean openFileInAssociatedApplication(final Project project, @NotNull final VirtualFile file) {
    return IBUtils.openFileInIB(project, file);
  }
}
