/*
 * Keeps Xcode scheme files (.xcscheme files in xcschemes directories of the workspace and its
 * projects) and the IDE run configurations in step, in both directions. At startup, and whenever a
 * file event falls under a schemes directory, updateSchemesAndRunConfigurations reads every
 * scheme, removes or recreates run configurations so they match by name, and fills each
 * configuration from its scheme. When the user adds, changes or removes a run configuration, the
 * listener rewrites or deletes the matching scheme file instead. Every disk write goes through
 * saveSchemeRoutine, which collects deferred save and delete actions, asks for write access, runs
 * them and reports failures together. The isUpdating flag makes the listener ignore events caused
 * by the manager's own changes, and the two maps hold the last synced state read by the
 * synchronized lookups.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.RunManagerAdapter;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.OCNotifications;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XCContainer;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import gnu.trove.THashMap;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeSchemesManager extends AbstractProjectComponent {
  /**
   * Directory name matched case-insensitively under a container's user and shared data dirs, and
   * used as-is when building new scheme file paths.
   */
  public static final String SCHEMES_DIR = "xcschemes";
  /**
   * Suffix matched case-insensitively when collecting scheme files and appended to the
   * configuration name in getSchemeFile.
   */
  public static final String DOT_SCHEME = ".xcscheme";

  @NotNull
  private final RunManagerImpl myRunManager;
  @NotNull
  private final XcodeMetaData myMetaData;
  /**
   * True only while updateSchemesAndRunConfigurations runs, so the run manager listener skips the
   * add, change and remove events that method fires itself.
   */
  private boolean isUpdating = false;
  @NotNull
  private Map<String, SchemeData> mySchemesMap = new THashMap<String, SchemeData>(); // name -> scheme
  @NotNull
  private Map<RunnerAndConfigurationSettings, XcodeScheme> myConfigurationToSchemeMap = new THashMap<RunnerAndConfigurationSettings, XcodeScheme>();

  @NotNull
  public static XcodeSchemesManager getInstance(@NotNull Project project) {
    if (project == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager.getInstance must not be null");
    }
    XcodeSchemesManager component = (XcodeSchemesManager)project.getComponent(XcodeSchemesManager.class);
    if (component == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/XcodeSchemesManager.getInstance must not return null");
    }
    return component;
  }

  /**
   * Registers a file listener, a run manager listener and a startup sync; with the system property
   * set, only the default-selection step is registered.
   */
  public XcodeSchemesManager(Project project) {
    super(project);
    myRunManager = (RunManagerImpl)RunManagerEx.getInstanceEx(project);
    myMetaData = XcodeMetaData.getInstance(project);

    // Only the exact string "true" disables scheme handling; any other value or no value leaves it
    // on.
    if ("true".equals(System.getProperty("appcode.schemes.disabled"))) {
      StartupManager.getInstance(project).registerStartupActivity(new Runnable() {
        @Override
        public void run() {
          XcodeSchemesManager.this.ensureDefaultConfiguration();
        }
      });
      // Scheme handling is disabled by a system property
      return;
    }

    project.getMessageBus().connect().subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      @Override
      public void before(@NotNull List<? extends VFileEvent> events) {
        if (events == null) {
          throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager$2.before must not be null");
        }
      }

      @Override
      public void after(@NotNull List<? extends VFileEvent> events) {
        if (events == null) {
          throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager$2.after must not be null");
        }
        // Directories are recomputed from the metadata for every batch, so a newly created
        // xcschemes folder counts as a schemes dir when its own creation event is checked.
        List<SchemesDir> schemesDirs = getSchemesDirs();
        for (SchemesDir eachDir : schemesDirs) {
          for (VFileEvent eachEvent : events) {
            // Non-strict ancestry, so an event on the schemes directory itself also matches; the
            // break ends the event scan for one dir only, so a batch touching two schemes dirs
            // runs two full updates.
            if (FileUtil.isAncestor(eachDir.file, new File(eachEvent.getPath()), false)) {
              updateSchemesAndRunConfigurations();
              break;
            }
          }
        }
      }
    });

    myRunManager.addRunManagerListener(new RunManagerAdapter() {
      @Override
      public void runConfigurationAdded(@NotNull RunnerAndConfigurationSettings settings) {
        if (settings == null) {
          throw new IllegalArgumentException(
            "Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager$3.runConfigurationAdded must not be null");
        }
        doUpdate(settings);
      }

      @Override
      public void runConfigurationChanged(@NotNull final RunnerAndConfigurationSettings settings) {
        if (settings == null) {
          throw new IllegalArgumentException(
            "Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager$3.runConfigurationChanged must not be null");
        }
        doUpdate(settings);
      }

      // Rewrites the scheme file of the added or changed configuration through one save routine.
      private void doUpdate(final RunnerAndConfigurationSettings settings) {
        if (XcodeSchemesManager.this.isUpdating) {
          return; // Triggered from our own updates
        }
        saveSchemeRoutine(new Consumer<List<Pair<File, ? extends SaveRunnable>>>() {
          @Override
          public void consume(List<Pair<File, ? extends SaveRunnable>> filesToSave) {
            XcodeSchemesManager.this.updateScheme(settings, filesToSave);
          }
        });
      }

      // Deletes the scheme file bound to the removed configuration, unless the removal came from a
      // full update.
      @Override
      public void runConfigurationRemoved(@NotNull final RunnerAndConfigurationSettings settings) {
        if (settings == null) {
          throw new IllegalArgumentException(
            "Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager$3.runConfigurationRemoved must not be null");
        }
        if (XcodeSchemesManager.this.isUpdating) {
          return; // Triggered from our own updates
        }
        saveSchemeRoutine(new Consumer<List<Pair<File, ? extends SaveRunnable>>>() {
          @Override
          public void consume(List<Pair<File, ? extends SaveRunnable>> filesToSave) {
            XcodeSchemesManager.this.deleteScheme(settings, filesToSave);
          }
        });
      }
    });

    // Runs the full sync on the UI thread before ensureDefaultConfiguration, so a configuration
    // created from a scheme can be selected instead of a new temporary one.
    StartupManager.getInstance(project).registerStartupActivity(new Runnable() {
      @Override
      public void run() {
        UIUtil.invokeLaterIfNeeded(new Runnable() {
          @Override
          public void run() {
            updateSchemesAndRunConfigurations();
            ensureDefaultConfiguration();
          }
        });
      }
    });
  }

  /**
   * Workspace dirs come first, then each project's dirs in metadata order; recollectSchemes relies
   * on this order when names clash.
   */
  private List<SchemesDir> getSchemesDirs() {
    LinkedHashSet<SchemesDir> result = new LinkedHashSet<SchemesDir>();
    collectSchemeDirs(myMetaData.getWorkspaceFile(), result);
    for (PBXProjectFile each : myMetaData.getAllProjects()) {
      collectSchemeDirs(each, result);
    }
    return new ArrayList<SchemesDir>(result);
  }

  /**
   * A null container, such as a missing workspace, adds nothing; the user data dir is listed
   * before the shared one.
   */
  private static void collectSchemeDirs(@Nullable XCContainer container, Collection<SchemesDir> result) {
    if (container == null) {
      return;
    }
    addSchemesDir(container.getUserDataDir(), container, false, result);
    addSchemesDir(container.getSharedDataDir(), container, true, result);
  }

  /**
   * Only direct child directories named xcschemes in any letter case are added; a null dir or a
   * failed listing (listFiles returns null) adds nothing.
   */
  private static void addSchemesDir(File dir, XCContainer container, boolean shared, Collection<SchemesDir> result) {
    File[] children = dir == null
                      ? null
                      : dir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                          return file.getName().equalsIgnoreCase(SCHEMES_DIR) && file.isDirectory();
                        }
                      });

    if (children != null) {
      for (File eachChild : children) {
        result.add(new SchemesDir(eachChild, container, shared));
      }
    }
  }

  /**
   * Sequence: read all schemes, index configurations by name, drop or queue configurations without
   * a scheme, recreate those whose scheme needs another type, create configurations for unmatched
   * schemes, then replace the maps and, inside one save routine, fill configurations from schemes
   * and write schemes for queued configurations.
   */
  private synchronized void updateSchemesAndRunConfigurations() {
    isUpdating = true;

    final Map<String, SchemeData> schemes = recollectSchemes();
    LinkedHashMap<String, RunnerAndConfigurationSettings> configs = getRunConfigurationsMap(myRunManager);
    LinkedHashSet<RunnerAndConfigurationSettings> newConfigs = new LinkedHashSet<RunnerAndConfigurationSettings>();
    LinkedHashMap<String, SchemeData> newSchemes = new LinkedHashMap<String, SchemeData>(schemes);
    // Schemes not already matched by a configuration name; for example, schemes {A, B} and
    // configurations {A, C} leave {B} to be created.
    newSchemes.keySet().removeAll(configs.keySet());

    LinkedHashMap<SchemeData, OCRunConfigurationType> configsTypes = new LinkedHashMap<SchemeData, OCRunConfigurationType>();

    for (Map.Entry<String, RunnerAndConfigurationSettings> each : configs.entrySet()) {
      RunnerAndConfigurationSettings settings = each.getValue();
      SchemeData schemeData = schemes.get(each.getKey());
      if (schemeData == null) {
        // Configurations of other types without a scheme are left untouched.
        OCRunConfiguration config = getConfig(settings);
        if (config != null) {
          if (config.getSchemeName() == null) {
            // A config not yet bound to a scheme
            newConfigs.add(settings);
          }
          else {
            // A config whose scheme no longer exists
            myRunManager.removeConfiguration(settings);
          }
        }
      }
      else {
        OCRunConfigurationType type = schemeData.scheme.getRunConfigurationType(myProject);
        // A scheme whose configuration type differs from the existing one gets its configuration
        // removed and recreated; the type is cached so the second loop does not compute it again.
        if (type != settings.getType()) {
          myRunManager.removeConfiguration(settings);
          newSchemes.put(schemeData.scheme.getName(), schemeData);
          configsTypes.put(schemeData, type);
        }
      }
    }

    for (SchemeData each : newSchemes.values()) {
      OCRunConfigurationType type = configsTypes.get(each);
      if (type == null) {
        type = each.scheme.getRunConfigurationType(myProject);
      }
      // Created under the scheme's name so the fill step below pairs it with its scheme by name.
      RunnerAndConfigurationSettings settings = myRunManager.createRunConfiguration(each.scheme.getName(), type.getFactory());
      OCRunConfiguration config = (OCRunConfiguration) settings.getConfiguration();
      config.setContainer(each.container);
      // The scheme directory's shared flag decides whether the new configuration is stored as
      // shared.
      myRunManager.addConfiguration(settings, each.shared);
    }

    // The maps are replaced before the save routine so that updateScheme, called for queued
    // configurations, adds to the fresh state.
    mySchemesMap = schemes;
    myConfigurationToSchemeMap = new THashMap<RunnerAndConfigurationSettings, XcodeScheme>();

    saveSchemeRoutine(new Consumer<List<Pair<File, ? extends SaveRunnable>>>() {
      @Override
      public void consume(List<Pair<File, ? extends SaveRunnable>> schemesToSave) {
        // Configurations are re-read because the steps above removed and added some.
        for (RunnerAndConfigurationSettings each : getRunConfigurationsMap(myRunManager).values()) {
          SchemeData scheme = schemes.get(each.getName());
          if (scheme != null) {
            myConfigurationToSchemeMap.put(each, scheme.scheme);
            fillConfigurationFrom(each, scheme, schemesToSave);
          }
          else {
            OCRunConfiguration config = getConfig(each);
            if (config != null) {
              // Any OC configuration without a same-named scheme is unbound here; those queued in
              // newConfigs are bound again by updateScheme below.
              config.setSchemeName(null);
            }
          }
        }
        for (RunnerAndConfigurationSettings each : newConfigs) {
          updateScheme(each, schemesToSave);
        }
      }
    });

    isUpdating = false;
  }

  /**
   * The consumer only queues (file, action) pairs; nothing touches the disk until the files are
   * made writable, and actions run in the order they were queued.
   */
  private void saveSchemeRoutine(Consumer<List<Pair<File, ? extends SaveRunnable>>> consumer) {
    List<Pair<File, ? extends SaveRunnable>> schemesToSave = new ArrayList<Pair<File, ? extends SaveRunnable>>();
    consumer.consume(schemesToSave);

    List<Pair<VirtualFile, SaveRunnable>> pairsToSave = new ArrayList<Pair<VirtualFile, SaveRunnable>>();
    Set<VirtualFile> filesToSave = new HashSet<VirtualFile>();
    for (Pair<File, ? extends SaveRunnable> each : schemesToSave) {
      // Returns null for a file the file system does not know yet, such as a scheme about to be
      // created; such pairs are kept with a null file.
      VirtualFile vFile = LocalFileSystem.getInstance().findFileByIoFile(each.first);
      ContainerUtil.addIfNotNull(filesToSave, vFile);
      pairsToSave.add(Pair.create(vFile, (SaveRunnable)each.second));
    }

    // ensureFilesWritable may ask the user or the version control system; files still read-only
    // afterwards are collected for skipping.
    Set<VirtualFile> toSkip = new HashSet<VirtualFile>(
      Arrays.asList(ReadonlyStatusHandler.getInstance(myProject).ensureFilesWritable(filesToSave).getReadonlyFiles()));

    List<IOException> errors = new ArrayList<IOException>();
    for (Pair<VirtualFile, SaveRunnable> each : pairsToSave) {
      // Actions with no virtual file always run, since there was nothing to make writable;
      // read-only files are silently skipped.
      if (each.first == null || !toSkip.contains(each.first)) {
        try {
          each.second.save();
        }
        catch (IOException e) {
          errors.add(e);
        }
      }
    }
    // All IOExceptions are gathered first, so one failed file does not stop the rest from being
    // written.
    reportSavingError(errors);
  }

  /**
   * Within each dir, files are sorted by name ignoring case; across dirs a later scheme with the
   * same name replaces an earlier one, so a project's scheme overrides a workspace scheme of that
   * name.
   */
  private LinkedHashMap<String, SchemeData> recollectSchemes() {
    LinkedHashMap<String, SchemeData> newSchemes = new LinkedHashMap<String, SchemeData>();
    for (SchemesDir eachDir : getSchemesDirs()) {
      File[] children = eachDir.file.listFiles(new FileFilter() {
        @Override
        public boolean accept(File file) {
          return StringUtil.endsWithIgnoreCase(file.getName(), DOT_SCHEME) && !file.isDirectory();
        }
      });
      if (children != null) {
        Arrays.sort(children, new Comparator<File>() {
          @Override
          public int compare(File o1, File o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
          }
        });
        for (File eachScheme : children) {
          try {
            XcodeScheme scheme = XcodeScheme.load(eachScheme);
            newSchemes.put(scheme.getName(), new SchemeData(scheme, eachDir.container, eachDir.shared));
          }
          catch (IOException e) {
            // Unreadable scheme files are logged and skipped, so they produce no run
            // configuration.
            OCLog.LOG.info("Cannot read scheme file: " + eachScheme, e);
          }
        }
      }
    }
    return newSchemes;
  }

  /**
   * Keeps the first configuration in sorted order for each name; later duplicates are ignored for
   * scheme matching.
   */
  private static LinkedHashMap<String, RunnerAndConfigurationSettings> getRunConfigurationsMap(@NotNull RunManagerEx runManager) {
    if (runManager == null) {
      throw new IllegalArgumentException(
        "Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager.getRunConfigurationsMap must not be null");
    }
    LinkedHashMap<String, RunnerAndConfigurationSettings> result = new LinkedHashMap<String, RunnerAndConfigurationSettings>();
    for (RunnerAndConfigurationSettings each : runManager.getSortedConfigurations()) {
      if (result.containsKey(each.getName())) {
        continue;
      }
      result.put(each.getName(), each);
    }
    return result;
  }

  @NotNull
  public synchronized Collection<XcodeScheme> getSchemes() {
    Collection collection = Collections
      .unmodifiableCollection(ContainerUtil.map(mySchemesMap.values(), new Function<SchemeData, XcodeScheme>() {
        @Override
        public XcodeScheme fun(SchemeData data) {
          return data.scheme;
        }
      }));
    if (collection == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/XcodeSchemesManager.getSchemes must not return null");
    }
    return collection;
  }

  @Nullable
  public synchronized XcodeScheme findScheme(@Nullable String name) {
    SchemeData data = mySchemesMap.get(name);
    return data == null ? null : data.scheme;
  }

  @Nullable
  public synchronized XcodeScheme findScheme(@Nullable RunnerAndConfigurationSettings settings) {
    return myConfigurationToSchemeMap.get(settings);
  }

  /**
   * Compares by identity, so a scheme object that has been replaced under its name reports false
   * even if the name still exists.
   */
  public synchronized boolean isShared(@Nullable XcodeScheme each) {
    SchemeData found = each == null ? null : mySchemesMap.get(each.getName());
    return found != null && found.scheme == each && found.shared;
  }

  @Nullable
  public synchronized XCContainer getContainer(@Nullable XcodeScheme each) {
    SchemeData found = each == null ? null : mySchemesMap.get(each.getName());
    return found == null || found.scheme != each ? null : found.container;
  }

  /**
   * Does nothing for an empty list; otherwise joins all messages with newlines into one error
   * notification.
   */
  private void reportSavingError(List<IOException> errors) {
    if (errors.isEmpty()) {
      return;
    }
    String message = StringUtil.join(errors, new Function<IOException, String>() {
      @Override
      public String fun(IOException e) {
        return e.getMessage();
      }
    }, "\n");
    OCNotifications.MESSAGES
      .createNotification(StringUtil.pluralize("Cannot save scheme"), message, NotificationType.ERROR, null)
      .notify(myProject);
  }

  @Nullable
  private static OCRunConfiguration getConfig(@Nullable RunnerAndConfigurationSettings settings) {
    RunConfiguration result = settings == null ? null : settings.getConfiguration();
    return result instanceof OCRunConfiguration ? (OCRunConfiguration)result : null;
  }

  @NotNull
  private static File getSchemeFile(@NotNull OCRunConfiguration config,
                                    @NotNull XCContainer container,
                                    boolean shared) {
    if (config == null) {
      throw new IllegalArgumentException(
        "Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager.getSchemeFile must not be null");
    }
    if (container == null) {
      throw new IllegalArgumentException(
        "Argument 1 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager.getSchemeFile must not be null");
    }
    File dataDir = shared ? container.getSharedDataDir() : container.getUserDataDir();
    File file = new File(dataDir, SCHEMES_DIR + '/' + config.getName() + DOT_SCHEME);
    if (file == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/execution/XcodeSchemesManager.getSchemeFile must not return null");
    }
    return file;
  }

  /**
   * Map entries are dropped only when they still hold this exact scheme object; the file deletion
   * itself is queued and runs later in the save routine.
   */
  private synchronized void deleteScheme(@Nullable RunnerAndConfigurationSettings settings,
                                         List<Pair<File, ? extends SaveRunnable>> filesToSave) {
    XcodeScheme scheme = findScheme(settings);
    if (scheme == null) {
      return;
    }

    String name = scheme.getName();
    SchemeData found = mySchemesMap.get(name);
    if (found != null && found.scheme == scheme) {
      mySchemesMap.remove(name);
      myConfigurationToSchemeMap.remove(settings);
    }

    filesToSave.add(Pair.create(scheme.getFile(), new SaveRunnable() {
      @Override
      public void save() throws IOException {
        scheme.deleteFile();
      }
    }));
  }

  /**
   * Skips settings that are not OC configurations or have no container; otherwise rebuilds the
   * scheme at the path given by the current name and shared flag, keeping the old document so
   * content not taken from the configuration survives.
   */
  private synchronized void updateScheme(@Nullable RunnerAndConfigurationSettings settings,
                                         List<Pair<File, ? extends SaveRunnable>> filesToSave) {
    if (settings == null) {
      return;
    }
    OCRunConfiguration config = getConfig(settings);
    if (config == null) {
      return;
    }
    XCContainer container = config.getContainer();
    if (container == null) {
      return;
    }

    final XcodeScheme existingScheme = findScheme(settings);
    if (existingScheme != null) {
      // Old entries are removed first so the put below reports only a different scheme that
      // already used the new name.
      mySchemesMap.remove(existingScheme.getName());
      myConfigurationToSchemeMap.remove(settings);
    }

    boolean shared = myRunManager.isConfigurationShared(settings);
    File file = getSchemeFile(config, container, shared);
    XcodeScheme scheme;

    if (existingScheme != null) {
      scheme = XcodeScheme.create(file, existingScheme.getDocument());
    }
    else {
      scheme = XcodeScheme.create(file);
    }

    SchemeData oldSchemeData = mySchemesMap.put(scheme.getName(), new SchemeData(scheme, container, shared));
    myConfigurationToSchemeMap.put(settings, scheme);
    config.setSchemeName(scheme.getName());
    // fillFrom runs after the maps and the scheme name are set, and the isChanged check below
    // depends on it.
    scheme.fillFrom(config);

    // A rename or a shared toggle moves the file; for example, renaming App to App2 queues
    // deletion of App.xcscheme and a save of App2.xcscheme.
    if (existingScheme != null && !FileUtil.filesEqual(existingScheme.getFile(), scheme.getFile())) {
      filesToSave.add(Pair.create(existingScheme.getFile(), new SaveRunnable() {
        @Override
        public void save() throws IOException {
          existingScheme.deleteFile();
        }
      }));
    }

    // A different scheme already registered under the new name is displaced, and its file is
    // deleted when it differs from the new one.
    if (oldSchemeData != null && !FileUtil.filesEqual(oldSchemeData.scheme.getFile(), scheme.getFile())) {
      filesToSave.add(Pair.create(oldSchemeData.scheme.getFile(), new SaveRunnable() {
        @Override
        public void save() throws IOException {
          oldSchemeData.scheme.deleteFile();
        }
      }));
    }

    // Unchanged schemes are not written, which avoids touching files on every configuration event.
    if (scheme.isChanged()) {
      filesToSave.add(Pair.create(scheme.getFile(), new SaveRunnable() {
        @Override
        public void save() throws IOException {
          scheme.save();
        }
      }));
    }
  }

  /**
   * Copies sharing, container, scheme name and scheme settings into the configuration; does
   * nothing when any argument is null or the settings are not an OC configuration.
   */
  private void fillConfigurationFrom(@Nullable RunnerAndConfigurationSettings settings,
                                     @Nullable final SchemeData data,
                                     List<Pair<File, ? extends SaveRunnable>> filesToSave) {
    OCRunConfiguration config = getConfig(settings);
    if (settings == null || config == null || data == null) {
      return;
    }
    myRunManager.shareConfiguration(config, data.shared);
    config.setContainer(data.container);
    config.setSchemeName(data.scheme.getName());
    data.scheme.applyTo(config);
    // Preparing the scheme for building can modify it, so the changed check follows this call.
    data.scheme.configureSchemeForBuilding(config);

    if (data.scheme.isChanged()) {
      filesToSave.add(Pair.create(data.scheme.getFile(), new SaveRunnable() {
        @Override
        public void save() throws IOException {
          data.scheme.save();
        }
      }));
    }

    // The change event reaches this manager's listener, which ignores it because this runs inside
    // a full update.
    myRunManager.fireRunConfigurationChanged(settings);
  }

  /**
   * When nothing is selected, selects the first configuration of the first type that has any; only
   * when there are none does it add a temporary configuration, stored as shared only in unit test
   * mode.
   */
  private void ensureDefaultConfiguration() {
    RunnerAndConfigurationSettings config = myRunManager.getSelectedConfiguration();
    if (config != null) {
      return;
    }
    for (ConfigurationType eachType : myRunManager.getConfigurationFactories()) {
      RunnerAndConfigurationSettings[] existing = myRunManager.getConfigurationSettings(eachType);
      if (existing.length == 0) {
        continue;
      }
      myRunManager.setSelectedConfiguration(existing[0]);
      return;
    }
    RunnerAndConfigurationSettings settings = myRunManager
      .createRunConfiguration("Default", OCAppRunConfigurationType.getInstance().getFactory());
    settings.setName(((OCRunConfiguration)settings.getConfiguration()).suggestedName());
    settings.setTemporary(true);
    myRunManager.addConfiguration(settings, ApplicationManager.getApplication().isUnitTestMode());
    myRunManager.setSelectedConfiguration(settings);
  }

  /**
   * One discovered xcschemes directory, with its owning container and whether it came from the
   * shared data dir.
   */
  private static class SchemesDir {
    @NotNull
    private final File file;
    @NotNull
    private final XCContainer container;
    private final boolean shared;

    private SchemesDir(@NotNull File file, @NotNull XCContainer container, boolean shared) {
      if (file == null) {
        throw new IllegalArgumentException(
          "Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager$SchemesDir.<init> must not be null");
      }
      if (container == null) {
        throw new IllegalArgumentException(
          "Argument 1 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager$SchemesDir.<init> must not be null");
      }
      this.file = file;
      this.container = container;
      this.shared = shared;
    }
  }

  /**
   * A loaded scheme with its container and its shared flag; the flag later decides whether the
   * paired configuration is shared.
   */
  private static class SchemeData {
    @NotNull
    private final XcodeScheme scheme;
    @NotNull
    private final XCContainer container;
    private final boolean shared;

    private SchemeData(@NotNull XcodeScheme scheme, @NotNull XCContainer container, boolean shared) {
      if (scheme == null) {
        throw new IllegalArgumentException(
          "Argument 0 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager$SchemeData.<init> must not be null");
      }
      if (container == null) {
        throw new IllegalArgumentException(
          "Argument 1 for @NotNull parameter of com/jetbrains/cidr/execution/XcodeSchemesManager$SchemeData.<init> must not be null");
      }
      this.scheme = scheme;
      this.container = container;
      this.shared = shared;
    }
  }

  /**
   * A deferred disk action that saveSchemeRoutine runs only after the write-access check; it may
   * save a file or delete one.
   */
  private static interface SaveRunnable {
    void save() throws IOException;
  }
}
