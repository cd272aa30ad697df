/*
 * Parses an Xcode pbxproj text into a map of PBX objects keyed by id, answers queries over those
 * objects, and writes them back as text. load() reads the file, lets PbxReader fill myObjects,
 * records the archive and object versions and the root project, loads the user file, then
 * finishLoading resolves the base directory, drops build files that have no file reference and
 * locks the read/write checker. Lookups by file, name, parent group, build file and target/phase
 * come from a ReferencesCache whose parts are built lazily under myCacheLock. addObject,
 * doRemoveObject and changeParent patch whichever parts are already built. resetReferencesCache
 * throws every part away so that the next query rebuilds it.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.search.PsiFileSystemItemProcessor;
import com.intellij.util.IconUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.SyntheticFileSystemItem;
import com.jetbrains.cidr.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingsProviderImpl;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.RWAList;
import com.jetbrains.cidr.xcode.RWAMap;
import com.jetbrains.cidr.xcode.RWASet;
import com.jetbrains.cidr.xcode.RWASupport;
import com.jetbrains.cidr.xcode.pbxproj.ObjectReference;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.cidr.xcode.pbxproj.PbxReader;
import com.jetbrains.cidr.xcode.pbxproj.PbxWriter;
import com.jetbrains.objc.psi.OCFile;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as a synthetic file-system item whose virtual file is the .xcodeproj directory, the parent
 * of the pbxproj file, and whose PSI children are the header files the project refers to.
 */
public class PBXProjectFile extends SyntheticFileSystemItem implements XCContainer {

  
  @NotNull
  private final Project myProject;
  @NotNull
  private final VirtualFile myProjectRoot;
  @NotNull
  private final VirtualFile myPBXProjFile;
  /**
   * These hold their defaults until parsing replaces them; checkCompatibility accepts only
   * archiveVersion 1 with objectVersion 45 or higher.
   */
  private volatile int myArchiveVersion = 1;
  private volatile int myObjectVersion = 45;
  /**
   * Assigned by finishLoading, so getBaseDir and getContainerBaseDir depend on loading having
   * finished.
   */
  @NotNull
  private VirtualFile myBaseDir;
  /**
   * Root PBXProject taken from the "rootObject" attribute; it stays null until parsing, which
   * load() asserts on entry.
   */
  private volatile PBXProject myProjectObject;
  /**
   * Every parsed or added object keyed by its id; the map reports reads and writes to
   * myRWAChecker.
   */
  private final RWAMap<PbxId, PBXObject> myObjects;
  private final PBXUserFile myUserFile; 
  private volatile boolean myDoNotSave = false;
  
  /**
   * Shared by this file and by the object map; it is permissive until lock() is called.
   */
  @NotNull private final MyRWAChecker myRWAChecker = new MyRWAChecker();

  /**
   * Settings provider scoped to the project file alone: it has no target, configuration, SDK or
   * architectures and reports them as overridden.
   */
  @NotNull private final BuildSettingsProvider myBuildSettingsProvider;
  
  
  private final Object myCacheLock = new Object();
  /**
   * Replaced as a whole by resetReferencesCache; volatile so that readers outside the lock see the
   * new instance.
   */
  @NotNull private volatile ReferencesCache myCache = new ReferencesCache();
  
  
  /**
   * Seed for deterministic ids, used by generateNextId only in unit-test mode.
   */
  @Nullable private volatile PbxId myCurrentIdInTests;
  @Nullable private final String myPredefinedProjectNameInTests;
  
  
  public PBXProjectFile(@NotNull final Project project, @NotNull final VirtualFile projectRoot, @NotNull final VirtualFile pbxprojFile) {
    this(project, projectRoot, pbxprojFile, null, null);
  }

  /**
   * initialId and projectName only affect id generation in tests and the reported name.
   */
  public PBXProjectFile(@NotNull final Project project, @NotNull final VirtualFile projectRoot, @NotNull final VirtualFile pbxprojFile,
                        @Nullable final PbxId initialId, @Nullable final String projectName) {
    super(project);
    myProject = project;
    myProjectRoot = projectRoot;
    myPBXProjFile = pbxprojFile;
    myObjects = new RWAMap<PbxId, PBXObject>(myRWAChecker);
    myUserFile = new PBXUserFile(this);
    // The settings provider calls back into this file through getProjectFile; every other context
    // it would use is left empty.
    myBuildSettingsProvider = new BuildSettingsProviderImpl(project) {
      @NotNull
      @Override
      protected PBXProjectFile getProjectFile() {
        return PBXProjectFile.this;
      }
      @Override
      protected PBXTarget getTarget() {
        return null;
      }
      @Override
      protected XCBuildConfiguration getBuildConfiguration() {
        return null;
      }
      @Override
      protected AppleSdk getSdk() {
        return null;
      }
      @Override
      protected List<ArchitectureValue> getArchitectures() {
        return null;
      }
      @Override
      protected boolean areSdkAndArchitectureOverridden() {
        return true;
      }
    };
    myCurrentIdInTests = initialId;
    myPredefinedProjectNameInTests = projectName;
  }
  
