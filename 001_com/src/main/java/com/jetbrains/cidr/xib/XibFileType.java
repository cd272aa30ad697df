/*
 * Declares the "xib" file type on XibLanguage, with DOM support enabled for its XML content.
 * Opening it in its associated application is delegated to IBUtils, which opens Interface Builder,
 * and the native icon is used.
 */
package com.jetbrains.cidr.xib;

import com.intellij.ide.highlighter.DomSupportEnabled;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.interfaceBuilder.IBUtils;
import com.jetbrains.objc.XcodeFileType;

import org.jetbrains.annotations.NotNull;

public class XibFileType extends XcodeFileType implements INativeFileType, DomSupportEnabled {

  public static final FileType INSTANCE = new XibFileType();

  /**
   * Protected so code outside the package goes through the shared INSTANCE.
   */
  protected XibFileType() {
    super(XibLanguage.INSTANCE, "XIB", "XIB files", "xib");
  }

  /**
   * The boolean result is passed straight back so the caller knows whether the external open
   * succeeded.
   */
  public boolean openFileInAssociatedApplication(final Project project, @NotNull final VirtualFile file) {
    return IBUtils.openFileInIB(project, file);
  }

  public boolean useNativeIcon() {
    return true;
  }
}
