/*
 * Creates new files in an Xcode project from a file template described by a property list and the
 * directory that holds it. Both checkCreateFiles and populate first pick a source subdirectory
 * from the chosen option values and build a macro map from common macros plus the file-name and
 * project-name entries of vars. checkCreateFiles then asks XcodeTemplateUtil which destination
 * files would result, while populate copies them, registers them with the Xcode project and
 * returns a path. iterateOptions reports the fields whose answers come back in vars, keyed by the
 * same identifiers these methods read.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.ui.mac.foundation.Foundation;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Xcode4FileTemplate extends XcodeFileTemplate {
  private static final Logger LOG = Logger.getInstance(Xcode4FileTemplate.class);

  public Xcode4FileTemplate(final Plist plist, File file) {
    super(plist, file);
  }

  @NotNull
  @Override
  protected Pair<Icon, Icon> getSmallAndBigIcons() {
    return readIconsFrom(new File(getFile().getParentFile(), "TemplateIcon.icns"));
  }

  @NotNull
  @Override
  public Set<ApplePlatform> getSupportedPlatforms() {
    // The map argument is empty, so the platform set is derived from this template's own plist
    // alone.
    return getSupportedPlatforms(getPlist(), Collections.<String, Pair<File, Map<String, Object>>>emptyMap());
  }

  /**
   * Returns true only when none of the files the template would produce already exists; an
   * IOException while resolving them also gives false.
   */
  @Override
  public boolean checkCreateFiles(Map<String, Object> vars, @Nullable Project project) {
    File srcDir = getSourceDirectory(vars);

    final Map<String, String> macros = XcodeTemplateUtil.fillCommonMacros("", "__MyCompanyName__");
    updateMacros(vars, macros);
    try {
      // ___LOCATION___ must hold a String path; a null value makes the File constructor throw
      // NullPointerException.
      File dstDir = new File((String)vars.get("___LOCATION___"));
      final List<File> files = XcodeTemplateUtil.findRecursively(
        project, srcDir, dstDir, macros, vars, XcodeTemplateUtil.getFilterFunction());
      for (File file : files) {
        if (file.exists()) {
          return false;
        }
      }
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  /**
   * Walks up from file to the ancestor that is a direct child of destDirectory; a file outside
   * destDirectory comes back unchanged. Example: dest /p and file /p/A.bundle/x/y.m give
   * /p/A.bundle, while /p/z.m gives itself.
   */
  private static File getRootFile(File destDirectory, File file) {
    if (!FileUtil.isAncestor(destDirectory, file, false)) return file;
    while (true) {
      final File parent = file.getParentFile();
      if (FileUtil.filesEqual(parent, destDirectory)) {
        return file;
      }
      file = parent;
    }
  }

  @Override
  public String populate(@NotNull Map<String, Object> vars, @Nullable Project project, @NotNull ApplePlatform platform) {
    File srcDirectory = getSourceDirectory(vars);

    final Map<String, String> macros = XcodeTemplateUtil.fillCommonMacros("", "__MyCompanyName__");
    updateMacros(vars, macros);
    try {
      final File destDirectory = new File((String)vars.get("___LOCATION___"));
      final List<File> results = XcodeTemplateUtil.copyRecursively(
        project, srcDirectory, destDirectory, macros, vars, XcodeTemplateUtil.getFilterFunction());
      final List<File> filesToAdd = new ArrayList<File>();
      // A file nested below a first-level entry is replaced by that entry when Foundation reports
      // it as a package, and that entry is added once. Later files under it are skipped. If the
      // entry is not a package, each nested file is added on its own. Example: /p/A.bundle/x,
      // /p/A.bundle/y and /p/b.m give [/p/A.bundle, /p/b.m].
      for (File result : results) {
        File rootFile = getRootFile(destDirectory, result);
        if (!FileUtil.filesEqual(rootFile, result)) {
          if (!filesToAdd.contains(rootFile)) {
            if (Foundation.isPackageAtPath(rootFile)) {
              filesToAdd.add(rootFile);
              continue;
            }
          }
          else {
            continue;
          }
        }
        filesToAdd.add(result);
      }
      appendFilesToXcodeProject(filesToAdd, vars);

      Plist plist = getPlist();
      final List<Map<String, Object>> options = plist.getAttribute("Options", List.class);
      if (options != null) {
        for (Map<String, Object> map : options) {
          String strType = (String)map.get("Type");
          // findValue gives null for a missing or unknown Type, and such entries match no branch
          // here.
          OptionConsumer.Type type = OptionConsumer.Type.findValue(strType);
          if (type == OptionConsumer.Type.BUILDSETTING) {
            Map<String, Object> requiredOptions = (Map<String, Object>)map.get("RequiredOptions");
            if (requiredOptions != null) {
              boolean isOk = true;
              for (String requiredId : requiredOptions.keySet()) {
                final Object requiredValue = vars.get(requiredId);
                if (requiredValue instanceof String) {
                  Object myValue = vars.get(requiredId);
                  if (!requiredValue.equals(myValue)) {
                    isOk = false;
                    break;
                  }
                }
                else {
                  // A required value that is not a String is only logged, and the scan goes on.
                  LOG.warn(String.format("Unknown required value type: %s", String.valueOf(requiredValue)));
                }
              }
            }
          }
        }
      }

      // The main file name may contain macros and is expanded with the same map used for copying.
      // A value such as ___FILEBASENAME___.m with base name Foo names destDirectory/Foo.m.
      String fileName = plist.getString("MainTemplateFile");
      if (fileName != null) {
        String expanded = XcodeTemplateUtil.substituteMacros(project, fileName, macros, null);
        File main = new File(destDirectory, expanded);
        if (main.exists()) {
          return main.getPath();
        }
      }

      // Falls back to the first copied file; if nothing was copied, get(0) throws
      // IndexOutOfBoundsException.
      return results.get(0).getPath();
    }
    catch (IOException e) {
      // Copy failures are logged as errors and give a null path instead of a thrown exception.
      LOG.error(e);
      return null;
    }
  }

  /**
   * The base name comes from ___FILEBASENAME___ or, when that is absent, from ___FILENAME___
   * without its extension, so Foo.h gives Foo. The assertion only reports through the logger, so a
   * null base name still reaches the map. ___FILENAME___ is set as a macro only when vars supplies
   * it.
   */
  private void updateMacros(Map<String, Object> vars, Map<String, String> macros) {
    String fileName = (String)vars.get("___FILENAME___");
    String baseName = (String)vars.get("___FILEBASENAME___");
    if (baseName == null && fileName != null) {
      baseName = FileUtil.getNameWithoutExtension(fileName);
    }
    LOG.assertTrue(baseName != null);
    if (fileName != null)
      macros.put("___FILENAME___", fileName);
    macros.put("___FILEBASENAME___", baseName);
    macros.put("___FILEBASENAMEASIDENTIFIER___", XcodeTemplateUtil.escape(baseName, '_', true));
    macros.put("___PROJECTNAME___", (String)vars.get("___PROJECTNAME___"));
  }

  /**
   * Joins, in plist option order, each String option value and the identifier of each Boolean
   * option set to true. For example, a value Objective-C followed by a true checkbox withXIB gives
   * the directory name Objective-CwithXIB. Without Options the template directory itself is used.
   */
  private File getSourceDirectory(Map<String, Object> vars) {
    File srcDirectory;
    List<Map<String, Object>> options = getPlist().getAttribute("Options", List.class);
    File directory = getFile().getParentFile();
    if (options != null) {
      StringBuilder sb = new StringBuilder();
      for (Map<String, Object> option : options) {
        final String identifier = (String)option.get("Identifier");
        final Object value = vars.get(identifier);
        if (value instanceof String) {
          sb.append((String)value);
        }
        else if (value instanceof Boolean) {
          if (Boolean.TRUE.equals(value)) {
            sb.append(identifier);
          }
        }
      }
      String directoryName = sb.toString();
      srcDirectory = new File(directory, directoryName);
      // When no directory has the joined name, the first subdirectory listed is used, or the
      // template directory if there is none; File.listFiles guarantees no order.
      if (!srcDirectory.exists()) {
        final File[] candidates = directory.listFiles(new FileFilter() {
          @Override
          public boolean accept(File pathname) {
            return pathname.isDirectory();
          }
        });
        srcDirectory = candidates.length > 0 ? candidates[0] : directory;
      }
    }
    else {
      srcDirectory = directory;
    }
    return srcDirectory;
  }

  /**
   * Reports two required text fields first: the file name, with its extension for the template
   * named Empty and without it for all others, and the location. It then reports each plist option
   * except productName. Options whose type is missing or unknown, and BUILDSETTING options, are
   * skipped. An option is required only when its Required entry is exactly YES.
   */
  @Override
  public void iterateOptions(@NotNull OptionConsumer consumer) {
    Plist plist = getPlist();
    String canonicalName = getPlist().getString("Name");
    if ("Empty".equals(canonicalName)) {
      consumer.consume(OptionConsumer.Type.TEXT, "___FILENAME___", "File name", "The name of the file with extension", null, plist.getString("DefaultCompletionName"), true);
    }
    else {
      consumer.consume(OptionConsumer.Type.TEXT, "___FILEBASENAME___", "File name", "The name of the file without extension", null, plist.getString("DefaultCompletionName"), true);
    }
    consumer.consume(OptionConsumer.Type.TEXT, "___LOCATION___", "Location", "Folder to put newly created file to", null, null, true);

    List<Map<String, Object>> options = plist.getAttribute("Options", List.class);
    if (options != null) {
      for (Map<String, Object> map : options) {
        final String name = (String)map.get("Identifier");
        if ("productName".equals(name)) continue;
        String strType = (String)map.get("Type");
        OptionConsumer.Type type = OptionConsumer.Type.findValue(strType);
        if (type == null) continue;
        Object availableValues = null;
        // POPUP is passed on as COMBO, so both carry their Values list; every other type goes on
        // with null available values.
        switch (type) {
          case BUILDSETTING:
            continue;
          case COMBO:
            availableValues = map.get("Values");
            break;
          case POPUP:
            type = OptionConsumer.Type.COMBO;
            availableValues = map.get("Values");
            break;
        }
        consumer.consume(type, name, (String)map.get("Name"), (String)map.get("Description"), availableValues, map.get("Default"), "YES".equals(map.get("Required")));
      }
    }
  }
}