  @NotNull
  RWASupport.Checker getRWAChecker() {
    return myRWAChecker;
  }
  
  public String getXCodeURL() {
    return "x-xcodeproj:" + myPBXProjFile.getPath();
  }

  /**
   * Order matters: the project object must be parsed before the user file loads, and finishLoading
   * locks the checker last. A second call fails the assertion, and an empty file is rejected
   * before parsing.
   */
  public void load() throws IOException {
    OCLog.LOG.assertTrue(myProjectObject == null, "must not be called on a loaded project");
    final CharSequence text = LoadTextUtil.loadText(myPBXProjFile);
    if (text.length() == 0) throw new IOException("Project file is empty: " + myPBXProjFile);
    parsePbxProjectContext(text);
    myUserFile.load();
    finishLoading();
  }

  /**
   * The compatibility string is read only for the message. For example, archiveVersion 1 with
   * objectVersion 44 throws, while 1 with 46 returns.
   */
  public void checkCompatibility() throws IncompatibleProjectException {
    final String compatibility = getProjectObject().getString("compatibilityVersion", "unknown");
    if (myArchiveVersion==1 && myObjectVersion>=45) return;

    throw new IncompatibleProjectException(
      "Unsupported project format: '" + compatibility + "' (archiveVersion = " + myArchiveVersion + 
      ", objectVersion = " + myObjectVersion + ").\n" +
      "Only 'Xcode 3.2' or newer format is supported. Please convert it with Xcode.");
  }
  
  /**
   * Same as load but takes the text directly and skips the user file.
   */
  public void parseInTests(@NotNull CharSequence text) throws IOException {
    parsePbxProjectContext(text);
    finishLoading();
  }
  
  /**
   * Both versions are stored as strings in the top-level context. A value that is not a number
   * becomes an InvalidSpecException, and rootObject must resolve to a PBXProject.
   */
  private void parsePbxProjectContext(@NotNull CharSequence text) throws IOException {
    final PBXObject context = PbxReader.readFile(false, text, this, myObjects);
    try {
      setArchiveVersion(Integer.valueOf(context.getAttribute("archiveVersion", String.class)));
      setObjectVersion(Integer.valueOf(context.getAttribute("objectVersion", String.class)));
    }
    catch (NumberFormatException e) {
      throw new InvalidSpecException(e);
    }
    setProjectObject(context.resolveNotNullAttribute("rootObject", PBXProject.class));
  }

  /**
   * The base directory needs the project object set by parsing. Broken build files are removed
   * before lock(), while writes are not yet checked.
   */
  void finishLoading() {
    myBaseDir = resolveBaseDir();
    removeBrokenBuildFiles();
    lock();
  }
  
  /**
   * A build file counts as broken when its file reference id is null; removeObjects also strips
   * their ids from every object that still points at them.
   */
  private void removeBrokenBuildFiles() {
    final List<PbxId> toRemove = new ArrayList<PbxId>();
    for (PBXBuildFile each : getObjects(PBXBuildFile.class)) {
      if (each.getFileRefId() == null) {
        toRemove.add(each.getId());
      }
    }
    removeObjects(toRemove);
  }

  void lock() {
    myRWAChecker.lock();
  }
  
  /**
   * Resolves the project's projectDirPath (relative paths against the project root).
   * Falls back to the project root if the path is not set or cannot be found.
   */ 
  private VirtualFile resolveBaseDir() {
    // A blank or missing path falls back to the root. A relative one is joined to the root, so
    // "Sources" under /p gives /p/Sources. The refresh lets a directory created outside the IDE be
    // found.
    String path = myProjectObject.getString("projectDirPath");
    if (path == null || StringUtil.isEmptyOrSpaces(path)) return myProjectRoot;
    if (!FileUtil.isAbsolute(path)) {
      path = new File(myProjectRoot.getPath(), path).getPath();
    }
    final VirtualFile baseDir = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    return baseDir != null ? baseDir : myProjectRoot;
  }

  @NotNull
  public PBXProjectFileManipulator getManipulator() {
    return new PBXProjectFileManipulator(this);
  }

