/*
 * Declares XIB files as an Xcode file type with XibLanguage and DOM support. Opening goes to
 * Interface Builder through IBUtils when the file resolves to a XibFile; otherwise it falls back
 * to the system's associated application.
 */
package com.jetbrains.cidr.xib;

import com.intellij.ide.highlighter.DomSupportEnabled;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.fileTypes.NativeFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.cidr.interfaceBuilder.IBUtils;
import com.jetbrains.objc.XcodeFileType;

import java.util.Collections;

public class XibFileType extends XcodeFileType implements INativeFileType, DomSupportEnabled {
  public static final FileType INSTANCE = new XibFileType();

  protected XibFileType() {
    super(XibLanguage.INSTANCE,
          "XIB",
          "XIB files",
          "xib",
          Collections.<String>emptyList());
  }


  @Override
  public boolean openFileInAssociatedApplication(final Project project, final VirtualFile file) {
    // If findFile returns null or a different PSI type, the instanceof check fails, so both cases
    // fall through to the native open.
    PsiFile xibFile = PsiManager.getInstance(project).findFile(file);
    if (xibFile instanceof XibFile) {
      // When this branch runs, the result of IBUtils is returned as-is, and the native opener is
      // not tried even if IBUtils returns false.
      return IBUtils.openFileInIB((XibFile)xibFile);
    }
    return NativeFileType.openAssociatedApplication(file);
  }

  @Override
  public boolean useNativeIcon() {
    // Asks for the operating system's icon, because no icon paths were given to the superclass.
    return true;
  }
}
