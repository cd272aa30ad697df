/*
 * Finds an Xcode installation on macOS, caches its paths, version and property lists in static
 * fields, and opens projects or files in it. discoverXcodeInstallation chooses a Developer
 * directory, discoverApplicationFile maps it to the .app bundle, and the other path getters build
 * on those two results. The version comes from the bundle's Info.plist, and build settings come
 * from a preferences plist named by the bundle ID. Each cache is filled on first use while holding
 * a lock on its Ref, and nothing in this class resets it. Opening goes through NSWorkspace, and an
 * optional continuation runs later on the Swing thread.
 */
package com.jetbrains.cidr;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.ui.mac.foundation.ID;
import com.intellij.util.Alarm;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Xcode {
  public static final String XCODE_BASE_PARAM = "xcode.base";
  public static final String UNKNOWN_VERSION = "unknown";

  /**
   * Each Ref stays null until its getter's first call, and every getter locks the Ref itself, so
   * concurrent first calls compute the value only once. Because nothing here clears them, whatever
   * was found on first use stays for the life of the process.
   */
  private static final Ref<File> ourBaseFileCache = new Ref<File>();
  private static final Ref<File> ourAppFileCache = new Ref<File>();
  private static final Ref<Version> ourVersionCache = new Ref<Version>();
  private static final Ref<Plist> ourSettingsCache = new Ref<Plist>();
  private static final Ref<Plist> ourPlistCache = new Ref<Plist>();
  private static final Ref<Plist> ourVersionPlistCache = new Ref<Plist>();
  /**
   * Test override for shouldUseDerivedBuildLocation, where null means the real Xcode settings are
   * read. It is volatile because it is read without a lock.
   */
  private static volatile Boolean ourShouldUseDerivedBuildLocationInTests = null;

  public static boolean isInstalled() {
    return getApplicationFile().exists();
  }

  public static boolean isSupportedVersion() {
    return isSupportedVersion(null);
  }

  /**
   * The minimum version depends on the OS: Mountain Lion needs 4.4, Lion needs 4.3, and other
   * releases need 3.2.6 or later but reject 4.0 and 4.1. The optional ref receives the message, or
   * null when supported. UNKNOWN has major 0, so lessThan(4, 4) holds and an unreadable version is
   * always reported as unsupported.
   */
  public static boolean isSupportedVersion(@Nullable Ref<String> errorMessage) {
    final Version version = getVersion();
    String error = null;

    if (SystemInfo.isMacOSMountainLion) {
      if (version.lessThan(4, 4)) {
        error = OCBundle.message("settings.xcode.notSupportedEarlierThan", version.versionString, "4.4", SystemInfo.OS_VERSION);
      }
    }
    else if (SystemInfo.isMacOSLion) {
      if (version.lessThan(4, 3)) {
        error = OCBundle.message("settings.xcode.notSupportedEarlierThan", version.versionString, "4.3", SystemInfo.OS_VERSION);
      }
    }
    else {
      // Example: 4.1 gives isOrGreaterThan(4) true and lessThan(4, 2) true, so it is rejected.
      // 3.2.6 passes both tests, and 3.2.5 fails the first.
      if (version.lessThan(3, 2, 6) || (version.isOrGreaterThan(4) && version.lessThan(4, 2))) {
        error = OCBundle.message("settings.xcode.notSupportedEarlierThan", version.versionString, "3.2.6 or 4.2", SystemInfo.OS_VERSION);
      }
    }
    if (errorMessage != null) {
      errorMessage.set(error);
    }
    return error == null;
  }

  @NotNull
  public static String getBasePath() {
    return getBaseFile().getAbsolutePath();
  }

  @NotNull
  public static File getBaseFile() {
    synchronized (ourBaseFileCache) {
      // Discovery may launch xcode-select and scan /Applications, so it runs only once.
      if (ourBaseFileCache.isNull()) {
        ourBaseFileCache.set(discoverXcodeInstallation());
      }
      return ourBaseFileCache.get();
    }
  }

  @NotNull
  public static File getSubFile(final @Nullable String relativePath) {
    return relativePath == null ? getBaseFile() : new File(getBaseFile(), relativePath);
  }

  @NotNull
  public static String getSubFilePath(final @Nullable String relativePath) {
    return getSubFile(relativePath).getPath();
  }

  @NotNull
  public static File getApplicationFile() {
    synchronized (ourAppFileCache) {
      if (ourAppFileCache.isNull()) {
        // Locks ourAppFileCache and then ourBaseFileCache inside getBaseFile. Discovery itself
        // calls discoverApplicationFile directly, so the two locks are never taken in the opposite
        // order.
        ourAppFileCache.set(discoverApplicationFile(getBaseFile()));
      }
      return ourAppFileCache.get();
    }
  }

  @NotNull
  public static String getApplicationFilePath() {
    return getApplicationFile().getPath();
  }

  @NotNull
  public static File getApplicationContentsSubFile(final @Nullable String relativePath) {
    final File contents = new File(getApplicationFile(), "Contents");
    return relativePath != null ? new File(contents, relativePath) : contents;
  }

  @NotNull
  public static String getApplicationContentsSubFilePath(final @Nullable String relativePath) {
    return getApplicationContentsSubFile(relativePath).getPath();
  }

  @NotNull
  public static File getApplicationsSubFile(final @Nullable String relativePath) {
    // Bundles where Contents/Applications exists use that folder; otherwise the Applications
    // folder under the base directory is used.
    File result = getApplicationContentsSubFile("Applications");
    if (!result.exists()) {
      // fall back to the base directory
      result = getSubFile("Applications");
    }

    return relativePath == null ? result : new File(result, relativePath);
  }

  @NotNull
  public static String getApplicationsSubFilePath(final @Nullable String relativePath) {
    return getApplicationsSubFile(relativePath).getPath();
  }

  @NotNull
  public static List<File> getXcodeFrameworksFolders() {
    // The last entry resolves under the base directory, because java.io.File joins a child path to
    // its parent even when the child starts with a slash.
    return Arrays.asList(
      getApplicationContentsSubFile("Frameworks"),
      getApplicationContentsSubFile("OtherFrameworks"),
      getApplicationContentsSubFile("SharedFrameworks"),
      getSubFile("/Library/PrivateFrameworks")
    );
  }

  @NotNull
  public static String getVersionString() {
    return getXcodeAppPlist().getString("CFBundleShortVersionString", UNKNOWN_VERSION);
  }

  @NotNull
  public static String getBuildVersionString() {
    // Looks for Library/version.plist under the base first and then in the app's Contents. The
    // result is cached in ourVersionPlistCache, so whichever file was read on the first call is
    // kept.
    File file = getSubFile("Library/version.plist");
    if (!file.exists()) {
      file = getApplicationContentsSubFile("version.plist");
    }
    
    return doReadPlist(ourVersionPlistCache, file).getString("ProductBuildVersion", UNKNOWN_VERSION);
  }

  @NotNull
  public static String getDisplayVersion() {
    return getVersionString() + " (" + getBuildVersionString() + ")";
  }

  /**
   * Version comparisons take nullable parts, and a null part matches anything, so is(4) is true
   * for any 4.x.y and lessThan(4, 4) ignores bugfix.
   */
  public static class Version {
    public static final Version UNKNOWN = new Version(UNKNOWN_VERSION, 0, 0, 0);

    public final String versionString;
    public final int major;
    public final int minor;
    public final int bugfix;

    public Version(String versionString, int major, int minor, int bugfix) {
      this.versionString = versionString;
      this.major = major;
      this.minor = minor;
      this.bugfix = bugfix;
    }

    public boolean is(@Nullable Integer major) {
      return is(major, null);
    }

    public boolean is(@Nullable Integer major, @Nullable Integer minor) {
      return is(major, minor, null);
    }

    public boolean is(@Nullable Integer major, @Nullable Integer minor, @Nullable Integer bugfix) {
      return compareTo(major, minor, bugfix) == 0;
    }

    public boolean isOrGreaterThan(@Nullable Integer major) {
      return isOrGreaterThan(major, null);
    }

    public boolean isOrGreaterThan(@Nullable Integer major, @Nullable Integer minor) {
      return isOrGreaterThan(major, minor, null);
    }

    public boolean isOrGreaterThan(@Nullable Integer major, @Nullable Integer minor, @Nullable Integer bugfix) {
      return compareTo(major, minor, bugfix) >= 0;
    }

    /**
     * Tests identity, so a Version built separately with "unknown" and zeros does not count as
     * unknown; only the instance getVersion stores for major 0 does.
     */
    public boolean isUnknown() {
      return this == UNKNOWN;
    }

    public boolean lessThan(@Nullable Integer major) {
      return lessThan(major, null);
    }

    public boolean lessThan(@Nullable Integer major, @Nullable Integer minor) {
      return lessThan(major, minor, null);
    }

    public boolean lessThan(@Nullable Integer major, @Nullable Integer minor, @Nullable Integer bugfix) {
      return compareTo(major, minor, bugfix) < 0;
    }

    public int compareTo(@Nullable Integer major) {
      return compareTo(major, null);
    }

    public int compareTo(@Nullable Integer major, @Nullable Integer minor) {
      return compareTo(major, minor, null);
    }

    /**
     * Compares major, then minor, then bugfix, stopping at the first difference. Example: 4.3.2
     * against (4, 4) gives 0 on major, then 3 - 4 = -1, so lessThan(4, 4) is true.
     */
    public int compareTo(@Nullable Integer major, @Nullable Integer minor, @Nullable Integer bugfix) {
      int result = doCompare(this.major, major);
      if (result != 0) {
        return result;
      }
      result = doCompare(this.minor, minor);
      if (result != 0) {
        return result;
      }
      return doCompare(this.bugfix, bugfix);
    }

    private static int doCompare(Integer left, Integer right) {
      // Returns the raw difference rather than its sign, and every caller only tests it against 0.
      return right == null || left == null ? 0 : left - right;
    }

    @Override
    public String toString() {
      return versionString;
    }
  }

  private static int getVersionPart(List<String> strings, int index) {
    // A missing or non-numeric component becomes 0. For example, "4.6" yields bugfix 0 and "5.0b"
    // yields minor 0.
    if (index > strings.size() - 1) {
      return 0;
    }
    try {
      return Integer.parseInt(strings.get(index));
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  @NotNull
  public static Version getVersion() {
    synchronized (ourVersionCache) {
      if (ourVersionCache.isNull()) {
        String versionString = getVersionString();
        // Example: "4.6.3" splits into 4, 6 and 3. A string whose first part is not a positive
        // number, such as the "unknown" default, gives major 0 and caches UNKNOWN.
        final List<String> strings = StringUtil.split(versionString, ".");
        final int major = getVersionPart(strings, 0);
        final int minor = getVersionPart(strings, 1);
        final int bugfix = getVersionPart(strings, 2);
        ourVersionCache.set(major == 0 ? Version.UNKNOWN : new Version(versionString, major, minor, bugfix));
      }
      return ourVersionCache.get();
    }
  }

  @NotNull
  public static String getBundleID() {
    // Falls back to a fixed identifier when Info.plist lacks the key or could not be read.
    return getXcodeAppPlist().getString("CFBundleIdentifier", "com.apple.Xcode");
  }

  @NotNull
  public static Plist getSettings() {
    // The file name depends on the bundle ID at the first call, and the parsed Plist is cached
    // afterwards, so later edits to that file are not seen.
    return doReadPlist(ourSettingsCache, OCPathManager.getUserPreferencesDirSubFile(getBundleID() + ".plist"));
  }

  @NotNull
  private static Plist getXcodeAppPlist() {
    return doReadPlist(ourPlistCache, getApplicationContentsSubFile("Info.plist"));
  }

  @NotNull
  public static Dictionary getBuildSettings() {
    return getSettings().getDictionary(getBuildSettingsKey(), Dictionary.EMPTY_DICTIONARY);
  }

  /**
   * Copies the current build settings into a new Plist, sets one value, and stores it back under
   * the version-specific key in the cached settings object. It then notifies the open projects'
   * build-settings trackers.
   */
  public static void setBuildSettingValueInTests(@NotNull String name, @Nullable Object value) {
    final Plist newSettings = new Plist();
    newSettings.putAll(getBuildSettings());
    newSettings.setAttribute(name, value);
    getSettings().setAttribute(getBuildSettingsKey(), newSettings);
    buildSettingsChanged();
  }

  private static String getBuildSettingsKey() {
    // Xcode 3 keeps application-wide build settings under the PBX key, and later versions use the
    // IDE key.
    return getVersion().is(3) ? "PBXApplicationwideBuildSettings" : "IDEApplicationwideBuildSettings";
  }

  public static boolean shouldUseDerivedBuildLocation() {
    // Precedence: the test override comes first, and Xcode 3 is always false. Then the
    // IDEBuildLocationStyle string is checked, and finally the inverted
    // IDEBuildProductsLocationDeterminedByTargets flag, which defaults to false and so gives true.
    if (ourShouldUseDerivedBuildLocationInTests != null) return ourShouldUseDerivedBuildLocationInTests;
    if (getVersion().is(3)) return false;

    final String value1 = getSettings().getString("IDEBuildLocationStyle");
    if (value1 != null) {
      return !"DeterminedByTargets".equals(value1);
    }
    return !getSettings().getBoolean("IDEBuildProductsLocationDeterminedByTargets", false);
  }

  public static void setShouldUseDerivedBuildLocationInTests(@Nullable Boolean flagOrNullToReset) {
    // Counts as a change only when both the old and new values are non-null and differ. Setting a
    // value from null, or resetting to null, does not notify the trackers.
    final boolean wasChanged = ourShouldUseDerivedBuildLocationInTests != null && flagOrNullToReset != null &&
                   ourShouldUseDerivedBuildLocationInTests != flagOrNullToReset;
    ourShouldUseDerivedBuildLocationInTests = flagOrNullToReset;
    if (wasChanged) {
      buildSettingsChanged();
    }
  }

  private static void buildSettingsChanged() {
    // Bumps the build-settings modification count of every open, non-disposed project, which is
    // how settings changes are signalled to XcodeMetaData users.
    for (Project each : ProjectManager.getInstance().getOpenProjects()) {
      if (!each.isDisposed()) {
        XcodeMetaData.getInstance(each).getModificationTracker().getBuildSettingsChangesTracker().incModificationCount();
      }
    }
  }

  @NotNull
  private static Plist doReadPlist(@NotNull Ref<Plist> pistRef, @NotNull File file) {
    // A missing or unreadable file gives an empty Plist, and that empty result is cached too, so a
    // file created afterwards is not picked up.
    synchronized (pistRef) {
      if (pistRef.isNull()) {
        final Plist plist = doReadPlist(file);
        pistRef.set(plist);
      }
      return pistRef.get();
    }
  }

  @NotNull
  private static Plist doReadPlist(@NotNull File file) {
    Plist plist = null;
    if (file.exists()) {
      plist = PlistDriver.readAnyFormatSafe(file);
    }
    // A null read result is replaced by an empty Plist, so callers always get defaults from
    // getString and similar calls instead of null.
    return plist == null ? new Plist() : plist;
  }

  @NotNull
  private static File discoverXcodeInstallation() {
    String defaultXcodeLocation = "/Applications/Xcode.app/Contents/Developer";
    File result = null;
    Collection<String> possibleLocations;
    String specifiedPath = System.getProperty(XCODE_BASE_PARAM);
    if (specifiedPath != null) specifiedPath = new File(specifiedPath).getAbsolutePath();
    // In unit test mode with xcode.base set, only that path is tried. Otherwise the candidates, in
    // order, are the property, xcode-select, the default path, matching /Applications bundles and
    // /Developer. The LinkedHashSet drops duplicates while keeping first-seen order, and null
    // entries are skipped later as blank.
    if(specifiedPath != null && ApplicationManager.getApplication().isUnitTestMode())
    {
      possibleLocations = Arrays.asList(specifiedPath);
    } else {
      // Matches whole names case-insensitively, so "Xcode-beta.app" and "xcode45.app" match but
      // "MyXcode.app" does not.
      final Pattern pattern = Pattern.compile("xcode.*\\.app", Pattern.CASE_INSENSITIVE);
      possibleLocations = new LinkedHashSet<String>(Arrays.asList(
        specifiedPath,
        getXcodeSelectPath(),
        defaultXcodeLocation
      ));

      final File[] xcodes = new File("/Applications").listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          return pattern.matcher(name).matches();
        }
      });
      if (xcodes != null) {
        // Sorting fixes the order among several installed copies, since listFiles returns entries
        // in no guaranteed order.
        Arrays.sort(xcodes, new Comparator<File>() {
          @Override
          public int compare(File o1, File o2) {
            return FileUtil.comparePaths(o1.getPath(), o2.getPath());
          }
        });
        for (File each : xcodes) {
          possibleLocations.add(new File(each, "/Contents/Developer").getPath());
        }
      }

      possibleLocations.add("/Developer");
    }

    // The first candidate whose derived app bundle exists wins. If none does, result keeps the
    // last non-blank candidate (normally /Developer), so the default is used only when every
    // candidate was blank.
    for(String each : possibleLocations) {
      if(StringUtil.isEmptyOrSpaces(each)) continue;
      result = new File(each);
      if (discoverApplicationFile(result).exists()) {
        OCLog.LOG.info("Xcode found in '" + each + "'");
        break;   
      } else {
        OCLog.LOG.info("Xcode not found in '" + each + "'");
      }
    }
    return result == null? new File(defaultXcodeLocation) : result;
  }

  @NotNull
  private static File discoverApplicationFile(@NotNull File xcodeDeveloperDir) {
    // Canonicalizing first keeps a trailing separator or ".." segment from breaking the suffix
    // check. Example: /Applications/Xcode.app/Contents/Developer goes up two parents to
    // /Applications/Xcode.app, while the older /Developer layout maps to
    // /Developer/Applications/Xcode.app.
    final String developerPath = FileUtil.toCanonicalPath(xcodeDeveloperDir.getPath());

    File result;
    if (developerPath.endsWith(".app/Contents/Developer")) {
      result = xcodeDeveloperDir.getParentFile().getParentFile();
    }
    else {
      result = new File(xcodeDeveloperDir, "/Applications/Xcode.app");
    }
    return result;
  }

  @Nullable
  private static String getXcodeSelectPath() {
    // Runs xcode-select -print-path and waits up to 1000 ms. A start failure, timeout, any stderr
    // output or blank stdout ends up as an ExecutionException that is logged at info level, and
    // null is returned so discovery skips this candidate.
    final GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.setExePath("xcode-select");
    commandLine.addParameter("-print-path");
    try {
      final CapturingProcessHandler handler = new CapturingProcessHandler(commandLine.createProcess(),
                                                                          CharsetToolkit.getDefaultSystemCharset());
      final ProcessOutput result = handler.runProcess(1000);
      if(result.isTimeout()) throw new ExecutionException("process timed out");
      final String err = result.getStderr().trim();
      if(!StringUtil.isEmpty(err)) throw new ExecutionException(err);
      final String path = result.getStdout().trim();
      if(StringUtil.isEmptyOrSpaces(path)) throw new ExecutionException("xcode-select returned empty path");
      return path;
    } catch(ExecutionException e) {
      OCLog.LOG.info(e);
      return null;
    }
  }

  /**
   * Opens project in Xcode application.
   * @param project IDEA project
   * @return true if file was opened in Xcode
   */
  public static boolean openProjectInXcode(@NotNull final Project project) {
    return openProjectInXcode(project, (Runnable)null);
  }

  /**
   * Run an appleScript in Xcode, to do something with the project in it
   * @param project IDEA project
   * @param script appleScript
   * @return true if file was opened in Xcode
   */
  public static boolean openProjectInXcodeAndRunScript(Project project, final String script) {
    // The script is sent to the detected app path after the continuation delay. A ScriptException
    // is only logged, so the return value reflects just whether the project opened.
    return Xcode.openProjectInXcode(project, new Runnable() {
      @Override
      public void run() {
        try {
          AppleScript.tell(getApplicationFilePath(), script, false);
        }catch(ScriptException e) {
          OCLog.LOG.warn(e);
        }
      }
    });
  }

  /**
   * Opens the project in Xcode, then opens the file in it
   * @param project IDEA project
   * @param file file to open
   * @return true if the project was opened in Xcode
   */
  public static boolean openFileInXcodeWithProjectOpened(final Project project, final VirtualFile file) {
    return Xcode.openProjectInXcode(project, new Runnable() {
      @Override
      public void run() {
        Xcode.doOpenFileWithXcode(file);
      }
    });
  }

  /**
   * Opens project in Xcode application. Calls the callback to do something with the project in Xcode.
   * @param project IDEA project
   * @param continuation code that will be executed in several seconds with some safety timeout, after Xcode start
   * @return true if file was opened in Xcode
   */
  public static boolean openProjectInXcode(@NotNull final Project project, @Nullable final Runnable continuation) {
    // Uses the project's Xcode project or workspace file; when there is none, the overload below
    // returns false.
    final VirtualFile proj = XcodeMetaData.getInstance(project).getProjectOrWorkspaceFile();
    return openProjectInXcode(proj, continuation);
  }

  /**
   * Opens the Xcode project in Xcode application. Calls the callback to do something with the project in Xcode.
   * @param project Xcode project or workspace
   * @param continuation code that will be executed in several seconds with some safety timeout, after Xcode start
   * @return true if file was opened in Xcode
   */
  public static boolean openProjectInXcode(@Nullable final VirtualFile project, @Nullable final Runnable continuation) {
    if (project == null) return false;
    // Checked before opening, because opening launches Xcode and the check would then always be
    // true.
    final boolean xcodeWasRunning = isXcodeRunning();
    if(!doOpenFileWithXcode(project)) return false;
    if (continuation != null) {
      int delay = xcodeWasRunning ? 1000 : 5000; // a running Xcode needs less time to open the file
      // The continuation runs on the Swing thread after 1 s if Xcode was already running, or 5 s
      // if it had to start. It is not scheduled at all when opening fails.
      final Alarm alarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD);
      final Runnable waitAction = new Runnable() {
        @Override
        public void run() {
          continuation.run();
        }
      };
      alarm.addRequest(waitAction, delay);
    }
    return true;   
  }

  private static boolean isXcodeRunning() {
    // Asks NSWorkspace for the running applications and compares each bundle URL with a file URL
    // of the detected app path. A copy of Xcode running from a different location therefore does
    // not count.
    final Foundation.NSArray array = new Foundation.NSArray(Foundation.invoke(Foundation.invoke("NSWorkspace", "sharedWorkspace"), "runningApplications"));
    for(int i = 0, c = array.count(); i < c; i++) {
      final ID url = Foundation.invoke(array.at(i), "bundleURL");
      final ID otherUrl = Foundation.invoke("NSURL", "fileURLWithPath:", Foundation.nsString(getApplicationFilePath()));
      if (Foundation.invoke(url, "isEqual:", otherUrl).byteValue() != 0) return true;
    }
    return false;
  }

  private static boolean doOpenFileWithXcode(VirtualFile file) {
    // NSWorkspace openFile:withApplication: returns a BOOL, and a nonzero byte means Xcode
    // accepted the file.
    return Foundation.invoke(
      Foundation.invoke("NSWorkspace", "sharedWorkspace"),
      "openFile:withApplication:",
      Foundation.nsString(file.getPath()), Foundation.nsString(getApplicationFilePath())
    ).byteValue() != 0;
  }
}
