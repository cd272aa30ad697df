/*
 * Describes an Xcode 3 file template read from a plist and generates its files. The template files
 * are either in the template's own directory or, for a chooser template, in a
 * "<name>.pbfiletemplate" sub-template picked through the TemplateSelection map. iterateOptions
 * declares the options whose values come back in props: the file name, the location, and in
 * chooser mode "PopupMenu" and the checkbox keys. runFiles reads those props to resolve the
 * template and builds a fresh macro map on each call. It then hands the map to populateFiles,
 * which copies the main, counterpart and implicit counterpart files. checkCreateFiles runs the
 * same path as a dry run that only checks whether the destinations already exist, and populate
 * then runs it for real.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Xcode3FileTemplate extends XcodeFileTemplate {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr.xcode.templates.Xcode3FileTemplate");

  /**
   * When true, the files come from a sub-template chosen by the user's options rather than from
   * this template's own directory.
   */
  private final boolean myChooser;
  /**
   * Passed to the inherited getSupportedPlatforms(ApplePlatform) to build the platform set; it may
   * be null.
   */
  @Nullable private final ApplePlatform mySupportedPlatform;

  public Xcode3FileTemplate(@Nullable final ApplePlatform supportedPlatform,
                            Plist plist,
                            File file,
                            boolean chooser) {
    super(plist, file);
    mySupportedPlatform = supportedPlatform;
    myChooser = chooser;
  }

  @Override
  @NotNull
  public Set<ApplePlatform> getSupportedPlatforms() {
    return getSupportedPlatforms(mySupportedPlatform);
  }

  @Override
  @NotNull
  protected Pair<Icon, Icon> getSmallAndBigIcons() {
    File iconsFile = new File(getFile().getParentFile(), "TemplateIcon.icns");
    // The fallback only applies to chooser templates that have no icon of their own; it takes the
    // icon of the sub-template listed under the empty key.
    if (!iconsFile.exists() && myChooser) {
      Map templateSelection = this.getPlist().getAttribute("TemplateSelection", Map.class);
      if (templateSelection != null) {
        // The empty key is also what runFiles looks up when no checkbox is checked, because the
        // concatenated key string is then empty.
        Object selectedName = templateSelection.get("");
        if (selectedName != null) {
          iconsFile = new File(getFile().getParentFile(),
                               String.format("%s.pbfiletemplate", selectedName.toString()) + "/TemplateIcon.icns");
        }
      }
    }

    final Pair<Icon, Icon> pair = readIconsFrom(iconsFile);
    return pair;
  }

  @Override
  public boolean checkCreateFiles(Map<String, Object> props, @Nullable final Project currentProject) {
    try {
      runFiles(currentProject, props, true);
      return true;
    }
    catch (FileAlreadyExistException e) {
      return false;
    }
  }

  @Nullable
  @Override
  public String populate(@NotNull Map<String, Object> props,
                         @Nullable final Project project,
                         @NotNull ApplePlatform platform) {
    try {
      return runFiles(project, props, false);
    }
    catch (FileAlreadyExistException e) {
      // FileAlreadyExistException is thrown only in check mode, so a real run is not expected to
      // reach this branch.
      LOG.error("Should not happen!");
      return null;
    }
  }

  /**
   * Resolves which template directory and plist to use, then delegates to populateFiles. It
   * returns the main file's path, or null if no sub-template matched, the sub-template directory
   * is missing, or its plist cannot be read.
   */
  private String runFiles(@Nullable Project project, Map<String, Object> props, boolean checkFileExists) throws FileAlreadyExistException {
    String fileToOpenInEditor;
    final Plist plist = getPlist();

    // A new map is built on each call, so populateFiles can add entries to it without leaking them
    // into later runs.
    Map<String, String> macros = XcodeTemplateUtil.fillCommonMacros("", "__MyCompanyName__");
    macros.put("«FILEBASENAME»", (String)props.get("___FILEBASENAME___"));
    macros.put("«FILEBASENAMEASIDENTIFIER»", XcodeTemplateUtil.escape((String)props.get("___FILEBASENAME___"), '_', true));
    macros.put("«PROJECTNAME»", (String)props.get("___PROJECTNAME___"));
    macros.put("«OPTIONALHEADERINCLUDELINE»", "");

    fileToOpenInEditor = null;
    if (myChooser) {
      String popupMenu = (String)props.get("PopupMenu");
      String subTemplateName = null;
      // The labelled break leaves the whole if block once the first item whose Title matches is
      // found. If no title matches, subTemplateName stays null and nothing is generated.
      SEARCH:
      if (popupMenu != null) {
        final List<Map<String, String>> popupMenuItems = plist.getAttribute("PopupMenu", List.class);
        for (Map<String, String> popupItem : popupMenuItems) {
          if (popupMenu.equals(popupItem.get("Title"))) {
            final String key = popupItem.get("Key");
            final Map<String, String> templateSelection = plist.getAttribute("TemplateSelection", Map.class);
            // The popup item's Key maps through TemplateSelection to the sub-template name, which
            // is the directory name without ".pbfiletemplate".
            subTemplateName = templateSelection.get(key);
            break SEARCH;
          }
        }
      }
      else {
        final Map<String, String> templateSelection = plist.getAttribute("TemplateSelection", Map.class);
        if (templateSelection != null) {
          // the sub-template is selected by the concatenated keys of all checked checkboxes
          StringBuilder sb = new StringBuilder();
          List<Map<String, String>> checkboxes = plist.getAttribute("Checkboxes", List.class);
          if (checkboxes != null) {
            for (Map<String, String> checkbox : checkboxes) {
              String key = checkbox.get("Key");
              Object value = props.get(key);
              if (Boolean.TRUE == value) sb.append(key);
            }
          }
          // Keys are appended in plist order. For example, with checkboxes "A" and "B" both
          // checked, the lookup key is "AB"; with only "B" checked, it is "B".
          subTemplateName = templateSelection.get(sb.toString());
        }
      }

      if (subTemplateName != null) {
        File subTemplateDir = new File(getFile().getParentFile(), String.format("%s.pbfiletemplate", subTemplateName));
        if (subTemplateDir.exists()) {
          final File subPlistFile = new File(subTemplateDir, "TemplateInfo.plist");
          try {
            final Plist subPlist = PlistDriver.readAnyFormat(subPlistFile);
            fileToOpenInEditor = populateFiles(project, props, macros, subTemplateDir, subPlist, checkFileExists);
          }
          catch (IOException e) {
            // A sub-template plist that cannot be read is logged, and the method returns null.
            LOG.error(e);
          }
        }
      }
    }
    else {
      // A non-chooser template generates its files directly from its own directory and plist.
      fileToOpenInEditor = populateFiles(project, props, macros, getFile().getParentFile(), getPlist(), checkFileExists);
    }
    return fileToOpenInEditor;
  }

  @Nullable
  private static String populateFiles(@Nullable final Project project,
                                      Map<String, Object> props,
                                      Map<String, String> macros,
                                      File subTemplateDir,
                                      Plist plist,
                                      boolean checkFileExists) throws FileAlreadyExistException {
    String location = (String)props.get("___LOCATION___");
    String fileName = (String)props.get("___FILEBASENAME___");
    List<File> files = new ArrayList<File>();
    // This macro is added per run because it depends on the file base name typed by the user.
    macros.put("«OPTIONALHEADERIMPORTLINE»", String.format("#import \"%s.h\";", fileName));
    // The main file's destination is named "<base name>.<extension of the template file>", and its
    // path is what the caller may open in the editor.
    final File main = copyFile(project, subTemplateDir, location, fileName, "MainTemplateFile", plist, macros, props, checkFileExists);
    if (main != null) {
      files.add(main);
    }
    {
      final File counterpart =
        copyFile(project, subTemplateDir, location, fileName, "CounterpartTemplateFile", plist, macros, props, checkFileExists);
      if (counterpart != null) {
        files.add(counterpart);
      }
    }
    {
      // Implicit counterparts are renamed through a plist map instead of taking the main file's
      // extension.
      files.addAll(copyFiles(project, subTemplateDir, location, fileName, "ImplicitCounterpartTemplateFiles", plist, macros, props,
                             checkFileExists));
    }
    // Files are registered in the Xcode project only on a real run, never during the existence
    // check.
    if (!checkFileExists) {
      appendFilesToXcodeProject(files, props);
    }
    return main == null ? null : main.getPath();
  }

  @Nullable
  private static List<File> copyFiles(@Nullable final Project currentProject,
                                      File fromDir,
                                      String destDir,
                                      String filename,
                                      String property, Plist plist, Map<String, String> macros, Map<String, Object> props,
                                      boolean checkFileExists) throws FileAlreadyExistException {
    // The plist entry maps each source file name in the template directory to a target name
    // pattern. A missing entry yields an empty list.
    Map<String, String> renames = (Map<String, String>)plist.get(property);
    if (renames == null) return Collections.emptyList();

    ArrayList<File> result = new ArrayList<File>();
    for (String actualName : renames.keySet()) {
      String renameTo = renames.get(actualName);

      // "%@" acts as the placeholder for the base name. For example, the pattern "%@Tests.m" with
      // the file name "Foo" becomes "FooTests.m".
      renameTo = String.format(renameTo.replace("%@", "%s"), filename);
      File srcFile = new File(fromDir, actualName);
      File dstFile = new File(destDir, renameTo);
      LOG.assertTrue(!srcFile.isDirectory(), srcFile.getAbsolutePath() + " is directory!");

      try {
        if (checkFileExists) {
          if (dstFile.exists()) {
            throw new FileAlreadyExistException();
          }
        }
        else {
          XcodeTemplateUtil.copyContent(currentProject, srcFile, dstFile, macros, props);
        }
        // In check mode the destination is still added to the list, so a dry run returns the same
        // list as a real run would.
        result.add(dstFile);
      }
      catch (IOException e) {
        // A failed copy is only logged as a warning, and that file is left out of the result while
        // the others are still copied.
        LOG.warn(e);
      }
    }
    return result;
  }

  @Nullable
  private static File copyFile(@Nullable final Project currentProject,
                               File fromDir,
                               String destDir,
                               String filename,
                               String property, Plist plist, Map<String, String> macros, Map<String, Object> props,
                               boolean checkFileExists) throws FileAlreadyExistException {
    // The plist string names the template source file. If the key is absent, no file is produced
    // for this role.
    String value = plist.getString(property);
    if (value == null) return null;

    File file = new File(fromDir, value);
    String mainExt = FileUtil.getExtension(file.getName());
    // For example, a source named "class.m" with the base name "Foo" produces "<location>/Foo.m".
    final File toFile = new File(destDir, String.format("%s.%s", filename, mainExt));

    try {
      if (checkFileExists) {
        if (toFile.exists()) {
          throw new FileAlreadyExistException();
        }
      }
      else {
        // A directory source is copied as a tree to the renamed destination, with macros applied
        // by copyRecursively.
        if (file.isDirectory()) {
          XcodeTemplateUtil.copyRecursively(currentProject, file, toFile, macros, props);
        }
        else {
          XcodeTemplateUtil.copyContent(currentProject, file, toFile, macros, props);
        }
      }
      // Returned in both modes: it is the file that would be created in check mode and the file
      // that was created in a real run.
      return toFile;
    }
    catch (IOException e) {
      // An IOException is logged as an error, and null makes populateFiles skip this file.
      LOG.error(e);
    }
    return null;
  }

  @Override
  @NotNull
  public String getDescription() {
    // Falls back to the display name when the plist has no "Description".
    String string = getPlist().getString("Description", getDisplayName());
    return string;
  }

  @Override
  public void iterateOptions(@NotNull Xcode3FileTemplate.OptionConsumer c) {
    // The ids "___FILEBASENAME___" and "___LOCATION___" are the props keys that runFiles and
    // populateFiles read back.
    c.consume(Xcode3FileTemplate.OptionConsumer.Type.TEXT, "___FILEBASENAME___", "File name", "The name of the file including extension", null, null,
              true);
    c.consume(Xcode3FileTemplate.OptionConsumer.Type.TEXT, "___LOCATION___", "Location", "Folder to put newly created file to", null, null,
              true);

    final Plist plist = this.getPlist();

    if (myChooser) {
      String optionsLabel = plist.getString("OptionsLabel");
      if (optionsLabel != null) {
        final List<Map<String, String>> popupMenu = plist.getAttribute("PopupMenu", List.class);
        if (popupMenu != null) {
          List<String> values = new ArrayList<String>();
          for (Map<String, String> item : popupMenu) {
            values.add(item.get("Title"));
          }
          // The combo offers the popup item titles and preselects the first one. Its id
          // "PopupMenu" is the props key that runFiles matches against each item's Title.
          c.consume(Xcode3FileTemplate.OptionConsumer.Type.COMBO, "PopupMenu", optionsLabel, null, values, values.get(0), true);
        }
      }

      final List<Map<String, String>> checkboxes = plist.getAttribute("Checkboxes", List.class);
      if (checkboxes != null) {
        for (Map<String, String> checkbox : checkboxes) {
          String id = checkbox.get("Key");
          String title = checkbox.get("Title");
          // Each checkbox id is its plist Key. runFiles concatenates the keys of the checked ones
          // to select the sub-template.
          c.consume(Xcode3FileTemplate.OptionConsumer.Type.CHECKBOX, id, title, null, null, null, false);
        }
      }
    }
  }

  /**
   * A checked exception that only ends a dry run at the first existing destination. It is handled
   * in checkCreateFiles and populate.
   */
  private static class FileAlreadyExistException extends Exception {

  }
}
