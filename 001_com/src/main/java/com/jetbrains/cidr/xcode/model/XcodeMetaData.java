/*
 * Keeps the model of the Xcode project or workspace opened in an IDE project: which file was
 * opened, the root and linked project files, their member files, frameworks, library roots and
 * language kind, plus saving and reloading them. The workspace and root projects are read lazily
 * once, under a lock. Every other piece sits in a chain of CachedValues, each depending on
 * modification trackers and on the caches it reads, so the chain recomputes from all projects down
 * to project files and language kind. A VFS listener compares parsed project files before and
 * after each refresh; if any changed or was deleted, it announces a reload, closes the project and
 * reopens it from the same file. openProject passes the chosen file to the new instance's
 * constructor as user data on the base directory.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.SettingsSavingComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.components.impl.stores.IProjectStore;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ex.ProjectEx;
import com.intellij.openapi.project.ex.ProjectManagerEx;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.platform.PlatformProjectOpenProcessor;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.Alarm;
import com.intellij.util.Function;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MostlySingularMultiMap;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.execution.HeadersSearchPath;
import com.jetbrains.cidr.frameworks.AppleFramework;
import com.jetbrains.cidr.frameworks.LocalFramework;
import com.jetbrains.cidr.frameworks.ProjectHeadersContext;
import com.jetbrains.cidr.frameworks.SdkFileSystemItem;
import com.jetbrains.objc.XcodeProjFileType;
import com.jetbrains.objc.XcodeWorkspaceFileType;
import com.jetbrains.objc.psi.OCFile;
import com.jetbrains.objc.psi.OCLanguageKind;
import com.jetbrains.objc.psi.impl.OCFileImpl;
import com.jetbrains.objc.psi.resolve.AdHocSdkFileSystemItem;
import com.jetbrains.objc.symbols.FileSymbolTable;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stored in the project file for the default storage scheme, or in xcode.xml under the config
 * directory for directory-based projects.
 */
@State(
  name = "XcodeMetaData",
  storages = {
  @Storage(file = "$PROJECT_FILE$", scheme = StorageScheme.DEFAULT),
  @Storage(file = "$PROJECT_CONFIG_DIR$/xcode.xml", scheme = StorageScheme.DIRECTORY_BASED)
})
public class XcodeMetaData implements SettingsSavingComponent, PersistentStateComponent<Element> {
  