  @Override
  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public XcodeMetaData getMetaData() {
    return XcodeMetaData.getInstance(myProject);
  }
  
  @NotNull
  public BuildSettingsProvider getBuildSettingsProvider() {
    return myBuildSettingsProvider;
  }

  void setProjectObject(@NotNull PBXProject projectObject) {
    myProjectObject = projectObject;
  }

  @NotNull
  public PBXProject getProjectObject() {
    return myProjectObject;
  }

  public int getArchiveVersion() {
    return myArchiveVersion;
  }

  void setArchiveVersion(int archiveVersion) {
    myArchiveVersion = archiveVersion;
  }

  public int getObjectVersion() {
    return myObjectVersion;
  }

  void setObjectVersion(int objectVersion) {
    myObjectVersion = objectVersion;
  }

  @NotNull
  public VirtualFile getPBXProjFile() {
    return myPBXProjFile;
  }

  /**
   * The pbxproj file sits inside the .xcodeproj bundle, so its parent is the bundle directory.
   */
  @NotNull
  public VirtualFile getXcodeProjFile() {
    return myPBXProjFile.getParent();
  }

  @NotNull
  public VirtualFile getBaseDir() {
    return myBaseDir;
  }

  @NotNull
  public String getXcodeProjFileName() {
    return getXcodeProjFile().getName();
  }

  @Override
  @NotNull
  public File getContainerBaseDir() {
    return new File(getBaseDir().getPath());
  }
  
  @Override
  @NotNull
  public File getUserDataDir() {
    return XCContainer.Helper.getUserDataDir(getXcodeProjFile());
  }
  
  @Override
  @NotNull
  public File getSharedDataDir() {
    return XCContainer.Helper.getSharedDataDir(getXcodeProjFile());
  }

  @NotNull
  public PBXUserFile getUserFile() {
    return myUserFile;
  }

  /**
   * With a test seed in unit-test mode, each id is derived from the previous one and stored back,
   * so tests see a repeatable sequence. Otherwise a fresh unique id is made. A null id in either
   * branch ends in IllegalStateException.
   */
  @NotNull
  public PbxId generateNextId() {
    PbxId id; 
    if (myCurrentIdInTests != null && ApplicationManager.getApplication().isUnitTestMode()) {
      id = myCurrentIdInTests.nextUniqueId();
      myCurrentIdInTests = id;
      if (id != null) return id;
    } else {
      id = PbxId.newUniqueId();
      if (id != null) return id;
    }
    throw new IllegalStateException();
  }

  public void setCurrentIdInTests(@Nullable PbxId id) {
    myCurrentIdInTests = id;
  }

  @NotNull
  public Collection<PBXObject> getObjects() {
    return getObjects(null);
  }

  @NotNull
  public <T extends PBXObject> Collection<T> getObjects(@Nullable Class<T> cl) {
    if (cl == null) {
      //noinspection unchecked
      return (Collection<T>) Collections.unmodifiableCollection(myObjects.values()); 
    }
    final List<T> result = new SmartList<T>();
    for (PBXObject object : myObjects.values()) {
      if (cl.isInstance(object)) {
        result.add((T) object);
      }
    }
    return Collections.unmodifiableCollection(result);
  }

  @NotNull
  public <T extends PBXObject> Collection<T> getObjectsReferencing(@Nullable PbxId idToFind, @Nullable Class<T> cl) {
    if (idToFind == null) return Collections.emptyList();
    final List<T> result = new SmartList<T>();
    for (T object : getObjects(cl)) {
      for (Object eachValue : object.values()) {
        if (eachValue instanceof ObjectReference) {
          final PbxId id = ((ObjectReference) eachValue).getId();
          if (idToFind.equals(id)) {
            result.add(object);
          }
        }
      }
    }
    return Collections.unmodifiableCollection(result);
  }
  
  /**
   * Stops at the first object whose accept returns false.
   */
  public void acceptObjects(@NotNull final PbxObjectVisitor visitor) {
    for (PBXObject object : myObjects.values()) {
      if (!object.accept(visitor)) break;
    }
  }

  @Nullable
  public PBXObject findById(@Nullable PbxId id) {
    return id == null ? null : myObjects.get(id);
  }
  
  void addObject(@NotNull PBXObject object) {
    addObject(object, null);
  }
  
