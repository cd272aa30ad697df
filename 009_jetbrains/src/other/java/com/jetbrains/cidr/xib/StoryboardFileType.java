/*
 * Declares storyboard files as an Xcode file type with XibLanguage and no icon paths. As a native
 * file type, it opens these files in the system's associated application and asks for the native
 * icon.
 */
package com.jetbrains.cidr.xib;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.fileTypes.NativeFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.objc.XcodeFileType;

import java.util.Collections;

public class StoryboardFileType extends XcodeFileType implements INativeFileType {
  public static final FileType INSTANCE = new StoryboardFileType();

  protected StoryboardFileType() {
    super(XibLanguage.INSTANCE,
          "Storyboard",
          "Storyboard files",
          "storyboard",
          Collections.<String>emptyList()
    );
  }


  /**
   * Hands the file straight to NativeFileType and returns its boolean result unchanged.
   */
  @Override
  public boolean openFileInAssociatedApplication(final Project project, final VirtualFile file) {
    return NativeFileType.openAssociatedApplication(file);
  }

  @Override
  public boolean useNativeIcon() {
    // Returning true asks the platform to show the operating system's icon for these files, since
    // no icon paths were supplied.
    return true;
  }
}
