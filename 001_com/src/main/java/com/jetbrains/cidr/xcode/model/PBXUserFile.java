/*
 * Loads the per-user companion file of a project and looks up its objects by the ids of project
 * objects. load reads the file from the directory holding the project file into an id-keyed map
 * that uses the project file's RWA checker. Until load has run, and whenever the file is missing,
 * empty or invalid, lookups return null. findExtensionFor reaches the user-file object that shares
 * a project object's id.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.RWAMap;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.cidr.xcode.pbxproj.PbxReader;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXUserFile {
  @NotNull
  private final PBXProjectFile myProjectFile;
  @NotNull
  private final RWAMap<PbxId, PBXObject> myObjects;


  public PBXUserFile(@NotNull PBXProjectFile projectFile) {
    myProjectFile = projectFile;
    myObjects = new RWAMap<>(myProjectFile.getRWAChecker());
  }

  public void load() throws IOException {
    VirtualFile parentDir = myProjectFile.getPBXProjFile().getParent();
    if (parentDir == null) return;

    // The file name is the current OS user name plus ".pbxuser", so each user reads only their own
    // file.
    VirtualFile pbxuser = parentDir.findChild(SystemProperties.getUserName() + ".pbxuser");
    if (pbxuser == null) return;

    // An IOException from reading the text propagates to the caller. An empty text is only logged.
    CharSequence text = LoadTextUtil.loadText(pbxuser);
    if (text.length() == 0) {
      OCLog.LOG.warn("PbxUser file is empty: " + pbxuser);
      return;
    }
    // A parse error is logged and swallowed, so load still returns normally.
    try {
      PbxReader.readFile(true, text, myProjectFile, myObjects);
    }
    catch (InvalidSpecException e) {
      OCLog.LOG.warn("PbxUser file is invalid: " + pbxuser, e);
    }
  }

  @NotNull
  public PBXProjectFile getProjectFile() {
    return myProjectFile;
  }

  @Nullable
  public PBXObject findById(@Nullable PbxId id) {
    return id == null ? null : myObjects.get(id);
  }

  @Nullable
  public PBXObject findExtensionFor(@Nullable PBXObject object) {
    return object == null ? null : findById(object.getId());
  }
}
