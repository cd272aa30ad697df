/*
 * Answers per-project questions about the compiler. It checks whether the Xcode version and the
 * active build configuration point at clang at a given level, reads the version number that the
 * installed clang reports, and decides whether Objective-C ARC is on, off or ambiguous for a file.
 * computeIsArcEnabled works out the ARC state from per-file compiler flags in the Xcode project
 * and from the CLANG_ENABLE_OBJC_ARC setting of each target configuration. Results are kept in a
 * per-project cache keyed by PsiFile, which is dropped whenever linked projects, build
 * configurations or build settings change. In unit-test mode the clang checks and the ARC state
 * come only from the FORCE_* user-data flags on the project.
 */
package com.jetbrains.cidr;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.model.PBXBuildFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.XcodeProjectModificationTracker;
import com.jetbrains.objc.psi.OCFile;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class OCCompilerSettings extends AbstractProjectComponent {

  /**
   * Test-only switches read from project user data. Each higher flag also satisfies the lower
   * checks: FORCE_CLANG4 makes all three isClang*OrHigher methods true, and FORCE_CLANG31 makes
   * the 3 and 3.1 checks true.
   */
  public static final Key<Boolean> FORCE_CLANG = Key.create("FORCE_CLANG");
  public static final Key<Boolean> FORCE_CLANG31 = Key.create("FORCE_CLANG31");
  public static final Key<Boolean> FORCE_CLANG4 = Key.create("FORCE_CLANG4");

  /**
   * Paths relative to the Xcode install, tried in this order by discoverClangVersion.
   */
  public static final String CLANG_IN_USRBIN = "usr/bin/clang";
  public static final String CLANG_IN_TOOLCHAIN = "Toolchains/XcodeDefault.xctoolchain/usr/bin/clang";

  /**
   * Lazily filled map from file to ARC state; the whole map is rebuilt after any linked-project,
   * build configuration or build settings change.
   */
  private final CachedValue<Map<PsiFile, ARCState>> myCache;

  public OCCompilerSettings(Project project) {
    super(project);
    final XcodeProjectModificationTracker tracker = XcodeMetaData.getInstance(project).getModificationTracker();
    myCache = CachedValuesManager.getManager(project)
      .createCachedValue(new CachedValueProvider<Map<PsiFile, ARCState>>() {
                           @Override
                           public Result<Map<PsiFile, ARCState>> compute() {
                             // Each file's state is computed on its first lookup and then reused
                             // until the cached value goes stale.
                             ConcurrentFactoryMap<PsiFile, ARCState> map = new ConcurrentFactoryMap<PsiFile, ARCState>() {
                               @Override
                               protected ARCState create(PsiFile key) {
                                 return computeIsArcEnabled(key, project);
                               }
                             };
                             // A change in any of these three trackers makes the whole map stale,
                             // so the next getValue starts from an empty map.
                             return new Result<Map<PsiFile, ARCState>>(
                               map,
                               tracker.getLinkedProjectsChangesTracker(),
                               tracker.getBuildConfigurationChangesTracker(),
                               tracker.getBuildSettingsChangesTracker());
                           }
                         }
        , false);
  }

  public static OCCompilerSettings getInstance(Project project) {
    return project.getComponent(OCCompilerSettings.class);
  }

  /**
   * Runs clang --version and returns major*10+minor. For example, a first output line reporting
   * version 4.2 gives 4*10+2 = 42. Returns -1 when neither clang path exists, or when the process
   * times out, writes anything to stderr, prints nothing, or prints a first line that does not
   * match the pattern.
   */
  @NotNull
  public static Integer discoverClangVersion() {
    final GeneralCommandLine commandLine = new GeneralCommandLine();
    if (Xcode.getSubFile(CLANG_IN_USRBIN).exists()) {
      commandLine.setExePath(Xcode.getSubFilePath(CLANG_IN_USRBIN));
    }
    else if (Xcode.getSubFile(CLANG_IN_TOOLCHAIN).exists()) {
      commandLine.setExePath(Xcode.getSubFilePath(CLANG_IN_TOOLCHAIN));
    }
    else {
      return -1;
    }

    commandLine.addParameter("--version");
    // matches() needs the whole first line to fit the pattern, and major and minor are one digit
    // each. So "4.2 (...)" matches, while a two-digit major such as "10.0" does not and ends in
    // -1.
    final Pattern pattern = Pattern.compile("Apple clang version ([0-9])\\.([0-9]).*");

    try {
      final CapturingProcessHandler processHandler = new CapturingProcessHandler(commandLine.createProcess());

      // Waits at most 1000 ms; a clang that has not finished by then counts as a failure.
      final ProcessOutput result = processHandler.runProcess(1000);
      if(result.isTimeout()) {
        throw new ExecutionException("process timed out");
      }

      // Any stderr text at all counts as a failure and becomes the logged exception message.
      final String err = result.getStderr().trim();
      if(!StringUtil.isEmpty(err)) {
        throw new ExecutionException(err);
      }
      String version = result.getStdout().trim();
      // Only the first line of output carries the version; later lines are ignored.
      final int indexNewLine = version.indexOf("\n");
      if (indexNewLine != -1) {
        version = version.substring(0, indexNewLine);
      }
      if(StringUtil.isEmptyOrSpaces(version)) {
        throw new ExecutionException("clang returned empty version");
      }

      final Matcher matcher = pattern.matcher(version);
      if(!matcher.matches()) {
        throw new ExecutionException("bad format of clang version: " + version);
      }

      final int major = Integer.parseInt(matcher.group(1));
      final int minor = Integer.parseInt(matcher.group(2));
      final int candidate = major * 10 + minor;

      OCLog.LOG.info("Clang version is " + candidate);
      return candidate;
    }
    catch (ExecutionException e) {
      OCLog.LOG.info("Cannot determine clang version", e);
      return -1;
    }
  }

  /**
   * Returns false only when the Xcode version is known and below major.minor; an unknown version
   * passes this check. It then reads GCC_VERSION from the active build configuration. No active
   * configuration, an unset or empty value, or a value starting with the clang compiler identifier
   * all count as clang.
   */
  private static boolean isClangAndVersionHigher(Project project, int major, int minor) {
    Xcode.Version xcodeVersion = Xcode.getVersion();

    if (!xcodeVersion.isUnknown() && xcodeVersion.compareTo(major, minor) < 0) {
      return false;
    }

    BuildConfiguration buildConfig = BuildConfigurationManager.getInstance(project).getActiveConfiguration();
    if (buildConfig == null) {
      return true;
    }

    String compilerName = buildConfig.getBuildSetting("GCC_VERSION").getString();
    return compilerName == null || compilerName.isEmpty() || compilerName.startsWith("com.apple.compilers.llvm.clang");
  }

  /**
   * Outside tests this needs Xcode 4.2 or later plus clang as the configured compiler; the 3.1 and
   * 4 variants below use 4.3 and 4.4.
   */
  public static boolean isClang3OrHigher(Project project) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return project.getUserData(FORCE_CLANG) == Boolean.TRUE || project.getUserData(FORCE_CLANG31) == Boolean.TRUE
             || project.getUserData(FORCE_CLANG4) == Boolean.TRUE;
    }

    return isClangAndVersionHigher(project, 4, 2);
  }

  public static boolean isClang31OrHigher(Project project) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return project.getUserData(FORCE_CLANG31) == Boolean.TRUE || project.getUserData(FORCE_CLANG4) == Boolean.TRUE;
    }

    return isClangAndVersionHigher(project, 4, 3);
  }

  public static boolean isClang4OrHigher(Project project) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return project.getUserData(FORCE_CLANG4) == Boolean.TRUE;
    }

    return isClangAndVersionHigher(project, 4, 4);
  }

  /**
   * AMBIGUOUS covers target configurations that disagree and files with no virtual file. For it,
   * neither isArcEnabled nor isArcDisabled returns true.
   */
  private enum ARCState {ON, OFF, AMBIGUOUS}

  /**
   * True only when ARC is ON for the file and CLANG_WARN_OBJCPP_ARC_ABI is not exactly "NO". With
   * no active build configuration the warnings count as enabled.
   */
  public static boolean isArcWarningsEnabled(PsiFile file) {
    if (!isArcEnabled(file)) {
      return false;
    }

    BuildConfiguration buildConfig = BuildConfigurationManager.getInstance(file.getProject()).getActiveConfiguration();
    if (buildConfig == null) {
      return true;
    }

    String modeWarning = buildConfig.getBuildSetting("CLANG_WARN_OBJCPP_ARC_ABI").getString();
    return modeWarning == null || !modeWarning.equals("NO");
  }

  public static boolean isArcDisabled(@NotNull PsiFile file) {
    return internalIsArcEnabled(file) == ARCState.OFF;
  }

  public static boolean isArcEnabled(@NotNull PsiFile file) {
    return internalIsArcEnabled(file) == ARCState.ON;
  }

  /**
   * In unit-test mode the state is ON when any FORCE_* flag is set and OFF otherwise. A file with
   * no virtual file is AMBIGUOUS. Otherwise the state comes from the project cache, which computes
   * it on the first request for that file.
   */
  @NotNull
  private static ARCState internalIsArcEnabled(@NotNull PsiFile file) {
    final Project project = file.getProject();
    final VirtualFile vf = file.getVirtualFile();

    if (ApplicationManager.getApplication().isUnitTestMode()) {
      boolean clangForced =
        project.getUserData(FORCE_CLANG) == Boolean.TRUE || project.getUserData(FORCE_CLANG31) == Boolean.TRUE
        || project.getUserData(FORCE_CLANG4) == Boolean.TRUE;
      final ARCState result = clangForced ? ARCState.ON : ARCState.OFF;
      if (result != null) {
        return result;
      }
    }

    else if (vf == null) {
      final ARCState result = ARCState.AMBIGUOUS;
      if (result != null) {
        return result;
      }
    }
    else {
      // getValue rebuilds the map if a tracked Xcode change happened since it was last built.
      Map<PsiFile, ARCState> map = getInstance(file.getProject()).myCache.getValue();
      final ARCState result = map.get(file);
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCCompilerSettings.internalIsArcEnabled must not return null");
  }

  /**
   * Projects failing isClang3OrHigher, non-ObjC files and NSObject.h always get OFF. Other files
   * go through two phases: per-file compiler flags first, then target build settings.
   */
  @NotNull
  private static ARCState computeIsArcEnabled(@NotNull PsiFile file, @NotNull Project project) {
    if (isClang3OrHigher(project)) {
      if (file instanceof OCFile && ((OCFile)file).getKind().isObjC() && !file.getName().equals("NSObject.h")) {

        // A header is judged by its associated file's project entries and targets when that file
        // exists.
        if (((OCFile)file).isHeader()) {
          final OCFile actualFile = ((OCFile)file).getAssociatedFile();
          if (actualFile != null) {
            file = actualFile;
          }
        }

        final VirtualFile virtualFile = file.getVirtualFile();
        ARCState result = null;
        final XcodeMetaData xcodeMetaData = XcodeMetaData.getInstance(file.getProject());

        // disabled stays true only while every build-file entry seen so far carries -fno-objc-arc.
        // An entry with no COMPILER_FLAGS, or with flags lacking that option, clears it.
        boolean disabled = true;
        for (final PBXReference eachReference : xcodeMetaData.findAllReferences(virtualFile)) {
          for (final PBXBuildFile buildFile : PBXBuildFile.findByReference(eachReference)) {
            Dictionary settings = buildFile.getDictionary("settings", Dictionary.EMPTY_DICTIONARY);
            final Object compilerFlags = settings.get("COMPILER_FLAGS");
            if (compilerFlags != null) {
              String compilerFlagsStr = compilerFlags.toString();
              if (compilerFlagsStr.contains("-fno-objc-arc")) {
                result = ARCState.OFF;
                // continue skips the disabled = false below, so a flagged entry keeps the
                // all-disabled verdict intact.
                continue;
              }
            }
            disabled = false;
          }
        }
        // Returns OFF here only when at least one entry exists and all of them disable ARC. With
        // no entries, result is still null and the targets decide. Example: entries with flags
        // "-fno-objc-arc" and "" leave result OFF and disabled false, so the targets are checked
        // against that OFF.
        if (disabled && result != null) {
          return result;
        }

        // Every configuration of every target that holds the file votes: "YES" means ON, any other
        // value means OFF, and unset values are skipped. The first disagreement with the state so
        // far returns AMBIGUOUS at once. So Debug YES with Release NO is AMBIGUOUS, and so is a
        // partly opted-out file whose targets say YES.
        for (final PBXTarget target : xcodeMetaData.getTargetsForFile(virtualFile, null)) {
          for (final XCBuildConfiguration configuration : target.getBuildConfigurations()) {
            final String arc = configuration.getBuildSetting("CLANG_ENABLE_OBJC_ARC").getString();
            if (arc != null) {
              final ARCState value = arc.equals("YES") ? ARCState.ON : ARCState.OFF;
              if (result != null && result != value) {
                result = ARCState.AMBIGUOUS;
                final ARCState state = result;
                if (state != null) {
                  return state;
                }
                throw new IllegalStateException(
                  "@NotNull method com/jetbrains/cidr/OCCompilerSettings.computeIsArcEnabled must not return null");
              }
              result = value;
            }
          }
        }
        // With no per-file flag and no target setting, ARC counts as off.
        final ARCState arcState = result != null ? result : ARCState.OFF;
        if (arcState != null) {
          return arcState;
        }
        throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCCompilerSettings.computeIsArcEnabled must not return null");
      }
    }
    final ARCState result = ARCState.OFF;
    if (result != null) {
      return result;
    }
    throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCCompilerSettings.computeIsArcEnabled must not return null");
  }
}
