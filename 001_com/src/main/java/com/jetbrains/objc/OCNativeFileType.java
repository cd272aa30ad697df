/*
 * A file type the IDE does not open in an editor, described by the name, description and default
 * extension given at construction; the Xcode project, workspace and data model types supply only
 * those three strings.
 */
package com.jetbrains.objc;

import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.fileTypes.NativeFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * A file type the IDE does not edit: opening such a file (or package folder) hands it to the
 * application the system associates with it.
 */
public class OCNativeFileType implements INativeFileType {
  private final String myName;
  private final String myDescription;
  private final String myDefaultExtension;

  public OCNativeFileType(@NotNull String name, @NotNull String description, @NotNull String defaultExtension) {
    myName = name;
    myDescription = description;
    myDefaultExtension = defaultExtension;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getDescription() {
    return myDescription;
  }

  @NotNull
  public String getDefaultExtension() {
    return myDefaultExtension;
  }

  /**
   * Every instance shows the same bundled icon.
   */
  public Icon getIcon() {
    return IconLoader.getIcon("/fileTypes/native.png");
  }

  /**
   * Being binary, the type needs no text charset, so getCharset answers null for any content.
   */
  public boolean isBinary() {
    return true;
  }

  public boolean isReadOnly() {
    return false;
  }

  public String getCharset(@NotNull VirtualFile file, byte[] content) {
    return null;
  }

  /**
   * Returns whether the platform managed to hand the file to the system's associated application.
   */
  public boolean openFileInAssociatedApplication(Project project, @NotNull VirtualFile file) {
    return NativeFileType.openAssociatedApplication(file);
  }

  public boolean useNativeIcon() {
    return true;
  }
}
