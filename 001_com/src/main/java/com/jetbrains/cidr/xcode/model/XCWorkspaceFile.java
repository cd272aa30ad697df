/*
 * Models an Xcode workspace directory. It reads the files the workspace references from the XML in
 * contents.xcworkspacedata and reads per-user settings from a plist under xcuserdata. Both results
 * are computed on first use and cached in volatile fields. The build location type is derived from
 * those settings by trying two keys in order.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;
import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCWorkspaceFile implements XCContainer {
  @NotNull private final VirtualFile myRootFile;
  @Nullable private final VirtualFile myDataFile;
  
  private final boolean myProjectRoot;
  
  /**
   * Filled lazily; if threads race, each may compute a value and the last write wins. An empty
   * result is cached too, so the files are not re-read later.
   */
  private volatile Plist mySettingsCache;
  private volatile Collection<VirtualFile> myFilesCache;

  public enum BuildLocationType {
    USE_XCODE_SETTING,
    USE_DERIVED_LOCATION,
    USE_TARGET_LOCATION,
  }

  public XCWorkspaceFile(@NotNull VirtualFile rootFile, boolean projectRoot) {
    myRootFile = rootFile;
    // Resolved once at construction; if the data file appears later, it is not seen.
    myDataFile = rootFile.findFileByRelativePath("contents.xcworkspacedata");
    myProjectRoot = projectRoot;
  }

  public boolean isProjectRoot() {
    return myProjectRoot;
  }

  @NotNull
  public VirtualFile getXCWorkspaceFile() {
    final VirtualFile rootFile = myRootFile;
    if (rootFile != null) {
      return rootFile;
    } else {
      throw new IllegalStateException();
    }
  }

  @Override
  @NotNull
  public File getContainerBaseDir() {
    File file = new File(getXCWorkspaceFile().getPath()).getParentFile();
    if (file != null) {
      return file;
    } else {
      throw new IllegalStateException();
    }
  }

  @Override
  @NotNull
  public File getUserDataDir() {
    File file = Helper.getUserDataDir(myRootFile);
    if (file != null) {
      return file;
    } else {
      throw new IllegalStateException();
    }
  }

  @Override
  @NotNull
  public File getSharedDataDir() {
    File file = Helper.getSharedDataDir(myRootFile);
    if (file != null) {
      return file;
    } else {
      throw new IllegalStateException();
    }
  }

  @Nullable
  public VirtualFile getWorkspaceDataFile() {
    return myDataFile;
  }


  @NotNull
  public Collection<VirtualFile> getFiles() {
    if (myFilesCache == null) {
      // Reading runs inside a ReadAction because it loads text through the virtual file system.
      new ReadAction() {
        @Override
        protected void run(final Result result) throws Throwable {
          myFilesCache = readFiles();
        }
      }.execute();
    }
    final Collection<VirtualFile> cache = myFilesCache;
    if (cache != null) {
      return cache;
    } else {
      throw new IllegalStateException();
    }
  }

  private Collection<VirtualFile> readFiles() {
    // A missing, invalid or directory data file yields an empty list instead of an error.
    if (myDataFile == null || !myDataFile.isValid() || myDataFile.isDirectory()) {
      return Collections.emptyList();
    }

    try {
      Collection<VirtualFile> result = new SmartList<VirtualFile>();
      Document document = JDOMUtil.loadDocument(LoadTextUtil.loadText(myDataFile));
      Element root = document.getRootElement();
      for (Element ref : (List<Element>)root.getChildren("FileRef")) {
        String location = ref.getAttributeValue("location");
        if (location == null) {
          continue;
        }
        // location has the form "type:path"; the type prefix is optional
        String type = null;
        String path;
        // Splits at the first colon, so "group:App/App.xcodeproj" gives type "group" and path
        // "App/App.xcodeproj", while "a:b:c" gives type "a" and path "b:c".
        int colon = location.indexOf(":");
        if (colon == -1) {
          path = location;
        } else {
          type = location.substring(0, colon);
          path = location.substring(colon + 1);
        }
        VirtualFile file = null;
        // "self" points at the workspace's parent directory. Every other type, or no type,
        // resolves the path relative to that same parent, and unresolved paths are dropped
        // silently.
        if ("self".equals(type)) {
          file = myRootFile.getParent();
        } else {
          file = myRootFile.getParent().findFileByRelativePath(path);
        }
        if (file != null) {
          result.add(file);
        }
      }
      return result;
    }
    catch (JDOMException e) {
      OCLog.LOG.info("Cannot read workspace file: " + myDataFile);
      return Collections.emptyList();
    }
    catch (IOException e) {
      OCLog.LOG.info("Cannot read workspace file: " + myDataFile);
      return Collections.emptyList();
    }
  }

  @NotNull
  public Plist getSettings() {
    // Unlike getFiles, this reads through java.io.File without a ReadAction.
    if (mySettingsCache == null) {
      mySettingsCache = readSettings();
    }
    final Plist cache = mySettingsCache;
    if (cache != null) {
      return cache;
    }

    throw new IllegalStateException();
  }

  @NotNull
  public BuildLocationType getBuildLocationType() {
    // The string key BuildLocationStyle is checked first, then the integer key, and with neither
    // usable the result is USE_XCODE_SETTING.
    BuildLocationType type = getXcode43BuildLocationType();
    if (type != null) {
      return type;
    }

    type = getXcode40BuildLocationType();
    if (type != null) {
      return type;
    }
    
    return BuildLocationType.USE_XCODE_SETTING;
  }

  @Nullable
  private BuildLocationType getXcode43BuildLocationType() {
    Plist settings = getSettings();
    // A blank or absent value returns null so the caller tries the other key. An unknown string is
    // logged and also returns null, and this key never yields USE_DERIVED_LOCATION.
    String style = settings.getString("BuildLocationStyle", null);
    if (StringUtil.isEmptyOrSpaces(style)) {
      return null;
    }
    if ("UseAppPreferences".equals(style)) {
      return BuildLocationType.USE_XCODE_SETTING;
    }
    if ("UseTargetSettings".equals(style)) {
      return BuildLocationType.USE_TARGET_LOCATION;
    }
    OCLog.LOG.warn("Unsupported BuildLocationStyle value: " + style);
    return null;
  }

  @Nullable
  private BuildLocationType getXcode40BuildLocationType() {
    Plist settings = getSettings();
    // A value of -1 means absent, including an explicitly stored -1. For example, 1 maps to
    // USE_DERIVED_LOCATION, while 5 logs a warning and returns null.
    int styleValue = settings.getInteger("IDEWorkspaceUserSettings_BuildLocationStyle", -1);
    if (styleValue == -1) {
      return null;
    }
    switch (styleValue) {
      case 0: return BuildLocationType.USE_XCODE_SETTING;
      case 1: return BuildLocationType.USE_DERIVED_LOCATION;
      case 2: return BuildLocationType.USE_TARGET_LOCATION;
    }
    OCLog.LOG.warn("Unsupported IDEWorkspaceUserSettings_BuildLocationStyle value: " + styleValue);
    return null;
  }

  @NotNull
  private Plist readSettings() {
    // Reads <workspace>/xcuserdata/<user>.xcuserdatad/WorkspaceSettings.xcsettings. A missing file
    // or a null read result both become EMPTY_PLIST, so getSettings always has a plist.
    File file = getXCSettingsFile(new File(myRootFile.getPath()));
    if (!file.exists()) {
      final Plist list = Plist.EMPTY_PLIST;
      if (list != null) {
        return list;
      }
    } else {
      final Plist result = PlistDriver.readAnyFormatSafe(file);
      final Plist list = result == null ? Plist.EMPTY_PLIST : result;
      if (list != null) {
        return list;
      }
    }

    throw new IllegalStateException();
  }

  @NotNull
  private static File getXCSettingsFile(@NotNull File rootFile) {
    File file = new File(rootFile, "xcuserdata/" + SystemProperties.getUserName() + ".xcuserdatad/WorkspaceSettings.xcsettings");
    if (file != null) {
      return file;
    }

    throw new IllegalStateException();
  }

  @Override
  public String toString() {
    // Shows the workspace directory name, e.g. "App.xcworkspace".
    return myRootFile.getName();
  }
}