  // One instance per project, obtained through the project's service registry.
  @NotNull
  public static XcodeMetaData getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, XcodeMetaData.class);
  }

  // True only when the file's type is the Xcode project or Xcode workspace type; null gives false.
  public static boolean canOpenProject(@Nullable VirtualFile file) {
    return file != null && isSupportedFile(file.getFileType());
  }

  // Same check by name alone, resolving the type through the registry, so the file need not exist
  // in the VFS.
  public static boolean canOpenProject(@Nullable String fileName) {
    return fileName != null && isSupportedFile(FileTypeRegistry.getInstance().getFileTypeByFileName(fileName));
  }

  private static boolean isSupportedFile(@Nullable FileType type) {
    return type == XcodeProjFileType.INSTANCE || type == XcodeWorkspaceFileType.INSTANCE;
  }

  // Carries the chosen project or workspace file from openProject to the constructor of the
  // project being opened; the constructor reads it and then clears it.
  private static final Key<VirtualFile> FILE_TO_OPEN_KEY = Key.create(XcodeMetaData.class.getName() + ".FILE_TO_OPEN_KEY");

  // Returns null for unsupported files. If an open project already has the file's parent as its
  // base directory, that project is focused and returned without opening anything, even when a
  // different Xcode file in the same folder was chosen. Otherwise the file is attached to the
  // directory and the directory is opened.
  @Nullable
  public static Project openProject(@NotNull VirtualFile virtualFile, @Nullable Project projectToClose, boolean forceOpenInNewFrame) {
    if (!canOpenProject(virtualFile)) {
      return null;
    }

    // Synchronous, recursive refresh, so the VFS reflects what is on disk before the project reads
    // it.
    virtualFile.refresh(false, true);
    VirtualFile baseDir = virtualFile.getParent(); // the project dir is the parent
    Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
    for (Project project : openProjects) {
      IProjectStore projectStore = ((ProjectEx)project).getStateStore();
      VirtualFile existingBaseDir = projectStore.getProjectBaseDir();
      if (Comparing.equal(baseDir, existingBaseDir)) {
        ProjectUtil.focusProjectWindow(project, false);
        return project;
      }
    }

    // Must be set before doOpenProject, because the constructor of the new project's instance
    // reads it while the project is created.
    baseDir.putUserData(FILE_TO_OPEN_KEY, virtualFile);
    return PlatformProjectOpenProcessor.getInstance().doOpenProject(baseDir, projectToClose, forceOpenInNewFrame);
  }

  private final Project myProject;

  // Volatile because it is set by the constructor, loadState or discovery in
  // readWorkspaceAndRootProjects, and read from other threads.
  @Nullable
  private volatile VirtualFile myProjectOrWorkspaceFile;

  // Guards the one-time read of the workspace and root projects.
  private final Object myWorkspaceAndRootProjectsLock = new Object();

  // Filled once by getWorkspaceAndRootProjects and never reset in this class, so a change of
  // workspace or root projects takes a reload of the whole project.
  @Nullable
  private volatile Pair<XCWorkspaceFile, Collection<PBXProjectFile>> myWorkspaceAndRootProjectsCache;

  // The workspace file plus each project as ParsedProjectFile; the VFS listener uses this to find
  // what a change touched.
  private final CachedValue<Collection<ParsedProjectFile>> myParsedProjectFilesCache;

  private final CachedValue<Collection<PBXProjectFile>> myAllProjectsCache;
  // First: every member file of all projects; second: those files keyed by lowercased name.
  private final CachedValue<Pair<Collection<VirtualFile>, MostlySingularMultiMap<String, VirtualFile>>> myProjectFilesCache;
  private final CachedValue<List<AppleFramework>> myAllFrameworksCache;
  private final CachedValue<Collection<PsiFileSystemItem>> myLibraryRootsCache;
  private final CachedValue<Collection<VirtualFile>> myAllLibraryFilesCache;
  private final CachedValue<Collection<VirtualFile>> myLibraryFilesToBuildSymbolsCache;
  private final CachedValue<OCLanguageKind> myProjectKind;

  private final XcodeProjectModificationTracker myModificationTracker;

  // Order matters here: the tracker must exist before the caches are built, because each
  // createCachedValue call evaluates tracker getters for its dependency list immediately.
  public XcodeMetaData(final Project project) {
    myProject = project;

    VirtualFile baseDir = myProject.getBaseDir();
    if (baseDir != null) {
      // Taken and cleared at once, so a later project on the same directory does not inherit a
      // stale file.
      myProjectOrWorkspaceFile = baseDir.getUserData(FILE_TO_OPEN_KEY);
      baseDir.putUserData(FILE_TO_OPEN_KEY, null);
    }

    listenForProjectFileChanges(project);

    myModificationTracker = new XcodeProjectModificationTracker(project);

    myParsedProjectFilesCache = createCachedValue(new Computable<Collection<ParsedProjectFile>>() {
      public Collection<ParsedProjectFile> compute() {
        return Collections.unmodifiableCollection(collectParsedProjectFiles());
      }
    }, myModificationTracker.getLinkedProjectsChangesTracker());

    myAllProjectsCache = createCachedValue(new Computable<Collection<PBXProjectFile>>() {
      public Collection<PBXProjectFile> compute() {
        return Collections.unmodifiableCollection(collectAllProjects());
      }
    }, myModificationTracker.getLinkedProjectsChangesTracker());

    // Keying by lowercased name makes lookups case-insensitive: "View.H" and "view.h" both sit
    // under "view.h". This cache also lists the all-projects cache as a dependency.
    myProjectFilesCache = createCachedValue(
      new Computable<Pair<Collection<VirtualFile>, MostlySingularMultiMap<String, VirtualFile>>>() {
        public Pair<Collection<VirtualFile>, MostlySingularMultiMap<String, VirtualFile>> compute() {
          Collection<VirtualFile> files = collectProjectFiles();
          MostlySingularMultiMap<String, VirtualFile> names = new MostlySingularMultiMap<String, VirtualFile>();
          for (VirtualFile file : files) {
            names.add(file.getName().toLowerCase(), file);
          }

          return Pair.create(Collections.unmodifiableCollection(files), names);
        }
      }, myAllProjectsCache, myModificationTracker.getReferencesChangesTracker());

    // Frameworks also depend on the frameworks and build-settings trackers, since both target
    // headers and framework references feed them.
    myAllFrameworksCache = createCachedValue(new Computable<List<AppleFramework>>() {
      public List<AppleFramework> compute() {
        return Collections.unmodifiableList(collectFrameworks());
      }
    }, myModificationTracker.getReferencesChangesTracker(),
                                             myModificationTracker.getFrameworksChangesTracker(),
                                             myModificationTracker.getBuildSettingsChangesTracker()
    );

    // Library roots follow the frameworks cache and the builds tracker, because the active
    // configuration's SDK and header search paths shape them.
    myLibraryRootsCache = createCachedValue(new Computable<Collection<PsiFileSystemItem>>() {
      public Collection<PsiFileSystemItem> compute() {
        return Collections.unmodifiableCollection(collectLibraryRoots());
      }
    }, myAllFrameworksCache, myModificationTracker.getBuildsTracker());

    // Both library-file caches derive from the library roots and list that cache as their only
    // extra dependency.
    myAllLibraryFilesCache = createCachedValue(new Computable<Collection<VirtualFile>>() {
      public Collection<VirtualFile> compute() {
        return Collections.unmodifiableCollection(collectLibraryFiles());
      }
    }, myLibraryRootsCache);

    myLibraryFilesToBuildSymbolsCache = createCachedValue(new Computable<Collection<VirtualFile>>() {
      public Collection<VirtualFile> compute() {
        return Collections.unmodifiableCollection(collectLibraryFilesToBuildSymbols());
      }
    }, myLibraryRootsCache);

    myProjectKind = createCachedValue(new Computable<OCLanguageKind>() {
      public OCLanguageKind compute() {
        return calcProjectKind();
      }
    }, myModificationTracker.getReferencesChangesTracker());

    // Runs save requests on the Swing thread; the project is its parent, so pending requests go
    // away with the project.
    mySaveAlarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD, project);
  }

  // before() records parsed files lying under a deleted item and snapshots the old text of parsed
  // files under a refresh-driven content change. after() adds those whose text now differs,
  // reloads once for the whole batch, then clears both collections so nothing carries over to the
  // next batch. Content changes that do not come from a refresh are not examined.
  private void listenForProjectFileChanges(Project project) {
    MessageBusConnection connection = project.getMessageBus().connect();
    connection.subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
      private final List<ParsedProjectFile> myChangedFiles = new ArrayList<ParsedProjectFile>();
      private final Map<ParsedProjectFile, CharSequence> myContentsBeforeEvent = new THashMap<ParsedProjectFile, CharSequence>();

      public void before(@NotNull List<? extends VFileEvent> events) {
        for (VFileEvent event : events) {
          if (event instanceof VFileDeleteEvent) {
            // A deleted directory counts for every parsed file inside it, because the test below
            // is ancestry, not equality.
            for (ParsedProjectFile each : findParsedFilesUnder(event.getFile())) {
              myChangedFiles.add(each);
            }
          }
          else if (event instanceof VFileContentChangeEvent && event.isFromRefresh()) {
            for (ParsedProjectFile each : findParsedFilesUnder(event.getFile())) {
              // Loaded in before(), while the VFS still holds the pre-change content.
              myContentsBeforeEvent.put(each, LoadTextUtil.loadText(each.getFile()));
            }
          }
        }
      }

      @NotNull
      private List<ParsedProjectFile> findParsedFilesUnder(@NotNull VirtualFile under) {
        final List<ParsedProjectFile> result = new SmartList<ParsedProjectFile>();
        for (final ParsedProjectFile each : XcodeMetaData.getInstance(myProject).getParsedProjectFiles()) {
          // Non-strict ancestry, so the changed item matching the parsed file itself also counts.
          if (VfsUtil.isAncestor(under, each.getFile(), false)) {
            result.add(each);
          }
        }
        return result;
      }

      public void after(@NotNull List<? extends VFileEvent> events) {
        for (Map.Entry<ParsedProjectFile, CharSequence> each : myContentsBeforeEvent.entrySet()) {
          final ParsedProjectFile eachFile = each.getKey();
          // A refresh that leaves the text equal, such as a timestamp-only touch, does not trigger
          // a reload.
          if (!Comparing.equal(each.getValue(), LoadTextUtil.loadText(eachFile.getFile()))) {
            myChangedFiles.add(eachFile);
          }
        }
        if (!myChangedFiles.isEmpty()) {
          reloadProject(myChangedFiles);
        }
        myChangedFiles.clear();
        myContentsBeforeEvent.clear();
      }
    });
  }

  // Every cache gets the build-configuration and references trackers in addition to its own
  // dependencies; the list is rebuilt on each computation. The false argument turns off tracking
  // of the computed value itself as a dependency.
  private <T> CachedValue<T> createCachedValue(final Computable<T> computable, final Object... dependencies) {
    return CachedValuesManager.getManager(myProject).createCachedValue(new CachedValueProvider<T>() {
      public Result<T> compute() {
        final List<Object> allDeps = new ArrayList<Object>();
        allDeps.addAll(Arrays.asList(myModificationTracker.getBuildConfigurationChangesTracker(),
                                     myModificationTracker.getReferencesChangesTracker()));
        allDeps.addAll(Arrays.asList(dependencies));
        return Result.create(computable.compute(), allDeps.toArray());
      }
    }, false);
  }

  // Workspace first, then projects in all-projects order; entries for which
  // ParsedProjectFile.create returns null are dropped.
  private Collection<ParsedProjectFile> collectParsedProjectFiles() {
    ArrayList<ParsedProjectFile> result = new ArrayList<ParsedProjectFile>();
    ContainerUtil.addIfNotNull(result, ParsedProjectFile.create(getWorkspaceFile()));
    for (PBXProjectFile each : getAllProjects()) {
      ContainerUtil.addIfNotNull(result, ParsedProjectFile.create(each));
    }
    return result;
  }

  // Insertion order is each root followed depth-first by its linked projects. For roots A and B,
  // where A links C and C links A back, the result is A, C, B: the cycle stops in
  // collectLinkedProjects.
  private Collection<PBXProjectFile> collectAllProjects() {
    Set<PBXProjectFile> result = new LinkedHashSet<PBXProjectFile>();
    for (PBXProjectFile each : getRootProjects()) {
      collectLinkedProjects(each, result);
    }
    return result;
  }

  // A set, so a file belonging to several projects appears once.
  private Collection<VirtualFile> collectProjectFiles() {
    Set<VirtualFile> result = new THashSet<VirtualFile>();
    for (PBXProjectFile each : getAllProjects()) {
      result.addAll(each.getFiles());
    }
    return result;
  }

  private static void collectLinkedProjects(@NotNull PBXProjectFile project, @NotNull Set<PBXProjectFile> result) {
    // Set.add returns false for a project already visited, which ends recursion on cycles and
    // shared links.
    if (!result.add(project)) return;
    for (PBXProjectFile each : project.getDirectlyLinkedProjects()) {
      collectLinkedProjects(each, result);
    }
  }

  // Collects from three sources in this order: local frameworks built from framework or
  // static-library targets, framework references in build files that resolve to a file, and
  // .framework entries in Xcode's developer Library/Frameworks directory. The linked set keeps
  // first-seen order.
  private List<AppleFramework> collectFrameworks() {
    Set<AppleFramework> result = new LinkedHashSet<AppleFramework>();

    addLocalFrameworksInTargets(result, getTargets(PBXNativeTarget.class));

    for (PBXProjectFile eachProject : getAllProjects()) {
      for (PBXBuildFile eachBuildFile : eachProject.getBuildFiles()) {
        PBXReference ref = eachBuildFile.getFileRef();
        if (ref == null || !ref.isFramework()) continue;

        VirtualFile home = ref.findFile();
        if (home == null) continue;

        result.add(new AppleFramework(myProject, null, home));
      }
    }

    File developerFrameworks = Xcode.getSubFile("Library/Frameworks");
    // listFiles returns null when the directory is absent or unreadable; that source is then
    // skipped.
    File[] frameworks = developerFrameworks.listFiles();
    if (frameworks != null) {
      for (File framework : frameworks) {
        // refreshAndFindFileByIoFile makes the VFS aware of entries it has not seen before.
        VirtualFile devFrameworkHome = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(framework);
        if (devFrameworkHome != null && devFrameworkHome.getName().endsWith(".framework")) {
          result.add(new AppleFramework(myProject, null, devFrameworkHome));         
        }
      }
    }

    return new ArrayList<AppleFramework>(result);
  }

  // Only framework or static-library targets that have a headers phase contribute. Headers that do
  // not resolve are dropped, so a target whose headers all fail still yields a LocalFramework with
  // an empty list.
  private void addLocalFrameworksInTargets(Set<AppleFramework> result, List<PBXNativeTarget> targets) {
    for (PBXNativeTarget target : targets) {
      if (!target.isFramework() && !target.isStaticLibrary()) continue;

      PBXBuildPhase headersPhase = target.getBuildPhase(PBXBuildPhase.Type.HEADERS);
      if (headersPhase != null) {
        List<VirtualFile> headers = new ArrayList<VirtualFile>();
        for (PBXBuildFile eachFile : headersPhase.getFiles()) {
          final VirtualFile file = eachFile.findFile();
          if (file != null) {
            headers.add(file);
          }
        }
        result.add(new LocalFramework(myProject, target, headers));
      }
    }
  }
  
  // The project-headers context always comes first. With an active configuration, all frameworks
  // are wrapped together with its SDK in one AdHocSdkFileSystemItem; without one, they are added
  // one by one and no header search paths are added. Search paths that exist as directories and
  // map to a PSI directory are then added, expanded when marked recursive.
  @NotNull
  private Collection<PsiFileSystemItem> collectLibraryRoots() {
    Collection<PsiFileSystemItem> result = new ArrayList<PsiFileSystemItem>();

    result.add(new ProjectHeadersContext(myProject));

    final List<AppleFramework> frameworks = getFrameworks();
    final BuildConfiguration config = BuildConfigurationManager.getInstance(myProject).getActiveConfiguration();
    
    if (config != null) {
      result.add(new AdHocSdkFileSystemItem(myProject, config.getSdk(), frameworks));
    }
    else {
      result.addAll(frameworks);
    }

    if (config != null) {
      for (HeadersSearchPath relPath : config.getAllHeaderSearchPaths()) {
        final VirtualFile vFile = LocalFileSystem.getInstance().findFileByIoFile(relPath.getFile());
        if (vFile != null && vFile.isDirectory()) {
          final PsiManager manager = PsiManager.getInstance(myProject);
          final PsiDirectory psiDirectory = manager.findDirectory(vFile);
          if (psiDirectory != null) {
            addToRoots(result, psiDirectory, relPath.isRecursive());
          }
        }
      }
    }

    return result;
  }

  private static void addToRoots(final Collection<PsiFileSystemItem> roots,
                                 final PsiDirectory psiDirectory,
                                 boolean recursive) {
    roots.add(psiDirectory);
    // A non-recursive search path contributes only its own directory.
    if (!recursive) return;

    for (PsiDirectory sub : psiDirectory.getSubdirectories()) {
      roots.add(sub);
      addToRoots(roots, sub, true);
    }
  }

  // Walks the children of every library root. A PsiDirectory is read through the VFS, skipping
  // ignored files. Other directory-like items, which are not PSI directories, are descended
  // through processChildren with this same processor. Plain files are added when they have a
  // virtual file. Runs in a read action because it touches PSI.
  private Set<VirtualFile> collectLibraryFiles() {
    final Set<VirtualFile> answer = new HashSet<VirtualFile>();
    final PsiElementProcessor<PsiFileSystemItem> collector = new PsiElementProcessor<PsiFileSystemItem>() {
      public boolean execute(@NotNull PsiFileSystemItem element) {
        if (element.isDirectory()) {
          if (element instanceof PsiDirectory) {
            final VirtualFile dirFile = element.getVirtualFile();
            addFilesRecursively(dirFile, null,  answer);
          }
          else {
            element.processChildren(this);
          }
        }
        else {
          final VirtualFile file = element.getVirtualFile();
          if (file != null) {
            answer.add(file);
          }
        }
        // Returning true keeps every walk going; this collector never stops early.
        return true;
      }
    };

    ApplicationManager.getApplication().runReadAction(new Runnable() {
      public void run() {
        for (PsiFileSystemItem libRoot : getLibraryRoots()) {
          libRoot.processChildren(collector);
        }
      }
    });

    return answer;
  }
  
  // Only roots that are SdkFileSystemItem contribute, each deciding which of its files feed symbol
  // building.
  private Set<VirtualFile> collectLibraryFilesToBuildSymbols() {
    final Set<VirtualFile> answer = new HashSet<VirtualFile>();

    ApplicationManager.getApplication().runReadAction(new Runnable() {
      public void run() {
        for (PsiFileSystemItem libRoot : getLibraryRoots()) {
          if (libRoot instanceof SdkFileSystemItem) {
            ((SdkFileSystemItem)libRoot).processFilesToBuildSymbols(new PsiElementProcessor<PsiFileSystemItem>() {
              public boolean execute(@NotNull final PsiFileSystemItem element) {
                // A file already collected is not added again, and the walk goes on for that root.
                answer.add(element.getVirtualFile());
                return true;
              }
            });
          }
        }
      }
    });

    return answer;
  }

  // Returning false from visitFile skips an ignored file and stops descent into an ignored
  // directory. A null condition accepts every file; directories themselves are never added.
  private static void addFilesRecursively(@NotNull final VirtualFile dir,
                                         @Nullable final Condition<VirtualFile> condition,
                                         @NotNull final Set<VirtualFile> files) {
    final FileTypeManager fileTypeManager = FileTypeManager.getInstance();
    VfsUtilCore.visitChildrenRecursively(dir, new VirtualFileVisitor() {
      public boolean visitFile(@NotNull VirtualFile file) {
        if (fileTypeManager.isFileIgnored(file)) return false;
        if (!file.isDirectory()) {
          if (condition == null || condition.value(file)) {
            files.add(file);
          }
        }
        return true;
      }
    });
  }

  @NotNull
  public XcodeProjectModificationTracker getModificationTracker() {
    return myModificationTracker;
  }

  @Nullable
  public VirtualFile getProjectOrWorkspaceFile() {
    return myProjectOrWorkspaceFile;
  }

  // Double-checked locking on the volatile field: the local copy reads the field once, so a value
  // seen as non-null is the one returned. The lock makes sure readWorkspaceAndRootProjects runs at
  // most once.
  @NotNull
  private Pair<XCWorkspaceFile, Collection<PBXProjectFile>> getWorkspaceAndRootProjects() {
    if (myWorkspaceAndRootProjectsCache != null) {
      Pair<XCWorkspaceFile, Collection<PBXProjectFile>> cache = myWorkspaceAndRootProjectsCache;
      if (cache != null) return cache;
    }

    synchronized (myWorkspaceAndRootProjectsLock) {
      if (myWorkspaceAndRootProjectsCache == null) {
        myWorkspaceAndRootProjectsCache = readWorkspaceAndRootProjects();
      }

      return myWorkspaceAndRootProjectsCache;
    }
  }

  // With no file known, it picks the first child of the base directory that canOpenProject
  // accepts, in getChildren order. Finding none returns no workspace and no projects, and leaves
  // the project name alone. An .xcodeproj gives one root project plus its embedded
  // project.xcworkspace when present. A workspace gives every listed .xcodeproj that parses. Any
  // other type gives no workspace and no projects.
  @NotNull
  private Pair<XCWorkspaceFile, Collection<PBXProjectFile>> readWorkspaceAndRootProjects() {
    if (myProjectOrWorkspaceFile == null) {
      VirtualFile baseDir = myProject.getBaseDir();
      if (baseDir != null) {
        for (VirtualFile child : baseDir.getChildren()) {
          if (canOpenProject(child)) {
            myProjectOrWorkspaceFile = child;
            break;
          }
        }
      }

      if (myProjectOrWorkspaceFile == null) {
        return Pair.create(null, Collections.<PBXProjectFile>emptyList());
      }
    }

    XCWorkspaceFile workspace = null;
    Collection<PBXProjectFile> rootProjects = new SmartList<PBXProjectFile>();

    FileType type = myProjectOrWorkspaceFile.getFileType();
    if (type == XcodeProjFileType.INSTANCE) {
      PBXProjectFile proj = XcodeProjectFiles.getInstance(myProject).getProject(myProjectOrWorkspaceFile);
      if (proj != null) {
        rootProjects.add(proj);

        VirtualFile workspaceFile = myProjectOrWorkspaceFile.findChild("project.xcworkspace");
        if (workspaceFile != null) {
          workspace = new XCWorkspaceFile(workspaceFile, false);
        }
      }
    }
    else if (type == XcodeWorkspaceFileType.INSTANCE) {
      workspace = new XCWorkspaceFile(myProjectOrWorkspaceFile, true);
      for (VirtualFile each : workspace.getFiles()) {
        if (each.getFileType() == XcodeProjFileType.INSTANCE) {
          PBXProjectFile proj = XcodeProjectFiles.getInstance(myProject).getProject(each);
          if (proj != null) {
            rootProjects.add(proj);
          }
        }
      }
    }

    ((ProjectEx)myProject).setProjectName(myProjectOrWorkspaceFile.getNameWithoutExtension());
    return Pair.create(workspace, Collections.unmodifiableCollection(rootProjects));
  }

  // Read by the VFS listener through getInstance to map changed files to parsed project files.
  @NotNull
  private Collection<ParsedProjectFile> getParsedProjectFiles() {
    return myParsedProjectFilesCache.getValue();
  }

  @NotNull
  public Collection<PBXProjectFile> getRootProjects() {
    return getWorkspaceAndRootProjects().second;
  }

  @Nullable
  public XCWorkspaceFile getWorkspaceFile() {
    return getWorkspaceAndRootProjects().first;
  }

  @NotNull
  public Collection<PBXProjectFile> getAllProjects() {
    return myAllProjectsCache.getValue();
  }

  @NotNull
  public Collection<VirtualFile> getProjectFiles() {
    return myProjectFilesCache.getValue().getFirst();
  }

  // Lowercases the query to match the cache keys; null gives an empty result.
  public Iterable<VirtualFile> getProjectFilesNyName(@Nullable String name) {
    if (name == null) return Collections.emptyList();

    return myProjectFilesCache.getValue().getSecond().get(name.toLowerCase());
  }

  // Case-insensitive name match over all projects, in all-projects order; null gives an empty
  // list.
  @NotNull
  public Collection<PBXProjectFile> findProjects(@Nullable final String name) {
    return name == null ? Collections.<PBXProjectFile>emptyList() : ContainerUtil.findAll(getAllProjects(), new Condition<PBXProjectFile>() {
      public boolean value(final PBXProjectFile each) {
        return each.getName().equalsIgnoreCase(name);
      }
    });
  }

  // Returns only the first containing project in all-projects order; findAllContainingProjects
  // returns every one.
  @Deprecated
  @Nullable
  public PBXProjectFile findContainingProject(@Nullable VirtualFile file) {
    if (file == null) return null;

    for (PBXProjectFile each : getAllProjects()) {
      if (each.containsFile(file)) {
        return each;
      }
    }

    return null;
  }

  public List<PBXProjectFile> findAllContainingProjects(@Nullable VirtualFile file) {
    if (file == null) return Collections.emptyList();

    List<PBXProjectFile> answer = ContainerUtil.newArrayList();

    for (PBXProjectFile each : getAllProjects()) {
      if (each.containsFile(file)) {
        answer.add(each);
      }
    }

    return Collections.unmodifiableList(answer);
  }

  // One entry per containing project that yields a reference; a null file gives an empty list
  // because no project contains it.
  public List<PBXReference> findAllReferences(@Nullable VirtualFile file) {
    List<PBXReference> answer = ContainerUtil.newArrayList();

    for (PBXProjectFile project : findAllContainingProjects(file)) {
      PBXReference ref = project.findReference(file);
      if (ref != null) {
        answer.add(ref);
      }
    }

    return Collections.unmodifiableList(answer);
  }

  // Maps each project that holds a reference to the linked project's file to that reference.
  @NotNull
  public Map<PBXProjectFile, PBXReference> findReferencingProjects(@Nullable final PBXProjectFile linkedProject) {
    if (linkedProject == null) {
      return Collections.emptyMap();
    }

    final Map<PBXProjectFile, PBXReference> result = new THashMap<PBXProjectFile, PBXReference>();
    final VirtualFile fileToSearch = linkedProject.getVirtualFile();

    for (PBXProjectFile each : getAllProjects()) {
      PBXReference ref = each.findReference(fileToSearch);
      if (ref != null) {
        result.put(each, ref);
      }
    }

    return Collections.unmodifiableMap(result);
  }

  @NotNull
  public List<AppleFramework> getFrameworks() {
    return myAllFrameworksCache.getValue();
  }

  // First framework, in getFrameworks order, whose tree contains the file according to isAncestor.
  @Nullable
  public AppleFramework findFramework(@Nullable VirtualFile file) {
    if (file == null) return null;

    for (AppleFramework framework : getFrameworks()) {
      if (isAncestor(framework, file)) {
        return framework;
      }
    }

    return null;
  }

  @NotNull
  public Collection<PsiFileSystemItem> getLibraryRoots() {
    return myLibraryRootsCache.getValue();
  }

  @NotNull
  public Collection<VirtualFile> getLibraryFiles() {
    return myAllLibraryFilesCache.getValue();
  }

  @NotNull
  public Collection<VirtualFile> getLibraryFilesToBuildSymbols() {
    return myLibraryFilesToBuildSymbolsCache.getValue();
  }

  // Besides real project files, the file stored on the project under
  // SEARCH_IN_FILE_INSTEAD_OF_ALL_FILES also counts as in the project.
  public boolean isInProject(@Nullable VirtualFile file) {
    final OCFile auxFile = myProject.getUserData(FileSymbolTable.SEARCH_IN_FILE_INSTEAD_OF_ALL_FILES);
    return file != null && (getProjectFiles().contains(file) ||
                            auxFile != null && Comparing.equal(auxFile.getVirtualFile(), file));
  }

  public boolean isInLibraries(@Nullable VirtualFile file) {
    return file != null && getLibraryFiles().contains(file);
  }

  // For an AdHocSdkFileSystemItem, processFrameworks returning false means the processor stopped
  // at a framework containing the file, so the answer is true. Otherwise, projects are tested by
  // base directory and items with a virtual file by non-strict VFS ancestry. Items without one
  // recurse through their children, where processChildren returning false means some child
  // contained the file.
  static boolean isAncestor(@NotNull PsiFileSystemItem root, @NotNull final VirtualFile file) {
    if (root instanceof AdHocSdkFileSystemItem) {
      if (!((AdHocSdkFileSystemItem)root).processFrameworks(new IsAncestorProcessor(file), new THashSet<VirtualFile>())) {
        return true;
      }
    }

    return root instanceof PBXProjectFile ? VfsUtil.isAncestor(((PBXProjectFile)root).getBaseDir(), file, false) :
      root.getVirtualFile() != null ? VfsUtil.isAncestor(root.getVirtualFile(), file, false) :
        !root.processChildren(new IsAncestorProcessor(file));
  }

  @NotNull
  public OCLanguageKind getProjectKind() {
    return myProjectKind.getValue();
  }

  // Scans project files by extension: .m means Objective-C, .mm means both, and any of
  // OCFileImpl.CPP_EXTENSIONS means C++. The scan stops once both are seen. For example, a.m plus
  // b.cpp gives OBJ_CPP, and only .c and .h files give C. The extension checks are case-sensitive,
  // so "M" does not count.
  @NotNull
  private OCLanguageKind calcProjectKind() {
    boolean hasObjC = false;
    boolean hasCpp = false;

    for (VirtualFile file : getProjectFiles()) {
      String extension = file.getExtension();
      if ("m".equals(extension)) {
        hasObjC = true;
      }
      else if ("mm".equals(extension)) {
        hasCpp = true;
        hasObjC = true;
      }
      else if (OCFileImpl.CPP_EXTENSIONS.contains(extension)) {
        hasCpp = true;
      }

      if (hasCpp && hasObjC) break;
    }

    if (hasCpp) {
      return hasObjC ? OCLanguageKind.OBJ_CPP : OCLanguageKind.CPP;
    }
    else {
      return hasObjC ? OCLanguageKind.OBJ_C : OCLanguageKind.C;
    }
  }
  
  // True when the file is listed in any build phase other than the sources phase, such as headers
  // or resources, of a target that contains it; a null file gives false.
  public boolean isFromNonSourceBuildPhase(@Nullable VirtualFile file) {
    if (file == null) return false;

    final List<PBXTarget> targets = getTargetsForFile(file, null);
    for (PBXTarget target : targets) {
      for (final PBXBuildPhase phase : target.getBuildPhases()) {
        if (phase instanceof PBXSourcesBuildPhase) continue;

        for (PBXBuildFile buildFile : phase.getFiles()) {
          if (file.equals(buildFile.findFile())) {
            return true;
          }
        }
      }
    }

    return false;
  }

  // Concatenates matching targets across all projects in all-projects order; each project object
  // applies the class filter.
  @NotNull
  public <T extends PBXTarget> List<T> getTargets(@Nullable final Class<T> clazz) {
    List<T> result = new SmartList<T>();
    for (PBXProjectFile each : getAllProjects()) {
      result.addAll(each.getProjectObject().getTargets(clazz));
    }
    return Collections.unmodifiableList(result);
  }

  @NotNull
  public List<PBXNativeTarget> getExecutableTargets() {
    List<PBXNativeTarget> result = new ArrayList<PBXNativeTarget>();
    for (PBXNativeTarget each : getTargets(PBXNativeTarget.class)) {
      if (each.isExecutable()) {
        result.add(each);
      }
    }
    return Collections.unmodifiableList(result);
  }

  // Same concatenation as getTargets, restricted by each project object to targets containing the
  // file.
  @NotNull
  public <T extends PBXTarget> List<T> getTargetsForFile(@Nullable VirtualFile file, @Nullable Class<T> clazz) {
    List<T> result = new SmartList<T>();
    for (PBXProjectFile each : getAllProjects()) {
      result.addAll(each.getProjectObject().getTargetsForFile(file, clazz));
    }
    return Collections.unmodifiableList(result);
  }

  // Folder name is the file name without extension, a dash, and the project's location hash, so
  // two checkouts of MyApp get distinct folders; null until a project or workspace file is known.
  @Nullable
  public File getDerivedDataDir() {
    if (myProjectOrWorkspaceFile == null) return null;
    
    final String name = myProjectOrWorkspaceFile.getNameWithoutExtension();
    final String uniqueName = name + "-" + myProject.getLocationHash();
    
    return OCPathManager.getDerivedDataDirSubFile(uniqueName);
  }
  
  // An explicit workspace choice wins. With no workspace, the default is USE_XCODE_SETTING, which
  // falls through to the global Xcode setting like any other unlisted value.
  public boolean shouldUseDerivedBuildLocation() {
    XCWorkspaceFile workspace = getWorkspaceFile();
    XCWorkspaceFile.BuildLocationType buildLocationType = workspace == null
                                                                ? XCWorkspaceFile.BuildLocationType.USE_XCODE_SETTING : workspace.getBuildLocationType();

    switch (buildLocationType) {
      case USE_DERIVED_LOCATION: {
        return true;
      }
      case USE_TARGET_LOCATION: {
        return false;
      }
      default: {
        return Xcode.shouldUseDerivedBuildLocation();
      }
    }
  }

  // 0. Persistent state

  @Override
  public Element getState() {
    // Only the path of the opened file is written; nothing is written when no file is known yet.
    Element state = new Element("state");
    if (myProjectOrWorkspaceFile != null) {
      state.setAttribute("PROJECT_FILE", myProjectOrWorkspaceFile.getPath());
    }
    return state;
  }

  // A file already set by openProject or by discovery takes precedence over the stored path. A
  // stored path that no longer resolves leaves the field null, so discovery in
  // readWorkspaceAndRootProjects runs later.
  @Override
  public void loadState(Element state) {
    if (myProjectOrWorkspaceFile != null) return;

    String file = state.getAttributeValue("PROJECT_FILE");
    if (file != null) {
      myProjectOrWorkspaceFile = LocalFileSystem.getInstance().findFileByPath(file);
    }
  }

  // 1. Pbxproj saving
  
  private final Alarm mySaveAlarm;

  // Debounced: each call cancels the pending request and schedules a new one 300 ms out in
  // non-modal state, so a burst of edits causes one save. Failures here are logged by tryToSave
  // but never shown.
  public void scheduleSave() {
    mySaveAlarm.cancelAllRequests();
    mySaveAlarm.addRequest(new Runnable() {
      public void run() {
        tryToSave();
      }
    }, 300, ModalityState.NON_MODAL);
  }
  
  // Reports failures in an error dialog posted for later on the event thread; the heading switches
  // to plural when two or more files fail. Each failed path follows on its own indented line.
  @Override
  public void save() {
    final List<String> failedToSavePaths = tryToSave();
    if (failedToSavePaths.isEmpty()) return;

    final StringBuilder builder = new StringBuilder();
    if (failedToSavePaths.size() > 1) {
      builder.append("Project files cannot be saved:");
    } else {
      builder.append("Project file cannot be saved:");
    }

    for (final String each : failedToSavePaths) {
      builder.append("\n\t").append(each);
    }

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        Messages.showErrorDialog(myProject, builder.toString(), IdeBundle.message("title.error.writing.file"));
      }
    });
  }

  // Every project is attempted even after one fails. Each IOException is logged at info level and
  // its .pbxproj path is collected for the caller.
  private List<String> tryToSave() {
    final List<String> failedToSavePaths = new ArrayList<String>();
    for (PBXProjectFile each : getAllProjects()) {
      try {
        each.save();
      }
      catch (IOException e) {
        OCLog.LOG.info(e);
        failedToSavePaths.add(each.getPBXProjFile().getPath());
      }
    }
    return failedToSavePaths;
  }

  // 2. Reloading

  private void reloadProject(@NotNull List<ParsedProjectFile> changedFiles) {
    // Listeners are told synchronously, with the changed files' virtual files, before anything
    // else happens; this runs in unit-test mode too.
    myProject.getMessageBus().syncPublisher(XcodeProjectModificationListener.TOPIC)
      .projectWillReload(ContainerUtil.map(changedFiles, new Function<ParsedProjectFile, VirtualFile>() {
        public VirtualFile fun(ParsedProjectFile each) {
          return each.getFile();
        }
      }));

    final Application app = ApplicationManager.getApplication();
    // In tests the notification is all that happens; the project is neither closed nor reopened.
    if (app.isUnitTestMode()) return;

    // Marked while the project is still open, before the close below.
    for (ParsedProjectFile each : changedFiles) {
      each.doNotSave();
    }

    // Deferred to the event thread in non-modal state. The opened file is copied before closing
    // because the instance is disposed with the project. If closing is refused, the project stays
    // open unchanged. The reopen is posted once more so the close finishes first, and happens in a
    // new frame only if the file still exists.
    app.invokeLater(new Runnable() {
      public void run() {
        if (myProject.isDisposed()) return;

        final VirtualFile projectOrWorkspaceFile = myProjectOrWorkspaceFile;
        if (!ProjectManagerEx.getInstanceEx().closeAndDispose(myProject)) return;

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (projectOrWorkspaceFile != null && projectOrWorkspaceFile.isValid()) {
              openProject(projectOrWorkspaceFile, null, true);
            }
          }
        });
      }
    }, ModalityState.NON_MODAL);
  }

  // Inverts isAncestor so a walk stops with false at the first element containing the file;
  // isAncestor and findFramework read a false result from a walk as "found".
  private static class IsAncestorProcessor implements PsiElementProcessor<PsiFileSystemItem> {
    private final VirtualFile myFile;

    public IsAncestorProcessor(VirtualFile file) {
      myFile = file;
    }

    public boolean execute(@NotNull PsiFileSystemItem element) {
      return !isAncestor(element, myFile);
    }
  }
}