  /**
   * The object must not have an id yet (it must still be PbxId.NONE), so the same instance cannot
   * be registered twice. After storing it, only the cache parts already built are patched; unbuilt
   * parts will see the object when they are built from myObjects.
   */
  void addObject(@NotNull PBXObject object, @Nullable PBXGroup group) {
    myRWAChecker.checkWrite();
    if (object.getId() != PbxId.NONE) {
      throw new RuntimeException("Cannot add already added object:\n" + object.getDebugString());
    }
    PbxId id;
    // The loop retries until the id is not already in use, which matters when ids come from a test
    // seed.
    do {
      id = generateNextId();
    } while (myObjects.containsKey(id));  
    object.setId(id);
    myObjects.put(id, object);
    synchronized (myCacheLock) {
      if (object instanceof PBXReference) {
        PBXReference ref = (PBXReference) object;
        // The parent entry is recorded only when a group is given; without one the reference stays
        // absent from a built parent map.
        if (myCache.myReferenceToParentGroupMap != null && group != null) {
          myCache.myReferenceToParentGroupMap.put(ref, group);
        }
        if (myCache.myFileCachesBuilt) {
          myCache.myReferences.add(ref);
          if (ref instanceof PBXFileReference) {
            myCache.myFileReferences.add((PBXFileReference)ref);
          }
          VirtualFile file = ref.findFile();
          if (file != null) {
            myCache.myFileToReferenceMap.put(file, ref);
          }
          String name = ref.getFileName();
          if (name != null) {
            myCache.myFileNameToFileAndReferenceMap.put(name, Pair.create(file, ref));
          }
        }
      }
      // Build files update the reference-to-build-files map in place and then the phase map, which
      // finds them only if a phase already lists them.
      if (object instanceof PBXBuildFile) {
        if (myCache.myReferenceToBuildFileMap != null) {
          final PBXReference buildRef = ((PBXBuildFile) object).getFileRef();
          if (buildRef != null) {
            List<PBXBuildFile> list = myCache.myReferenceToBuildFileMap.get(buildRef);
            if (list == null) {
              // The first build file for a reference starts a new list under it.
              list = new RWAList<PBXBuildFile>();
              myCache.myReferenceToBuildFileMap.put(buildRef, list);
            }
            list.add((PBXBuildFile) object);
          }
        }
        updateBuildPhasesFor((PBXBuildFile) object);
      }
    }
  }

  /**
   * Runs only when the phase map is built. It scans every target's phases and compares by
   * identity, so a build file that no phase lists yet gets no entry.
   */
  public void updateBuildPhasesFor(@Nullable PBXBuildFile buildFile) {
    if (buildFile == null) return;
    synchronized (myCacheLock) {
      if (myCache.myBuildFileToTargetAndPhase != null) {
        for (PBXTarget target : getObjects(PBXTarget.class)) {
          for (PBXBuildPhase phase : target.getBuildPhases()) {
            for (PBXBuildFile file : phase.getFiles()) {
              if (file == buildFile) {
                myCache.myBuildFileToTargetAndPhase.put(file, Pair.create(target, phase));
              }
            }
          }
        }
      }
    }
  }
  
  void removeObject(@NotNull PbxId id) {
    removeObjects(Collections.singleton(id));
  }
  
  /**
   * Two passes. First each id is removed, along with any build files that cascade from it, and
   * every removed id is collected. Then every remaining object is asked to drop references to the
   * collected ids. Removing a file reference used by two build files therefore collects three ids
   * before the sweep.
   */
  void removeObjects(@NotNull Collection<PbxId> toRemove) {
    final THashSet<PbxId> removed = new THashSet<PbxId>();
    for (PbxId each : toRemove) {
      doRemoveObject(each, removed);
    }
    acceptObjects(new PbxObjectVisitor() {
      @Override
      public boolean visitObject(@NotNull PBXObject object) {
        object.removeReferences(removed);
        return super.visitObject(object);
      }
    });
  }

