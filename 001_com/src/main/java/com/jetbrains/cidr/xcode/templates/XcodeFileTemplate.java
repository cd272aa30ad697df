/*
 * Base for file templates backed by a property list and the template file's location. Derives the
 * display name, description and fallback icons from these two, and gives subclasses a helper that
 * registers created files with an Xcode project. Options reach callers through OptionConsumer and
 * its own Type set.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XcodeFileTemplate extends XcodeTemplate<XcodeFileTemplate.OptionConsumer> {
  private Plist myPlist;
  private File myFile;

  public XcodeFileTemplate(Plist plist, final File file) {
    myPlist = plist;
    myFile = file;
  }

  @Override
  @NotNull
  public String getDisplayName() {
    // Uses the template's directory name without its extension, so .../Objective-C
    // class.xctemplate/TemplateInfo.plist gives Objective-C class.
    return FileUtil.getNameWithoutExtension(myFile.getParentFile());
  }

  @NotNull
  protected Plist getPlist() {
    return myPlist;
  }

  public File getFile() {
    return myFile;
  }

  @Override
  @NotNull
  protected Pair<Icon, Icon> getDefaultIcons() {
    Icon icon;
    String fileName = myPlist.getString("MainTemplateFile");
    // Uses the system icon of the main template file next to the plist. It falls back to the
    // plain-text icon when there is no main file or no system icon. The big icon is always null.
    if (fileName == null || (icon = getSystemIcon(new File(myFile.getParentFile(), fileName))) == null) {
      icon = FileTypes.PLAIN_TEXT.getIcon();
    }

    return Pair.create(icon, null);
  }

  @Override
  @NotNull
  public String getDescription() {
    return getPlist().getString("Description", "");
  }

  public abstract boolean checkCreateFiles(Map<String, Object> vars, @Nullable Project project);

  /**
   * vars must hold ___GROUP___ as a PBXGroup and ___TARGETS___ as a list of PBXTarget. Each file
   * goes into that group's project file, in the group, for every listed target.
   */
  protected static void appendFilesToXcodeProject(List<File> newFiles, Map<String, Object> vars) {
    PBXGroup group = (PBXGroup)vars.get("___GROUP___");
    PBXProjectFile project = group.getFile();
    PBXProjectFileManipulator manipulator = project.getManipulator();
    List<PBXTarget> targets = (List<PBXTarget>)vars.get("___TARGETS___");

    for (File newFile : newFiles) {
      manipulator.addFile(newFile.getPath(), targets.toArray(new PBXTarget[targets.size()]), group);
    }
  }

  public abstract static class OptionConsumer {
    public enum Type {
      COMBO, POPUP, CHECKBOX, TEXT, CLASS, BUILDSETTING, STATIC;

      /**
       * Matching ignores case through toUpperCase, so popup gives POPUP. A null input gives null,
       * and an unknown name is logged as an error and also gives null.
       */
      @Nullable
      public static Type findValue(@Nullable String value) {
        if (value == null) return null;
        try {
          return valueOf(value.toUpperCase());
        } catch (IllegalArgumentException e) {
          OCLog.LOG.error(e);
          return null;
        }
      }
    }

    public abstract void consume(Type type, String identifier, String name, String description, Object value, Object defaultValue, boolean required);
  }

  @Override
  public abstract void iterateOptions(@NotNull OptionConsumer consumer);
}
