/*
 * Finds Xcode file and project templates on disk and groups them by category name. getTemplateDirs
 * builds an ordered list of template roots, each paired with the platform it belongs to, or null
 * for shared, user and extra folders. The collect methods then walk each root recursively and turn
 * TemplateChooser.plist folders, .pbfiletemplate and .xctemplate folders, or a lone .xcodeproj
 * into template objects. Project .xctemplate folders are only gathered during the walk and built
 * afterwards by addXCTemplatesTemplates, because they refer to one another by identifier. Nothing
 * is cached, so each public call rescans the disk.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FactoryMap;
import com.intellij.util.containers.HashMap;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import gnu.trove.THashSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeTemplatesManager {
  /**
   * When this plist is present, its folder is one Xcode 3 template, and the walk does not descend
   * any further into it.
   */
  private static final String TEMPLATE_CHOOSER_NAME = "TemplateChooser.plist";

  private static final Pattern PB_TEMPLATE_DIR_PATTERN =
    Pattern.compile(".+.pbfiletemplate", FileUtil.REGEX_PATTERN_FLAGS);

  private static final Pattern XC_TEMPLATE_DIR_PATTERN =
    Pattern.compile(".+.xctemplate", FileUtil.REGEX_PATTERN_FLAGS);

  private static final Pattern XCODEPROJ_PATTERN =
    Pattern.compile(".*\\.xcodeproj", FileUtil.REGEX_PATTERN_FLAGS);

  @NotNull
  public static Map<String, List<XcodeFileTemplate>> getFileTemplates() {
    // The empty extra-dir list and the true flag make getTemplateDirs add the "File Templates"
    // folders rather than the "Project Templates" ones.
    final Map<String, List<XcodeFileTemplate>> result = createMap();

    for (final Pair<File, ApplePlatform> each : getTemplateDirs(Collections.<String>emptyList(), true)) {
      collectFileTemplatesRecursively(each.first, each.second, result);
    }

    return Collections.unmodifiableMap(result);
  }

  @NotNull
  public static Map<String, List<XcodeProjectTemplate>> getProjectTemplates() {
    return getProjectTemplates(Collections.<String>emptyList());
  }

  @NotNull
  public static Map<String, List<XcodeProjectTemplate>> getProjectTemplates(@NotNull final List<String> additionalTemplateDirs) {
    final Map<String, List<XcodeProjectTemplate>> result = createMap();
    final List<File> xctemplates = new ArrayList<File>();

    for (final Pair<File, ApplePlatform> each : getTemplateDirs(additionalTemplateDirs, false)) {
      collectProjectTemplatesRecursively(each.first, each.second, result, xctemplates);
    }

    // This runs only after every root has been walked, so a template can refer to an identifier
    // that was found under any root.
    addXCTemplatesTemplates(xctemplates, result);

    return Collections.unmodifiableMap(result);
  }
  
  /**
   * Keeps only the templates that support the platform. A category appears only if at least one of
   * its templates matches. Unlike the other public methods, this one returns a modifiable
   * FactoryMap.
   */
  @NotNull
  public static <T extends XcodeTemplate> Map<String, List<T>> getPlatformTemplates(@NotNull final Map<String, List<T>> templates,
                                                                                    @Nullable final ApplePlatform platform) {
    final Map<String, List<T>> result = createMap();

    for (final Map.Entry<String, List<T>> each : templates.entrySet()) {
      for (final T eachTemplate : each.getValue()) {
        if (eachTemplate.supportsPlatform(platform)) {
          result.get(each.getKey()).add(eachTemplate);
        }
      }
    }

    return result;
  }

  /**
   * Calling get on an unseen key creates and stores an empty list, so callers can add to
   * result.get(category) without a null check.
   */
  private static <T extends XcodeTemplate> Map<String, List<T>> createMap() {
    return new FactoryMap<String, List<T>>() {
      @Override
      protected List<T> create(final String key) {
        return new ArrayList<T>();
      }
    };
  }

  private static void collectFileTemplatesRecursively(@NotNull final File dir,
                                                      @Nullable final ApplePlatform platform,
                                                      @NotNull final Map<String, List<XcodeFileTemplate>> result) {
    // Many candidate roots do not exist on a given machine, so missing paths are skipped silently.
    if (!dir.exists() || !dir.isDirectory()) return;

    final File chooser = new File(dir, TEMPLATE_CHOOSER_NAME);
    if (chooser.exists()) {
      try {
        // The category comes from the grandparent folder. For .../Cocoa/Objective-C
        // class/TemplateChooser.plist, dir is "Objective-C class" and the category is "Cocoa".
        final String category = dir.getParentFile().getName();
        // The .pbfiletemplate branch below passes false for the last argument, so the two sources
        // can be told apart.
        result.get(category).add(new Xcode3FileTemplate(platform, PlistDriver.readAnyFormat(chooser), chooser, true));
      }
      catch (IOException e) {
        // Read failures are only logged, so one broken template does not stop the rest of the
        // scan.
        OCLog.LOG.warn("Cannot read template from " + dir.getPath());
      }
      catch (IllegalStateException e) {
        OCLog.LOG.warn("Cannot read template from " + dir.getPath());
      }
      return;
    }

    final File[] children = dir.listFiles();
    // listFiles can return null, for example on an I/O error, and that is treated as an empty
    // folder.
    if (children == null) return;

    for (final File each : children) {
      // Here the category is the name of dir itself, since it is each file's parent. This differs
      // from the chooser case, which uses dir's parent.
      final String categoryName = each.getParentFile().getName();

      try {
        if (PB_TEMPLATE_DIR_PATTERN.matcher(each.getName()).matches()) {
          final File templatePlist = new File(each, "TemplateInfo.plist");
          final Xcode3FileTemplate template = new Xcode3FileTemplate(platform, PlistDriver.readAnyFormat(templatePlist), templatePlist, false);
          result.get(categoryName).add(template);
        }
        else if (XC_TEMPLATE_DIR_PATTERN.matcher(each.getName()).matches()) {
          final File templatePlistFile = new File(each, "TemplateInfo.plist");
          final Plist templatePlist = PlistDriver.readAnyFormatSafe(templatePlistFile);
          // If the plist cannot be read, this entry is skipped and the loop continues with the
          // other children.
          if (templatePlist == null) continue;
          final String kind = templatePlist.getString("Kind");
          // Only templates with no Kind or with the text-substitution kind are accepted; other
          // kinds are dropped. An Xcode4FileTemplate gets no platform.
          if (kind == null || "Xcode.IDEKit.TextSubstitutionFileTemplateKind".equals(kind)) {
            result.get(categoryName).add(new Xcode4FileTemplate(templatePlist, templatePlistFile));
          }
        }
        else {
          // Any other child is walked as a subfolder with the same platform. Plain files stop at
          // the exists and isDirectory check.
          collectFileTemplatesRecursively(each, platform, result);
        }
      }
      catch (IOException e) {
        OCLog.LOG.warn("Cannot read template from " + each.getPath());
      }
      catch (IllegalStateException e) {
        OCLog.LOG.warn("Cannot read template from " + each.getPath());
      }
    }
  }

  private static void collectProjectTemplatesRecursively(@NotNull final File dir,
                                                         @Nullable final ApplePlatform platform,
                                                         @NotNull final Map<String, List<XcodeProjectTemplate>> result,
                                                         @NotNull final List<File> xctemplates) {
    if (!dir.exists() || !dir.isDirectory()) return;

    final File chooser = new File(dir, TEMPLATE_CHOOSER_NAME);
    final List<File> projectFiles = FileUtil.findFilesOrDirsByMask(XCODEPROJ_PATTERN, dir);
    // Exactly one .xcodeproj match counts as a project template. Zero or several matches leave
    // projectTemplate null, so the walk goes on into the children.
    final File projectTemplate = projectFiles.size() == 1 ? projectFiles.get(0) : null;
    if (chooser.exists() || (projectTemplate != null && projectTemplate.exists())) {

      try {
          if (chooser.exists()) {
            final Plist chooserPlist = PlistDriver.readAnyFormat(chooser);
            final XcodeProjectTemplate template = XcodeProjectTemplate.createXcode3Template(chooser, chooserPlist, platform);
            result.get(template.getCategoryName()).add(template);
          }
          else if (projectTemplate.isDirectory()) {
            final XcodeProjectTemplate template = XcodeProjectTemplate.createXcode3Template(projectTemplate, null, platform);
            result.get(template.getCategoryName()).add(template);
          }
      }
      catch (IOException e) {
        OCLog.LOG.warn("Cannot read template from " + dir.getPath());
      }
      catch (IllegalStateException e) {
        OCLog.LOG.warn("Cannot read template from " + dir.getPath());
      }
      return;
    }

    final File[] children = dir.listFiles();
    if (children == null) return;

    for (final File each : children) {
      // Matching folders are recorded for later and not descended into. Any other entry, files
      // included, is walked recursively.
      if (XC_TEMPLATE_DIR_PATTERN.matcher(each.getName()).matches() && each.isDirectory()) {
        xctemplates.add(each);
      }
      else {
        collectProjectTemplatesRecursively(each, platform, result, xctemplates);
      }
    }
  }

  @SuppressWarnings({"unchecked"})
  private static void addXCTemplatesTemplates(@NotNull final List<File> xctemplates,
                                              @NotNull final Map<String, List<XcodeProjectTemplate>> result) {
    // extensions maps each injection target to the identifiers of the templates that list it.
    // id2info maps an identifier to its folder and plist. If two templates share an identifier,
    // the later put replaces the earlier one, so the root scanned later wins.
    final Map<String, List<String>> extensions = new HashMap<String, List<String>>();
    final Map<String, Pair<File, Map<String, Object>>> id2info = new HashMap<String, Pair<File, Map<String, Object>>>();

    for (final File eachTemplate : xctemplates) {
      final File plist = new File(eachTemplate, "TemplateInfo.plist");
      if (!plist.exists() || !plist.isFile()) continue;

      final File parentDir = plist.getParentFile();
      // A folder that holds project.pbxproj is skipped.
      if (new File(parentDir, "project.pbxproj").exists()) continue;

      final Plist props = PlistDriver.readAnyFormatSafe(plist);
      if (props == null) continue;
      List<String> injectionTargets = props.getAttributeList("InjectionTargets", String.class, new ArrayList<String>());
      final String identifier = props.getString("Identifier");
      if (identifier == null) continue;

      final String minVersion = props.getString("MacOSXVersionMin", null);
      // The running OS version is checked against the template's optional range. For example, a
      // minimum of "10.7" on OS "10.6.8" compares as -1, so the template is skipped; a maximum is
      // exceeded when the comparison gives 1.
      if (minVersion != null && StringUtil.compareVersionNumbers(SystemInfo.OS_VERSION, minVersion) == -1) {
        continue;
      }
      final String maxVersion = props.getString("MacOSXVersionMax", null);
      if (maxVersion != null && StringUtil.compareVersionNumbers(SystemInfo.OS_VERSION, maxVersion) == 1) {
        continue;
      }

      if (!injectionTargets.isEmpty()) {
        for (String injectionTarget : injectionTargets) {
          List<String> list = extensions.get(injectionTarget);
          if (list == null) {
            list = new ArrayList<String>();
            extensions.put(injectionTarget, list);
          }
          list.add(identifier);
        }
      }

      id2info.put(identifier, Pair.create(parentDir, props));
    }

    for (String id : id2info.keySet()) {
      final Pair<File, Map<String, Object>> info = id2info.get(id);
      // Only templates marked Concrete and without TargetOnly become entries. Every other template
      // stays in id2info, so createXcode4Template can still resolve it when it is referenced by
      // identifier.
      if (Boolean.TRUE == info.second.get("Concrete") && info.second.get("TargetOnly") == null) {
        final XcodeProjectTemplate template = XcodeProjectTemplate.createXcode4Template(info.first, info.second, id2info, extensions);
        // A null from createXcode4Template means no template could be built, and nothing is added.
        if (template != null) {
          result.get(template.getCategoryName()).add(template);
        }
      }
    }
  }

  /**
   * Builds the roots in this order: Xcode's own folders tagged with macOS, each distinct base
   * platform's developer folders, the system and user library folders, and finally the caller's
   * extra folders. Roots later in the list override earlier ones when xctemplate identifiers
   * collide.
   */
  @NotNull
  private static List<Pair<File, ApplePlatform>> getTemplateDirs(final List<String> additionalTemplateDirs, final boolean fileTemplates) {
    final List<Pair<File, ApplePlatform>> result = new ArrayList<Pair<File, ApplePlatform>>();

    final ApplePlatform macos = AppleSdkManager.getInstance().findPlatformByType(ApplePlatform.Type.MACOS);

    result.add(Pair.create(Xcode.getSubFile("Library/Xcode/Templates"), macos));
    // Xcode versions below 4 also keep templates in separate File Templates or Project Templates
    // folders.
    if (Xcode.getVersion().lessThan(4)) {
      result.add(fileTemplates
                 ? Pair.create(Xcode.getSubFile("Library/Xcode/File Templates"), macos)
                 : Pair.create(Xcode.getSubFile("Library/Xcode/Project Templates"), macos));
    }

    final Set<ApplePlatform> processed = new THashSet<ApplePlatform>();
    // macOS is marked as processed up front, because its folders were already added above; it may
    // be null if no SDK is found.
    ContainerUtil.addIfNotNull(processed, macos);
    for (ApplePlatform eachPlatform : AppleSdkManager.getInstance().getPlatforms()) {
      // Platform variants collapse to their base platform, and the set.add check makes sure each
      // base platform is scanned only once.
      eachPlatform = eachPlatform.getBasePlatform();
      if (!processed.add(eachPlatform)) continue;

      for (final File each : Arrays.asList(eachPlatform.getDeveloperSubFile("Library/Xcode/Templates"),
                                           fileTemplates
                                           ? eachPlatform.getDeveloperSubFile("Library/Xcode/File Templates")
                                           : eachPlatform.getDeveloperSubFile("Library/Xcode/Project Templates"))) {
        result.add(Pair.create(each, eachPlatform));
      }
    }

    // Xcode 4 and later read from Library/Developer, while older versions read from the
    // Application Support folders. Each path is checked at both the system and the user level,
    // with no platform attached.
    if (Xcode.getVersion().isOrGreaterThan(4)) {
      for (final String each : Arrays.asList("/Developer/Xcode/Templates",
                                             fileTemplates ? "/Developer/Xcode/File Templates" : "/Developer/Xcode/Project Templates")) {
        result.add(Pair.create(OCPathManager.getLibrarySubFile(each), (ApplePlatform)null));
        result.add(Pair.create(OCPathManager.getUserLibrarySubFile(each), (ApplePlatform)null));
      }
    }
    else {
      for (final String each : Arrays.asList("/Developer/Shared/Xcode/Templates",
                                             fileTemplates ? "/Developer/Shared/Xcode/File Templates" : "/Developer/Shared/Xcode/Project Templates")) {
        result.add(Pair.create(OCPathManager.getApplicationSupportSubFile(each), (ApplePlatform)null));
        result.add(Pair.create(OCPathManager.getUserApplicationSupportSubFile(each), (ApplePlatform)null));
      }
    }

    for (final String each : additionalTemplateDirs) {
      result.add(Pair.create(new File(each), (ApplePlatform)null));
    }

    return result;
  }
}