  /**
   * The id is recorded as removed even when no object has it, so the reference sweep still clears
   * dangling pointers to it.
   */
  private void doRemoveObject(PbxId id, @NotNull final Set<PbxId> removed) {
    myRWAChecker.checkWrite();
    removed.add(id);
    PBXObject object = myObjects.remove(id);
    if (object == null) return;
    synchronized (myCacheLock) {
      if (object instanceof PBXReference) {
        PBXReference ref = (PBXReference) object;
        if (myCache.myFileCachesBuilt) {
          myCache.myReferences.remove(ref);
          myCache.myFileReferences.remove(ref);
          // Virtual references are not removed from the file maps. The name map entry is removed
          // by the name of the found file.
          if (!ref.isVirtual()) {
            VirtualFile vf = ref.findFile();
            if (vf != null) {
              myCache.myFileToReferenceMap.remove(vf);
              myCache.myFileNameToFileAndReferenceMap.remove(vf.getName());
            }
          }
        }
        if (myCache.myReferenceToParentGroupMap != null) {
          myCache.myReferenceToParentGroupMap.remove(ref);
        }
        // Removing a reference also removes its build files recursively. A built map supplies them
        // directly; otherwise every build file is scanned for a matching file reference id.
        if (myCache.myReferenceToBuildFileMap != null) {
          List<PBXBuildFile> list = myCache.myReferenceToBuildFileMap.remove(ref);
          if (list != null) {
            for (PBXBuildFile buildFile : list) {
              doRemoveObject(buildFile.getId(), removed);
            }
          }
        } else {
          for (PBXBuildFile buildFile : getObjects(PBXBuildFile.class)) {
            if (id.equals(buildFile.getFileRefId())) {
              doRemoveObject(buildFile.getId(), removed);
            }
          }
        }
      }
      else {
        // A build file is dropped from the phase map and from its reference's build-file list.
        if (object instanceof PBXBuildFile) {
          if (myCache.myBuildFileToTargetAndPhase != null) {
            myCache.myBuildFileToTargetAndPhase.remove(object);
          }
          if (myCache.myReferenceToBuildFileMap != null) {
            final PBXReference buildRef = ((PBXBuildFile) object).getFileRef();
            if (buildRef != null) {
              List<PBXBuildFile> list = myCache.myReferenceToBuildFileMap.get(buildRef);
              if (list != null) {
                // a new list: one that a caller is going through stays as it is
                list = new RWAList<PBXBuildFile>(list);
                list.remove(object);
                myCache.myReferenceToBuildFileMap.put(buildRef, list);
              }
            }
          }
        }
      }
    }
  }
  
  

  /**
   * A null group leaves any old parent entry in place, and an unbuilt parent map is left for the
   * lazy build.
   */
  void changeParent(@NotNull PBXObject object, @Nullable PBXGroup newGroup) {
    synchronized (myCacheLock) {
      if (object instanceof PBXReference) {
        PBXReference ref = (PBXReference) object; 
        if (myCache.myReferenceToParentGroupMap != null && newGroup != null) {
          myCache.myReferenceToParentGroupMap.put(ref, newGroup);
        }
      }
    }
  }

  /**
   * Files are the keys of the file-to-reference map, so they are only those references whose files
   * were found.
   */
  public Collection<VirtualFile> getFiles() {
    return Collections.unmodifiableCollection(getFileToReferenceMap().keySet());
  }

  public Collection<PBXReference> getAllReferences() {
    initFileMaps();
    return Collections.unmodifiableCollection(myCache.myReferences);
  }

  public Collection<PBXFileReference> getFileReferences() {
    initFileMaps();
    return Collections.unmodifiableCollection(myCache.myFileReferences);
  }

  public boolean containsFile(@Nullable VirtualFile file) {
    return file != null && getFiles().contains(file);
  }

  /**
   * Returns null both for an unknown name and for a reference whose file could not be found,
   * because the pair then holds a null file.
   */
  @Nullable
  public VirtualFile findFile(@Nullable String fileName) {
    if (fileName == null) return null;
    return Pair.getFirst(getFileNameToFileAndReferenceMap().get(fileName));
  }

  @Nullable
  public PBXReference findReference(@Nullable String fileName) {
    if (fileName == null) return null;
    return Pair.getSecond(getFileNameToFileAndReferenceMap().get(fileName));
  }

  @Nullable
  public PBXReference findReference(@Nullable VirtualFile file) {
    if (file == null) return null;
    return getFileToReferenceMap().get(file);
  }

  @Nullable
  @Override
  public PsiFileSystemItem getParent() {
    // The PSI parent is the directory of the project root, not of the .xcodeproj bundle.
    return myManager.findDirectory(myProjectRoot);
  }

  @NotNull
  @Override
  public VirtualFile getVirtualFile() {
    return getXcodeProjFile();
  }

  @Override
  public Icon getIcon(int flags) {
    return IconUtil.getIcon(getVirtualFile(), flags, getProject());
  }

  @Override
  @NotNull
  public String getName() {
    // Without the test override, a bundle named "App.xcodeproj" gives "App".
    return myPredefinedProjectNameInTests != null ? myPredefinedProjectNameInTests : getVirtualFile().getNameWithoutExtension();
  }

  @Override
  public String toString() {
    return getVirtualFile().getName();
  }

