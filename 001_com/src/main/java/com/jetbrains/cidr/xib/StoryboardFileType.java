/*
 * Declares the "storyboard" file type, parsed with the same XibLanguage as XIB files so
 * storyboards get the XML-based PSI. Opening it in the associated application goes to Xcode with
 * the project opened, and the native icon is used.
 */
package com.jetbrains.cidr.xib;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.objc.XcodeFileType;

import org.jetbrains.annotations.NotNull;

public class StoryboardFileType extends XcodeFileType implements INativeFileType {

  public static final FileType INSTANCE = new StoryboardFileType();

  /**
   * Registers with XibLanguage, so storyboard files are built into XibFile PSI just like .xib
   * files.
   */
  protected StoryboardFileType() {
    super(XibLanguage.INSTANCE, "Storyboard", "Storyboard files", "storyboard");
  }

  @Override
  public boolean openFileInAssociatedApplication(final Project project, @NotNull final VirtualFile file) {
    // Unlike XIB files, which go through IBUtils, storyboards are opened by Xcode with the project
    // loaded.
    return Xcode.openFileInXcodeWithProjectOpened(project, file);
  }

  public boolean useNativeIcon() {
    return true;
  }
}
