/*
 * PSI file for a strings file: it exposes its key/value pair children, finds one by key, and
 * builds a display name from the Xcode project's reference to the file.
 */
package com.jetbrains.objc.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.jetbrains.cidr.xcode.OCStringsFileType;
import com.jetbrains.cidr.xcode.OCStringsLanguage;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.psi.OCLocalizedString;
import com.jetbrains.objc.psi.OCStringsFile;

import org.jetbrains.annotations.NotNull;

public class OCStringsFileImpl extends PsiFileBase implements OCStringsFile {
  /**
   * Longest path tail getLocalizationName keeps; longer paths become "..." plus their last 40
   * characters.
   */
  private static final int MAX_NAME_LENGTH = 40;

  public OCStringsFileImpl(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, OCStringsLanguage.getInstance());
  }

  @Override
  @NotNull
  public FileType getFileType() {
    return OCStringsFileType.INSTANCE;
  }

  @Override
  @NotNull
  public OCLocalizedString[] getStringPairs() {
    return findChildrenByClass(OCLocalizedString.class);
  }

  @Override
  public OCLocalizedString findStringPair(String key) {
    // Linear scan over the direct children on each call; the first pair whose key matches wins, so
    // with duplicate keys the earliest one is returned. A null key throws NullPointerException.
    OCLocalizedString[] pairs = findChildrenByClass(OCLocalizedString.class);
    for (OCLocalizedString pair : pairs) {
      if (key.equals(pair.getKey())) return pair;
    }
    return null;
  }

  @Override
  public String getLocalizationName() {
    final VirtualFile virtualFile = getVirtualFile();
    // The result is "unknown" when no containing project is found, or when neither a name nor a
    // path can be resolved.
    PBXProjectFile projectFile = XcodeMetaData.getInstance(getProject()).findContainingProject(virtualFile);

    if (projectFile == null) {
      return "unknown";
    }

    final PBXReference ref = projectFile.findReference(virtualFile);
    String result = ref != null ? ref.getName() : null;
    if (result == null && ref != null) {
      // No explicit name: use the resolved path, relative to the project base and shortened
      result = ref.resolvePath();
      final String basePath = getProject().getBasePath();
      if (basePath != null && result != null && result.startsWith(basePath)) {
        // With base /p and path /p/en.lproj/Localizable.strings this leaves
        // /en.lproj/Localizable.strings, and the next step drops the leading slash.
        result = result.substring(basePath.length());
      }
      if (result != null && result.startsWith("/")) {
        result = result.substring(1);
      }
      if (result != null && result.length() > MAX_NAME_LENGTH) {
        // A 50-character path keeps its last 40 characters, giving a 43-character result.
        result = "..." + result.substring(result.length() - MAX_NAME_LENGTH);
      }
    }
    return result != null ? result : "unknown";
  }
}