  /**
   * Only non-directory files that resolve to header OCFiles are offered. An item filter can skip
   * them, and a false from execute stops the walk and returns false.
   */
  @Override
  public boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
    myRWAChecker.checkRead();
    for (VirtualFile vf : getFileToReferenceMap().keySet()) {
      if (vf.isDirectory()) continue;
      final PsiFileSystemItem file = myManager.findFile(vf);
      if (file instanceof OCFile && ((OCFile) file).isHeader()) {
        if (processor instanceof PsiFileSystemItemProcessor && !((PsiFileSystemItemProcessor) processor).acceptItem(file.getName(), file.isDirectory())) continue;
        if (!processor.execute(file)) return false;
      }
    }
    return true;
  }

  /**
   * Gathered from the reference-to-build-files map, so only build files with a resolvable file
   * reference are included.
   */
  public Collection<PBXBuildFile> getBuildFiles() {
    final Collection<List<PBXBuildFile>> all = getBuildFilesMap().values();
    final Collection<PBXBuildFile> result = new SmartList<PBXBuildFile>();
    for (List<PBXBuildFile> list : all) {
      result.addAll(list);
    }
    return Collections.unmodifiableCollection(result);
  }
  
  @NotNull
  public List<PBXBuildFile> findBuildFiles(@Nullable PBXReference reference) {
    final List<PBXBuildFile> files = reference == null ? null : getBuildFilesMap().get(reference);
    final List<PBXBuildFile> result = files == null ? Collections.<PBXBuildFile>emptyList() : Collections.unmodifiableList(files);
    return result;
  }
  
  @Nullable
  public Pair<PBXTarget, PBXBuildPhase> getTargetAndPhase(@Nullable PBXBuildFile buildFile) {
    return buildFile == null ? null : getBuildFileToTargetMap().get(buildFile);
  }

  @NotNull
  private Map<VirtualFile, PBXReference> getFileToReferenceMap() {
    initFileMaps();
    return myCache.myFileToReferenceMap;
  }

  @NotNull
  private RWAMap<String, Pair<VirtualFile, PBXReference>> getFileNameToFileAndReferenceMap() {
    initFileMaps();
    return myCache.myFileNameToFileAndReferenceMap;
  }

  /**
   * Double-checked build: the volatile flag is written last, after all four collections are
   * assigned, so a reader that sees it set also sees complete maps. Composite groups go into the
   * reference sets but not into the file maps. When two references share a file name, the one met
   * last wins.
   */
  private void initFileMaps() {
    myRWAChecker.checkRead();
    if (myCache.myFileCachesBuilt) return;
    synchronized (myCacheLock) {
      if (myCache.myFileCachesBuilt) return;
      Set<PBXReference> references = new THashSet<PBXReference>();
      Set<PBXFileReference> fileReferences = new THashSet<PBXFileReference>();
      Map<VirtualFile, PBXReference> fileToReferenceMap = new THashMap<VirtualFile, PBXReference>();
      Map<String, Pair<VirtualFile, PBXReference>> fileNameToFileAndReferenceMap = new THashMap<String, Pair<VirtualFile, PBXReference>>();
      for (PBXReference ref : getObjects(PBXReference.class)) {
        references.add(ref);
        if (ref instanceof PBXFileReference) {
          fileReferences.add((PBXFileReference) ref);
        }
        if (ref instanceof PBXCompositeGroup) continue;
        VirtualFile file = ref.findFile();
        if (file != null) {
          final PBXReference oldRef = fileToReferenceMap.get(file);
          // do not associate virtual PBXGroup with the same file
          if (oldRef == null || !(ref instanceof PBXGroup) || !ref.isVirtual()) {
            fileToReferenceMap.put(file, ref);
          }
        }
        String name = ref.getFileName();
        if (name != null) {
          fileNameToFileAndReferenceMap.put(name, Pair.create(file, ref));
        }
      }
      myCache.myReferences = new RWASet<PBXReference>(references);
      myCache.myFileReferences = new RWASet<PBXFileReference>(fileReferences);
      myCache.myFileToReferenceMap = new RWAMap<VirtualFile, PBXReference>(fileToReferenceMap);
      myCache.myFileNameToFileAndReferenceMap = new RWAMap<String, Pair<VirtualFile, PBXReference>>(fileNameToFileAndReferenceMap);
      myCache.myFileCachesBuilt = true;
    }
  }
  
  @NotNull
  private Map<PBXReference, List<PBXBuildFile>> getBuildFilesMap() {
    initBuildFilesMap();
    return myCache.myReferenceToBuildFileMap;
  }

  @NotNull
  private RWAMap<PBXBuildFile, Pair<PBXTarget, PBXBuildPhase>> getBuildFileToTargetMap() {
    initBuildFilesMap();
    return myCache.myBuildFileToTargetAndPhase;
  }

  /**
   * Same double-checked pattern as initFileMaps. A build file listed in several phases keeps the
   * last target and phase visited.
   */
  private void initBuildFilesMap() {
    myRWAChecker.checkRead();
    if (myCache.myBuildFileCacheBuilt) return;
    synchronized (myCacheLock) {
      if (myCache.myBuildFileCacheBuilt) return;
      final MultiMap<PBXReference, PBXBuildFile> buildFiles = new MultiMap<PBXReference, PBXBuildFile>();
      for (PBXBuildFile buildFile : getObjects(PBXBuildFile.class)) {
        PBXReference ref = buildFile.getFileRef();
        if (ref == null) continue;
        buildFiles.putValue(ref, buildFile);
      }
      Map<PBXReference, List<PBXBuildFile>> referenceToBuildFileMap = new THashMap<PBXReference, List<PBXBuildFile>>();
      for (PBXReference ref : buildFiles.keySet()) {
        referenceToBuildFileMap.put(ref, new RWAList<PBXBuildFile>(new ArrayList<PBXBuildFile>(buildFiles.get(ref))));
      }
      Map<PBXBuildFile, Pair<PBXTarget, PBXBuildPhase>> buildFileToTargetAndPhaseMap = new THashMap<PBXBuildFile, Pair<PBXTarget, PBXBuildPhase>>();
      for (PBXTarget target : getObjects(PBXTarget.class)) {
        for (PBXBuildPhase phase : target.getBuildPhases()) {
          for (PBXBuildFile file : phase.getFiles()) {
            buildFileToTargetAndPhaseMap.put(file, Pair.create(target, phase));
          }
        }
      }
      myCache.myReferenceToBuildFileMap = new RWAMap<PBXReference, List<PBXBuildFile>>(referenceToBuildFileMap);
      myCache.myBuildFileToTargetAndPhase = new RWAMap<PBXBuildFile, Pair<PBXTarget, PBXBuildPhase>>(buildFileToTargetAndPhaseMap);
      myCache.myBuildFileCacheBuilt = true;
    }
  }

  /**
   * Only file references marked as linked projects are followed, resolved through this file's
   * settings provider. A LinkedHashSet drops duplicates and keeps first-seen order.
   */
  @NotNull
  public Collection<PBXProjectFile> getDirectlyLinkedProjects() {
    final Set<PBXProjectFile> projects = new LinkedHashSet<PBXProjectFile>();
    for (PBXFileReference ref : getObjects(PBXFileReference.class)) {
      if (ref.isLinkedProject()) {
        final VirtualFile file = ref.findFile(getBuildSettingsProvider());
        if (file == null) continue;
        final PBXProjectFile foreign = XcodeProjectFiles.getInstance(myProject).getProject(file);
        if (foreign != null) {
          projects.add(foreign);
        }
      }
    }
    return projects;
  }

  /** Get a directly linked project which contains provided file */
  @Nullable
  public PBXProjectFile findDirectlyLinkedProject(@Nullable final VirtualFile file) {
    if (file == null) return null;
    for (PBXProjectFile projectFile : getDirectlyLinkedProjects()) {
      if (XcodeMetaData.isAncestor(projectFile, file)) return projectFile;
    }
    return null;
  }

  /** @param name Name of a group to find */
  @Nullable
  public PBXGroup findGroupByName(@Nullable String name) {
    return findGroupByName(name, getProjectObject().getMainGroup());
  }

  @Nullable
  private static PBXGroup findGroupByName(@Nullable String name, @Nullable PBXGroup from) {
    if (name == null || from == null) return null;
    if (name.equals(from.getDisplayName())) return from;
    for (PBXReference each : from.getChildren()) {
      if (each instanceof PBXGroup) {
        final PBXGroup group = findGroupByName(name, (PBXGroup)each);
        if (group != null) return group;
      }
    }
    return null;
  }

  /** @param path Absolute path of a group to find */
  @Nullable
  public PBXGroup findGroupByPath(@Nullable String path) {
    if (path == null) return null;
    File file = new File(path);
    final File baseDir = new File(getBaseDir().getPath());
    do {
      final PBXGroup group = doFindGroupByPath(file.getPath(), getProjectObject().getMainGroup());
      if (group != null) return group;
      file = file.getParentFile();
    } while (VfsUtil.isAncestor(baseDir, file, true)); // to not go outside project root
    return null;
  }

  @Nullable
  private static PBXGroup doFindGroupByPath(@Nullable String path, @Nullable PBXGroup from) {
    if (path == null || from == null) return null;
    if (from.isPhysical()) {
      final String fromPath = from.resolvePath();
      if (fromPath != null && FileUtil.pathsEqual(fromPath, path)) return from;
    }
    for (PBXReference each : from.getChildren()) {
      if (each instanceof PBXGroup) {
        final PBXGroup group = doFindGroupByPath(path, (PBXGroup)each);
        if (group != null) return group;
      }
    }
    return null;
  }

  @Nullable
  PBXReference resolveParentObject(@Nullable PBXReference ref) {
    return ref == null ? null : getParentsMap().get(ref);
  }

  /**
   * Built once from every group's children with double-checked locking. A child listed by two
   * groups maps to the last one visited.
   */
  @NotNull
  private Map<PBXReference, PBXGroup> getParentsMap() {
    myRWAChecker.checkRead();
    if (myCache.myReferenceToParentGroupMap == null) {
      synchronized (myCacheLock) {
        if (myCache.myReferenceToParentGroupMap == null) {
          Map<PBXReference, PBXGroup> parentsMap = new THashMap<PBXReference, PBXGroup>();
          for (PBXGroup group : getObjects(PBXGroup.class)) {
            for (PBXReference child : group.getChildren()) {
              parentsMap.put(child, group);
            }
          }
          myCache.myReferenceToParentGroupMap = new RWAMap<PBXReference, PBXGroup>(parentsMap);
        }
      }
    }
    return myCache.myReferenceToParentGroupMap;
  }

  /**
   * The next query of any kind rebuilds its part from myObjects.
   */
  void resetReferencesCache() {
    synchronized (myCacheLock) {
      myCache = new ReferencesCache();
    }
  }
  
  /**
   * Saving requires a locked file and is skipped after doNotSave. The file is written only when
   * the generated text differs, and it returns without writing if the file cannot be made
   * writable.
   */
  public void save() throws IOException {
    myRWAChecker.checkRead();
    OCLog.LOG.assertTrue(myRWAChecker.isLocked(), "PBXProjectFile must be locked after creation");
    if (myDoNotSave) return;
    final String newText = buildFileText();
    final String oldText = VfsUtil.loadText(myPBXProjFile);
    if (!oldText.equals(newText)) {
      if (!ReadonlyStatusHandler.ensureFilesWritable(myProject, myPBXProjFile)) return;
      VfsUtil.saveText(myPBXProjFile, newText);
    }
  }

  public String buildFileText() {
    final PbxWriter writer = new PbxWriter();
    writer.write(this);
    return writer.getResult();
  }
  
  public void doNotSave() {
    myDoNotSave = true;
  }

  /**
   * Three parts that are built independently: the parent map (null means unbuilt), the file caches
   * (myFileCachesBuilt) and the build-file caches (myBuildFileCacheBuilt).
   */
  private static class ReferencesCache {
    @Nullable private volatile RWAMap<PBXReference, PBXGroup> myReferenceToParentGroupMap = null;
    
    private volatile boolean myFileCachesBuilt;
    @Nullable private volatile RWASet<PBXReference> myReferences = null;
    @Nullable private volatile RWASet<PBXFileReference> myFileReferences = null;  
    @Nullable private volatile RWAMap<VirtualFile, PBXReference> myFileToReferenceMap = null;
    @Nullable private volatile RWAMap<String, Pair<VirtualFile, PBXReference>> myFileNameToFileAndReferenceMap = null;
    
    private volatile boolean myBuildFileCacheBuilt;
    @Nullable private volatile RWAMap<PBXReference, List<PBXBuildFile>> myReferenceToBuildFileMap = null;
    @Nullable private volatile RWAMap<PBXBuildFile, Pair<PBXTarget, PBXBuildPhase>> myBuildFileToTargetAndPhase = null;
  }
  
  /**
   * Delegates to a NullChecker until lock() installs a SimpleChecker. Nothing here switches it
   * back, and isLocked reports which one is active.
   */
  private static class MyRWAChecker implements RWASupport.Checker {
    private volatile RWASupport.Checker myWrappee = new RWASupport.NullChecker();

    public void lock() {
      myWrappee = new RWASupport.SimpleChecker();
    }

    public boolean isLocked() {
      return myWrappee instanceof RWASupport.SimpleChecker;
    }

    @Override
    public void checkRead() {
      myWrappee.checkRead();
    }

    @Override
    public void checkWrite() {
      myWrappee.checkWrite();
    }
  }
}
