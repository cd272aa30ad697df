/*
 * Edits an in-memory Xcode project model: it creates new projects and adds or removes files,
 * groups, targets, build phases, frameworks, linked projects, configurations and target
 * dependencies. Each mutator builds PBX objects and registers them with the owning PBXProjectFile
 * through addObject. It then wires them into parent groups, targets or the project object as
 * attribute references, and finally calls fireEvents. fireEvents schedules a save of the Xcode
 * metadata and bumps the modification trackers for references, frameworks or linked projects,
 * depending on what changed. Bulk rename, remove, encoding updates and lookup all go through
 * doProceedReferences, which matches references to inputs by their resolved path.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.DefaultModificationTracker;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.util.CommonProcessors;
import com.intellij.util.NotNullFunction;
import com.intellij.util.PairProcessor;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.frameworks.AppleFileType;
import com.jetbrains.cidr.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.frameworks.AppleLanguage;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleProductType;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.AppleSdkManager;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.xcode.pbxproj.ObjectReference;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Apart from the project file it edits, it holds no state; every instance method acts on that
 * file's object graph.
 */
public class PBXProjectFileManipulator {
  private final @NotNull PBXProjectFile myProjectFile;

  /**
   * Package-private; createNewProject reaches an instance through projectFile.getManipulator().
   */
  PBXProjectFileManipulator(@NotNull PBXProjectFile projectFile) {
    myProjectFile = projectFile;
  }

  /**
   * Delegates to the five-argument overload; outside unit test mode both the initial id and the
   * project name are passed as null, leaving the choice to PBXProjectFile.
   */
  public static PBXProjectFile createNewProject(@NotNull Project project,
                                                @NotNull VirtualFile baseDir,
                                                @NotNull VirtualFile pbxProjectFile) {
    // unit tests get a fixed initial id and project name
    return createNewProject(project, baseDir, pbxProjectFile, ApplicationManager.getApplication().isUnitTestMode() ? PbxId.fromString("111111111111111111111110") : null,
                            ApplicationManager.getApplication().isUnitTestMode() ? "Test" : null);
  }

  /**
   * Builds a minimal project graph in this order: the PBXProject root, an empty configuration list
   * defaulting to Release, an empty main group and a Products group used as productRefGroup.
   * finishLoading is called last. The root must be set with setProjectObject before the Products
   * group is added, because addGroup reads getProjectObject() and its main group.
   */
  public static PBXProjectFile createNewProject(@NotNull Project project,
                                                @NotNull VirtualFile baseDir,
                                                @NotNull VirtualFile pbxProjectFile,
                                                @Nullable PbxId initialId,
                                                @Nullable String projectName) {
    PBXProjectFile projectFile = new PBXProjectFile(project, baseDir, pbxProjectFile, initialId, projectName);
    projectFile.setArchiveVersion(1);
    projectFile.setObjectVersion(46);

    PBXProject projectObject = new PBXProject(projectFile);
    projectFile.addObject(projectObject);
    projectFile.setProjectObject(projectObject);

    XCConfigurationList configurationList = new XCConfigurationList(projectFile);
    // Starts with no build configurations; addConfiguration appends here when it finds no target.
    configurationList.setAttribute("buildConfigurations", Collections.emptyList());
    configurationList.setAttribute("defaultConfigurationIsVisible", "0");
    configurationList.setAttribute("defaultConfigurationName", "Release");
    projectFile.addObject(configurationList);

    projectObject.setAttribute("buildConfigurationList", configurationList.createReference());
    projectObject.setAttribute("compatibilityVersion", "Xcode 3.2");
    projectObject.setAttribute("developmentRegion", "English");
    projectObject.setAttribute("hasScannedForEncodings", "0");

    List<String> knownRegions = new ArrayList<>();
    knownRegions.add("en");
    projectObject.setAttribute("knownRegions", knownRegions);

    PBXGroup _new = new PBXGroup(projectFile);
    _new.setAttribute("children", Collections.emptyList());
    _new.setAttribute("sourceTree", "<group>");
    projectFile.addObject(_new);

    // The main group has to exist before the addGroup call below; otherwise addGroup would create
    // another one through addMainGroup.
    projectObject.setAttribute("mainGroup", _new.createReference());

    // With a null parent the group goes under the main group, which is still empty, so a new group
    // is always created here. addGroup also fires events, which schedules a metadata save.
    PBXGroup productsGroup = projectFile.getManipulator().addGroup("<group>", "Products", null);
    projectObject.setAttribute("productRefGroup", productsGroup.createReference());

    projectObject.setAttribute("projectDirPath", "");
    projectObject.setAttribute("projectRoot", "");
    projectObject.setAttribute("targets", Collections.emptyList());

    // Called once every object and attribute of the new project is in place.
    projectFile.finishLoading();
    return projectFile;
  }

  /**
   * Leaves the source tree and build phase as null, so both are derived from the group and the
   * file name, and it sets an encoding for text files.
   */
  @NotNull
  public PBXFileReference addFile(@NotNull String path,
                                  @NotNull PBXTarget[] targets,
                                  @NotNull PBXGroup group) {
    PBXFileReference reference = addFile(path, targets, group, null, null);
    return reference;
  }

  /**
   * Same as the six-argument form with setEncoding true.
   */
  @NotNull
  public PBXFileReference addFile(@NotNull String path,
                                  @NotNull PBXTarget[] targets,
                                  @NotNull PBXGroup group,
                                  @Nullable String sourceTree,
                                  @Nullable PBXBuildPhase.PhaseType type) {
    PBXFileReference reference = addFile(path, targets, group, sourceTree, type, true);
    return reference;
  }

  /**
   * Adds a file reference under group and into each target's build phase, and returns that
   * reference. Data-model bundles take the addDataModel path, and localized files are wrapped in a
   * PBXVariantGroup. Example: adding /p/src/en.lproj/Main.strings to a group that resolves to
   * /p/src stores the path 'en.lproj/Main.strings' with the name 'en'. A variant group named
   * 'Main.strings' then becomes the group's child and the item added to the targets.
   */
  @NotNull
  public PBXFileReference addFile(@NotNull final String file,
                                  @NotNull PBXTarget[] targets,
                                  @NotNull PBXGroup group,
                                  @Nullable String sourceTree,
                                  @Nullable PBXBuildPhase.PhaseType type,
                                  boolean setEncoding) {
    File ioFile = new File(file);
    String fileName = ioFile.getName();
    String suitableFileType = AppleFileTypeManager.getInstance().getSuitableFileTypeIdByFile(ioFile);
    // A data-model bundle becomes a version group rather than a plain reference; addDataModel
    // calls back into this method for the model file inside it.
    if ("wrapper.xcdatamodeld".equals(suitableFileType)) {
      return addDataModel(file, targets, group);
    }
    else {
      String lproj = null;
      // A file inside an "xx.lproj" folder is treated as localized; "xx" becomes its display name
      // and the file is wrapped in a variant group. getParentFile() returns null for a bare file
      // name, which is then never treated as localized.
      File parentDir = ioFile.getParentFile();
      String parentName = parentDir == null ? "" : parentDir.getName();
      if ("lproj".equals(FileUtil.getExtension(parentName))) {
        lproj = FileUtil.getNameWithoutExtension(parentName);
      }

      PBXFileReference fileReference = new PBXFileReference(myProjectFile);
      // Computed even when sourceTree is given, because its boolean still decides whether the
      // lproj name or the file name is stored.
      Pair<String, Pair<String, Boolean>> pair = resolveSourceTree(group, file, sourceTree);

      final String resolvedSourceTree = sourceTree == null ? pair.getFirst() : sourceTree;
      fileReference.setAttribute("sourceTree", resolvedSourceTree);
      // An explicit sourceTree keeps the caller's path exactly as given; otherwise the path
      // resolveSourceTree made relative is used.
      fileReference.setAttribute("path", sourceTree == null ? pair.getSecond().getFirst() : file);
      fileReference.setAttribute("lastKnownFileType", suitableFileType);

      // A name is stored when the stored path has a directory part or was kept as given, since the
      // path alone would not show the display name. With an explicit sourceTree a name is stored
      // in either branch.
      if (pair.getSecond().getSecond()) {
        fileReference.setAttribute("name", (lproj == null) ? fileName : lproj);
      }
      else if (sourceTree != null) {
        fileReference.setAttribute("name", new File(file).getName());
      }

      // Only text files get an encoding attribute, and setEncoding=false skips it entirely.
      if (setEncoding && AppleFileTypeManager.getInstance().isTextFile(fileName)) {
        fileReference.setAttribute("fileEncoding", String.valueOf(4L));
      }

      myProjectFile.addObject(fileReference, group);

      PBXReference refereceToAddToTarget = fileReference;

      // localized files are wrapped into a variant group
      if (lproj != null) {
        final PBXCompositeGroup variantGroup = new PBXVariantGroup(myProjectFile);
        variantGroup.setAttribute("children", Arrays.asList(fileReference.createReference()));
        variantGroup.setAttribute("name", fileName);
        variantGroup.setAttribute("sourceTree", resolvedSourceTree);

        // The variant group, not the file reference, becomes the group's child and the item added
        // to build phases, yet the method still returns the inner file reference.
        myProjectFile.addObject(variantGroup, group);

        refereceToAddToTarget = variantGroup;
      }

      // prependChildren puts the new item first among the group's children.
      group.prependChildren(refereceToAddToTarget.createReference());
      // Inside a version group, as addDataModel creates, the new file becomes the current version,
      // and its lastKnownFileType becomes the group's versionGroupType.
      if (group instanceof XCVersionGroup) {
        group.setAttribute("currentVersion", fileReference.createReference());
        group.setAttribute("versionGroupType", fileReference.getAttribute("lastKnownFileType", String.class));
      }

      for (PBXTarget target : targets) {
        addToBuildPhase(target, refereceToAddToTarget, type);
      }

      // Refreshes the local file system for this path so later findFile lookups can see the file.
      LocalFileSystem.getInstance().refreshIoFiles(Collections.singleton(ioFile));
      fireEvents(getReferencesTracker());
      return fileReference;
    }
  }

  /**
   * With updatePath, the reference's current VirtualFile is passed on so its stored path is
   * rewritten relative to the new parent; otherwise only group membership changes.
   */
  public void changeParent(@NotNull PBXReference reference,
                           @NotNull PBXGroup newParent,
                           boolean updatePath) {
    changeParent(reference, updatePath ? reference.findFile() : null, newParent);
  }

  /**
   * Moves reference into newParent. The old parent drops the child by id and the new parent gets
   * it prepended. The stored path is rewritten only when both the file and the new parent's
   * directory are known. The project file is then told about the new parent.
   */
  public void changeParent(@NotNull PBXReference reference,
                           @Nullable VirtualFile file,
                           @NotNull PBXGroup newParent) {
    // Moving a group into itself or one of its descendants would form a cycle, so the call is
    // ignored.
    if (reference.isAncestorOf(newParent)) {
      return;
    }

    PBXReference currentParent = reference.getParent();
    // A reference whose parent is not a PBXGroup is left alone, and no event fires.
    if (currentParent instanceof PBXGroup) {
      ((PBXGroup)currentParent).removeChild(reference.getId());
      newParent.prependChildren(reference.createReference());

      VirtualFile parentFile = newParent.findFile();
      if (file != null && parentFile != null) {
        changPath(reference, file, parentFile);
      }

      myProjectFile.changeParent(reference, newParent);
      fireEvents(getReferencesTracker());
    }
  }

  /**
   * Rewrites the path of a physical reference relative to toParentFile. For a non-physical group
   * it recurses into the children that map to files, each against the same toParentFile. Example:
   * toParentFile /p/a and toFile /p/a/x/c.h give the path 'x/c.h' and the name 'c.h'.
   */
  private static void changPath(@NotNull PBXReference from, @NotNull VirtualFile toFile, @NotNull VirtualFile toParentFile) {
    if (from.isPhysical()) {
      String path = VfsUtil.getPath(toParentFile, toFile, '/');
      // A '../' prefix is added when toFile is not under toParentFile.
      if (!VfsUtil.isAncestor(toParentFile, toFile, false)) {
        path = "../" + path;
      }

      from.setAttribute("path", path);
      int slash = path.lastIndexOf('/');
      // A path without a slash leaves the existing name attribute untouched.
      if (slash != -1) {
        from.setAttribute("name", path.substring(slash + 1));
      }
    }
    else if (from instanceof PBXGroup) {
      for (PBXReference it : ((PBXGroup)from).getChildren()) {
        VirtualFile file = it.findFile();
        if (file != null) {
          changPath(it, file, toParentFile);
        }
      }
    }
  }

  /**
   * Each target gets its own build file in the phase chosen from the reference's file name.
   */
  public void addTargetsForReference(PBXReference ref, List<PBXTarget> targets) {
    for (PBXTarget target : targets)
      addToBuildPhase(target, ref, null);
  }

  /**
   * Removes only the PBXBuildFile entries of ref that belong to the listed targets; the reference
   * itself and other targets' entries stay. No tracker is fired and no save is scheduled.
   */
  public void removeTargetsForReference(PBXReference ref, List<PBXTarget> targetsToRemove) {
    final Set<PBXTarget> whatRemove = new HashSet<>(targetsToRemove);
    List<PBXBuildFile> files = PBXBuildFile.findByReference(ref);
    for (PBXBuildFile pbxBuildFile : files) {
      final PBXTarget target = pbxBuildFile.getTarget();
      // Build files that report no target are kept.
      if (target != null && whatRemove.contains(target)) {
        PbxId id = pbxBuildFile.getId();
        myProjectFile.removeObject(id);
      }
    }
  }

  /**
   * Creates an XCVersionGroup for a '.xcdatamodeld' bundle, adds it to each target's Sources phase
   * and appends it to group. The inner model file is then added through addFile with no targets.
   * Example: 'Model.xcdatamodeld' yields 'Model.xcdatamodeld/Model.xcdatamodel', which becomes the
   * version group's currentVersion.
   */
  @NotNull
  private PBXFileReference addDataModel(@NotNull String file, @NotNull PBXTarget[] targets, @NotNull PBXGroup group) {
    File dataModelFile = new File(file);
    String dataModelName = dataModelFile.getName();
    XCVersionGroup dataModel = new XCVersionGroup(myProjectFile);
    String modelName = FileUtil.getNameWithoutExtension(dataModelName) + ".xcdatamodel";
    File versionModelFile = new File(dataModelFile, modelName);

    dataModel.setAttribute("children", Collections.emptyList());
    dataModel.setAttribute("path", dataModelName);
    dataModel.setAttribute("sourceTree", "<group>");

    myProjectFile.addObject(dataModel, group);

    for (PBXTarget target : targets)
      addToBuildPhase(target, dataModel, PBXBuildPhase.Type.SOURCES);

    // appendChildren puts the model last in the group, unlike the prepend in addFile.
    group.appendChildren(dataModel.createReference());

    // The empty target array keeps the inner model out of the build phases; only the version group
    // is built.
    PBXFileReference versionModel = addFile(versionModelFile.getPath(), new PBXTarget[0], dataModel);
    return versionModel;
  }

  /**
   * Adds the product of the named target to the Resources phase of the target at the given index
   * in the project's targets list. An index at or past the list size raises
   * IllegalArgumentException.
   */
  public void addProductDependencyByNumber(int dependantProductNumber, String target) {
    List<PBXTarget> list = myProjectFile.getProjectObject().resolveAttributeList("targets", PBXTarget.class);
    if (dependantProductNumber >= list.size()) {
      throw new IllegalArgumentException("Invalid dependant product number: " + dependantProductNumber);
    }
    PBXTarget dependantTarget = list.get(dependantProductNumber);
    PBXTarget targetByName = findTarget(target);
    OCLog.LOG.assertTrue(targetByName != null, "Unable to find target: " + target);
    PBXFileReference productReference = targetByName.resolveAttribute("productReference", PBXFileReference.class);
    addToBuildPhase(dependantTarget, productReference, PBXBuildPhase.Type.RESOURCES);
  }

  /**
   * Chooses a phase from the file name. Headers go to Copy Files when the target has such a phase
   * and to Headers otherwise. Other source code goes to Sources, and frameworks and libraries to
   * Frameworks. Rez-language files go to Rez. Everything else, including unknown types and
   * 'sourcecode.glsl', goes to Resources. A null file name yields null.
   */
  @Nullable
  public static PBXBuildPhase.PhaseType getSuitableBuildPhaseType(@Nullable PBXTarget target,
                                                                  @Nullable String fileName) {
    if (fileName == null) {
      return null;
    }

    AppleFileType fileType = AppleFileTypeManager.getInstance().findFileTypeByFilename(fileName);
    if (fileType != null && !fileType.getId().equals("sourcecode.glsl")) {
      if (fileType.isSourceCode()) {
        if (fileType.isHeader()) {
          if (target != null && target.getBuildPhase(PBXBuildPhase.Type.COPY_FILES) != null) {
            return PBXBuildPhase.Type.COPY_FILES;
          }
          return PBXBuildPhase.Type.HEADERS;
        }
        return PBXBuildPhase.Type.SOURCES;
      }
      else if (fileType.isFrameworkWrapper() || fileType.isLibrary()) {
        return PBXBuildPhase.Type.FRAMEWORKS;
      }
      else if (AppleLanguage.findById(fileType.getLanguage()) == AppleLanguage.REZ) {
        return PBXBuildPhase.Type.REZ;
      }
    }
    return PBXBuildPhase.Type.RESOURCES;
  }

  /**
   * An explicit type wins over the name-based choice. If the target has no phase of that type,
   * nothing is added and no error is raised. Otherwise a fresh PBXBuildFile pointing at the
   * reference is created on each call.
   */
  private void addToBuildPhase(@NotNull PBXTarget target, @NotNull PBXReference reference, @Nullable PBXBuildPhase.PhaseType type) {
    PBXBuildPhase buildPhase = target.getBuildPhase(type != null ? type : getSuitableBuildPhaseType(target, reference.getFileName()));
    if (buildPhase != null) {
      PBXBuildFile buildFile = new PBXBuildFile(myProjectFile);
      buildFile.setAttribute("fileRef", reference.createReference());
      myProjectFile.addObject(buildFile);

      buildPhase.addFile(buildFile.createReference());
      // Lets the project file update its build-phase bookkeeping for the new build file.
      myProjectFile.updateBuildPhasesFor(buildFile);
    }
  }

  /**
   * Returns (sourceTree, (path, needsName)). A file under the parent group's directory is stored
   * relative to it with '<group>'. SDKROOT and DEVELOPER_DIR keep the caller's path and request a
   * name. Otherwise the file is stored relative to the main group's directory as SOURCE_ROOT.
   * Example: parent /p/src and file /p/src/a.m give ('<group>', ('a.m', false)).
   */
  private Pair<String, Pair<String, Boolean>> resolveSourceTree(@NotNull PBXGroup parentGroup,
                                                                @NotNull String path,
                                                                @Nullable String sourceTree) {

    String resolvedPath = parentGroup.resolvePath();

    File ioFile = new File(path);
    File parentFile = new File(resolvedPath);

    // The strict check means the group's own directory does not count as an ancestor.
    if (VfsUtil.isAncestor(parentFile, ioFile, true)) {
      return buildRelativePath(ioFile, parentFile, "<group>");
    }


    PBXGroup rootGroup = myProjectFile.getProjectObject().getMainGroup();
    resolvedPath = rootGroup.resolvePath();
    File rootFile = new File(resolvedPath);

    if (!"SDKROOT".equals(sourceTree) && !"DEVELOPER_DIR".equals(sourceTree)) {
      // Unless Xcode.getVersion().is(3) holds, a file outside the main group's directory is still
      // made relative to the parent group rather than the source root.
      if (!(Xcode.getVersion().is(3)) && !VfsUtil.isAncestor(rootFile, ioFile, true)) {
        return buildRelativePath(ioFile, parentFile, "<group>");
      }
      return buildRelativePath(ioFile, rootFile, "SOURCE_ROOT");
    }

    // For SDK-relative trees the path is kept exactly as passed and a name is always requested.
    return Pair.create(sourceTree, Pair.create(path, true));
  }

  /**
   * Creates the phase subclass matching the type name, or a generic PBXBuildPhase when the name
   * has no known Type. Any known type not listed, including SOURCES, gets a Sources phase.
   * Attributes are then copied. The phase is attached only when the named target exists; otherwise
   * it is just registered in the project file. No tracker is fired.
   */
  public PBXBuildPhase addBuildPhase(@NotNull PBXBuildPhase.PhaseType phaseType,
                                     @NotNull Map<String, Object> attributes,
                                     @Nullable String target) {
    PBXBuildPhase phase;
    PBXBuildPhase.Type type = PBXBuildPhase.Type.typeFromName(phaseType.getName());
    if (type != null) {
      switch (type) {
        case COPY_FILES:
          phase = new PBXCopyFilesBuildPhase(myProjectFile);
          break;
        case FRAMEWORKS:
          phase = new PBXFrameworksBuildPhase(myProjectFile);
          break;
        case HEADERS:
          phase = new PBXHeadersBuildPhase(myProjectFile);
          break;
        case RESOURCES:
          phase = new PBXResourcesBuildPhase(myProjectFile);
          break;
        case REZ:
          phase = new PBXRezBuildPhase(myProjectFile);
          break;
        case SHELL_SCRIPT:
          phase = new PBXShellScriptBuildPhase(myProjectFile);
          // Shell script phases start with empty input and output path lists.
          phase.setAttribute("inputPaths", new ArrayList());
          phase.setAttribute("outputPaths", new ArrayList());
          break;
        default:
          phase = new PBXSourcesBuildPhase(myProjectFile);
      }
    }
    else {
      phase = new PBXBuildPhase(myProjectFile, phaseType);
    }

    // Set before the attributes are copied, so a caller value for this key replaces it.
    phase.setAttribute("runOnlyForDeploymentPostprocessing", "0");

    for (String attr : attributes.keySet()) {
      Object o = attributes.get(attr);
      // In list values only PbxId elements survive, each turned into an object reference; other
      // element types are dropped.
      if (o instanceof List) {
        List<ObjectReference> files = new ArrayList<>();
        for (Object obj : (List)o) {
          if (obj instanceof PbxId) {
            files.add(new ObjectReference(((PbxId)obj), myProjectFile));
          }
        }
        phase.setAttribute(attr, files);
      }
      else {
        // Every non-list value is stored as String.valueOf, so a null value becomes the text
        // 'null'.
        phase.setAttribute(attr, String.valueOf(o));
      }
    }

    myProjectFile.addObject(phase);

    if (target != null) {
      PBXTarget targetObj = findTarget(target);
      if (targetObj != null) {
        targetObj.addToAttributeList("buildPhases", phase.createReference());
      }
    }
    return phase;
  }

  /**
   * Creates an empty main group and points the project at it. It does not fire events; callers
   * such as addGroup do.
   */
  public PBXGroup addMainGroup() {
    PBXGroup _new = new PBXGroup(myProjectFile);
    _new.setAttribute("children", Collections.emptyList());
    _new.setAttribute("sourceTree", "<group>");
    myProjectFile.addObject(_new);

    myProjectFile.getProjectObject().setAttribute("mainGroup", _new.createReference());
    return _new;
  }

  /**
   * Adds under the main group, reusing an existing child group that has the same display name.
   */
  @NotNull
  public PBXGroup addGroup(@NotNull String sourceTree, @Nullable String name, @Nullable String path) {
    PBXGroup group = addGroup(sourceTree, name, path, null);
    return group;
  }

  @NotNull
  public PBXGroup addGroup(@NotNull String sourceTree, @Nullable String name, @Nullable String path, @Nullable PBXGroup parent) {
    return addGroup(sourceTree, name, path, parent, true, false);
  }

  /**
   * Creates a group under parent, or under the main group when parent is null, creating the main
   * group first if needed. Unless checkDup is true, an existing PBXGroup child whose display name
   * equals name, or path when name is null, is returned unchanged. With toMainGroup false the
   * group is registered but added to no children list.
   */
  @NotNull
  public PBXGroup addGroup(@NotNull String sourceTree,
                           @Nullable String name,
                           @Nullable String path,
                           @Nullable PBXGroup parent,
                           boolean toMainGroup,
                           boolean checkDup) {
    PBXProject projectObject = myProjectFile.getProjectObject();
    PBXGroup mainGroup = projectObject.getMainGroup();
    if (parent == null && mainGroup == null) {
      mainGroup = addMainGroup();
    }

    // unless forced, reuse an existing child group with the same display name
    if (!checkDup) {
      for (PBXReference _group : (parent == null ? mainGroup : parent).resolveAttributeList("children", PBXReference.class)) {
        // With name and path both null, equals(null) is false, so nothing is reused.
        if (_group instanceof PBXGroup && _group.getDisplayName().equals((name == null) ? path : name)) {
          return ((PBXGroup)_group);
        }
      }
    }

    PBXGroup newGroup = new PBXGroup(myProjectFile);
    newGroup.setAttribute("children", Collections.emptyList());
    if (name != null) {
      newGroup.setAttribute("name", name);
    }
    if (path != null) {
      newGroup.setAttribute("path", path);
    }
    newGroup.setAttribute("sourceTree", sourceTree);
    myProjectFile.addObject(newGroup, parent);

    if (toMainGroup) {
      PBXGroup parentGroup = parent == null ? mainGroup : parent;
      parentGroup.addToAttributeList("children", newGroup.createReference());
    }

    // A group named 'Products' becomes productRefGroup only when none is set or the stored one no
    // longer resolves to an object.
    if (name != null && "Products".equals(name)) {
      ObjectReference productRefGroup = projectObject.getAttribute("productRefGroup", ObjectReference.class);
      if (productRefGroup == null || productRefGroup.resolveObject() == null) {
        projectObject.setAttribute("productRefGroup", newGroup.createReference());
      }
    }

    fireEvents(getReferencesTracker());
    return newGroup;
  }

  /**
   * Appends the extension: 'Foo' becomes 'Foo.framework'.
   */
  public void addFramework(@NotNull String framework, @Nullable String targetName) {
    String nameWithExtension = framework + ".framework";
    addFrameworkOrLibrary(nameWithExtension, targetName);
  }

  public void addFrameworkOrLibrary(@NotNull String nameWithExtension, @Nullable String targetName) {
    addFrameworkOrLibrary(null, nameWithExtension, targetName);
  }

  /**
   * Adds to the one named target, asserting that it exists, or to every target when targetName is
   * null. The item goes into a 'Frameworks' group under the main group, which is reused or
   * created.
   */
  public void addFrameworkOrLibrary(@Nullable VirtualFile file,
                                    @NotNull String nameWithExtension,
                                    @Nullable String targetName) {
    PBXTarget[] targets;
    if (targetName != null) {
      PBXTarget target = findTarget(targetName);
      OCLog.LOG.assertTrue(target != null, String.format("Unable to find target: '%s'", targetName));
      targets = new PBXTarget[]{target};
    }
    else {
      targets = getAllTargets();
    }

    PBXGroup group = addGroup("<group>", "Frameworks", null);
    doAddFramework(nameWithExtension, file, targets, group);
  }

  /**
   * Looks up 'Other Frameworks' by name through findGroupByName, creating it under a 'Frameworks'
   * group when absent. The framework is added there without being added to any target.
   */
  public void addOtherFramework(@NotNull final String framework) {
    PBXGroup group = myProjectFile.findGroupByName("Other Frameworks");
    if (group == null) {
      PBXGroup parent = myProjectFile.findGroupByName("Frameworks");
      if (parent == null) {
        parent = addGroup("<group>", "Frameworks", null);
      }
      group = addGroup("<group>", "Other Frameworks", null, parent);
    }
    doAddFramework(framework + ".framework", null, new PBXTarget[0], group);
  }

  /**
   * If the group already has a child with this name, that child is added to each target's
   * Frameworks phase. Otherwise the path comes from the given file or from an SDK search. If
   * nothing is found, a '.framework' name falls back to 'Library/Frameworks/<name>' under
   * DEVELOPER_DIR, and any other name adds nothing. The frameworks tracker fires in every case.
   */
  private void doAddFramework(@NotNull String nameWithExtension, @Nullable VirtualFile file, @NotNull PBXTarget[] targets, @NotNull PBXGroup group) {
    List<PBXReference> list = group.resolveAttributeList("children", PBXReference.class);

    PBXReference existance = null;
    // The existing-child check runs only for a null file or a file ending in '.framework' or
    // '.dylib'; any other given file is added as a new reference.
    if (file == null || file.getName().endsWith(".framework") || file.getName().endsWith(".dylib")) {
      for (PBXReference children : list) {
        if (nameWithExtension.equals(children.getName())) {
          existance = children;
          break;
        }
      }
    }

    if (existance != null) {
      for (PBXTarget target : targets) {
        addToBuildPhase(target, existance, PBXBuildPhase.Type.FRAMEWORKS);
      }
    }
    else {
      final Pair<String, String> pair;
      if (file != null) {
        // A given file is stored by its full path with the '<absolute>' source tree.
        pair = new Pair<>(file.getPath(), "<absolute>");
      }
      else {
        pair = findFrameworkOrLibraryPath(targets, nameWithExtension);
      }

      if (pair != null) {
        addFile(pair.getFirst(), targets, group, pair.getSecond(), PBXBuildPhase.Type.FRAMEWORKS);
      }
      else if (nameWithExtension.endsWith(".framework")) {
        String path = String.format("Library/Frameworks/%s", nameWithExtension);
        addFile(path, targets, group, "DEVELOPER_DIR", PBXBuildPhase.Type.FRAMEWORKS);
      }
    }

    fireEvents(getFrameworksProjectsTracker());
  }

  /**
   * Links another project. A reference to its project directory, relative to this project's base
   * dir, goes into the main group. A new 'Products' group is created with checkDup true and
   * toMainGroup false, so it is never reused and is not a child of the main group. A
   * ProductGroup/ProjectRef pair is recorded in projectReferences. Each target of the other
   * project then gets a container proxy and, when it has a product, a reference proxy in that
   * Products group.
   */
  public PBXFileReference addLinkedProject(@NotNull PBXProjectFile project) {
    // The parent of the pbxproj file is the project directory that gets referenced.
    VirtualFile projectFile = project.getPBXProjFile().getParent();

    String requiredPath = FileUtil.getRelativePath(myProjectFile.getBaseDir().getPath(), projectFile.getPath(), File.separatorChar);
    PBXProject projectObject = myProjectFile.getProjectObject();

    PBXGroup mainGroup = projectObject.getMainGroup();
    if (mainGroup == null) {
      mainGroup = addMainGroup();
    }
    PBXFileReference projectProjectRef = addFile(requiredPath, new PBXTarget[0], mainGroup, "<group>", null);

    PBXGroup products = addGroup("<group>", "Products", null, projectObject.getMainGroup(), false, true);

    List<Map> list = projectObject.getAttributeListForModification("projectReferences", Map.class);

    Map<String, ObjectReference> entry = new HashMap<>();
    entry.put("ProductGroup", products.createReference());
    entry.put("ProjectRef", projectProjectRef.createReference());
    // The list from getAttributeListForModification is extended and then written back with
    // setAttribute.
    list.add(entry);
    projectObject.setAttribute("projectReferences", list);

    List<PBXTarget> targets = project.getProjectObject().getTargets(null);
    for (PBXTarget target : targets) {
      PBXContainerItemProxy containerItemProxy = new PBXContainerItemProxy(myProjectFile);
      containerItemProxy.setAttribute("containerPortal", projectProjectRef.createReference());
      containerItemProxy.setAttribute("proxyType", "2");
      containerItemProxy.setAttribute("remoteGlobalIDString",
                                      ApplicationManager.getApplication().isUnitTestMode() ? "197919791979197919791979" : PbxId.newUniqueId().toString());
      containerItemProxy.setAttribute("remoteInfo", target.getDisplayName());
      myProjectFile.addObject(containerItemProxy);

      PBXFileReference productReference = target.resolveAttribute("productReference", PBXFileReference.class);
      if (productReference != null) {
        PBXReferenceProxy referenceProxy = new PBXReferenceProxy(myProjectFile);
        referenceProxy.setAttribute("fileType", productReference.getAttribute("explicitFileType", String.class));
        referenceProxy.setAttribute("path", productReference.getAttribute("path", String.class));
        referenceProxy.setAttribute("remoteRef", containerItemProxy.createReference());
        referenceProxy.setAttribute("sourceTree", productReference.getAttribute("sourceTree", String.class));
        myProjectFile.addObject(referenceProxy);

        // Each reference proxy copies its file type, path and source tree from the other project's
        // product reference.
        products.appendChildren(referenceProxy.createReference());
      }
    }

    // Only the linked-projects tracker is bumped here, directly; the addFile and addGroup calls
    // above already fired the references tracker and scheduled a save.
    getLinkedProjectsTracker().incModificationCount();
    return projectProjectRef;
  }

  /**
   * Searches in order: developer frameworks under DEVELOPER_DIR, then each base SDK of the
   * targets' build configurations, then every known SDK. The first hit returns a path relative to
   * that root, paired with 'DEVELOPER_DIR' or 'SDKROOT'. Returns null when nothing matches.
   */
  @Nullable
  private Pair<String, String> findFrameworkOrLibraryPath(PBXTarget[] targets, String nameWithExtension) {
    String deviceSdk = findFrameworkOrLibraryPath((AppleSdk)null, nameWithExtension);
    if (deviceSdk != null) return new Pair<>(deviceSdk, "DEVELOPER_DIR");

    for (PBXTarget target : targets) {
      for (XCBuildConfiguration configuration : target.getBuildConfigurations()) {
        AppleSdk sdk = configuration.getBaseSdk();
        if (sdk != null) {
          deviceSdk = findFrameworkOrLibraryPath(sdk, nameWithExtension);
          if (deviceSdk != null) {
            return new Pair<>(deviceSdk, "SDKROOT");
          }
        }
      }
    }

    for (AppleSdk sdk : AppleSdkManager.getInstance().getSdks()) {
      deviceSdk = findFrameworkOrLibraryPath(sdk, nameWithExtension);
      if (deviceSdk != null) return new Pair<>(deviceSdk, "SDKROOT");
    }
    return null;
  }

  /**
   * Scans the SDK's framework and library files, or the developer frameworks when deviceSdk is
   * null, for a file whose name matches exactly, then strips the root prefix from its path.
   * Example: root '/sdk' and hit '/sdk/System/Library/Frameworks/Foo.framework' give
   * 'System/Library/Frameworks/Foo.framework'.
   */
  @Nullable
  private String findFrameworkOrLibraryPath(@Nullable AppleSdk deviceSdk, final String nameWithExtension) {
    CommonProcessors.FindFirstProcessor<VirtualFile> sdkFinder = new CommonProcessors.FindFirstProcessor<VirtualFile>() {
      @Override
      protected boolean accept(VirtualFile virtualFile) {
        return virtualFile.getName().equals(nameWithExtension);
      }
    };

    String path = null;
    if (deviceSdk != null) {
      path = deviceSdk.getHomePath();
      deviceSdk.processFrameworkFiles(sdkFinder);
      deviceSdk.processLibraryFiles(sdkFinder);
    }
    else {
      BuildSettingsProvider provider = myProjectFile.getBuildSettingsProvider();
      path = provider.getBuildSetting("DEVELOPER_DIR").getAbsolutePath();
      AppleSdk.processDeveloperFrameworkFiles(provider, sdkFinder);
    }

    // path relative to the root, without a leading slash
    if (sdkFinder.isFound() && path != null) {
      path = sdkFinder.getFoundValue().getPath().substring(path.length());
      return path.charAt(0) == '/' ? path.substring(1) : path;
    }
    return null;
  }

  /**
   * Only NATIVE targets are supported; any other type raises IllegalArgumentException. A native
   * target gets a product file reference under BUILT_PRODUCTS_DIR in the 'Products' group, an
   * empty configuration list, and empty phases, rules and dependencies. It is appended to the
   * project's targets. Phases and configurations are added afterwards through addBuildPhase and
   * addConfiguration by target name.
   */
  public PBXTarget addTarget(@NotNull PBXTarget.Type type,
                             @NotNull String name,
                             @NotNull String productTypeId,
                             @Nullable String extension,
                             @Nullable String libraryStyle,
                             @NotNull ApplePlatform platform) {

    switch (type) {
      case NATIVE:
        // The platform must know productTypeId, because the result is dereferenced right away.
        AppleProductType productType = platform.findProductType(productTypeId);

        PBXTarget target = new PBXNativeTarget(myProjectFile);
        PBXFileReference fileRef = new PBXFileReference(myProjectFile);
        fileRef.setAttribute("explicitFileType", productType.getFileType());
        fileRef.setAttribute("includeInIndex", "0");
        fileRef.setAttribute("path", productType.getExecutableName(name, extension));
        fileRef.setAttribute("sourceTree", "BUILT_PRODUCTS_DIR");
        myProjectFile.addObject(fileRef);

        // Reuses an existing 'Products' child of the main group or creates one.
        PBXGroup productGroup = addGroup("<group>", "Products", null);
        productGroup.addToAttributeList("children", fileRef.createReference());

        XCConfigurationList configurationList = new XCConfigurationList(myProjectFile);
        configurationList.setAttribute("buildConfigurations", Collections.emptyList());
        configurationList.setAttribute("defaultConfigurationIsVisible", "0");
        myProjectFile.addObject(configurationList);

        target.setAttribute("buildConfigurationList", configurationList.createReference());
        target.setAttribute("buildPhases", Collections.emptyList());
        target.setAttribute("buildRules", Collections.emptyList());
        target.setAttribute("dependencies", Collections.emptyList());
        target.setAttribute("name", name);
        target.setAttribute("productName", name);
        target.setAttribute("productReference", fileRef.createReference());
        target.setAttribute("productType", productTypeId);
        myProjectFile.addObject(target);

        PBXProject projectObject = myProjectFile.getProjectObject();
        projectObject.addToAttributeList("targets", target.createReference());

        fireEvents(getReferencesTracker());
        return target;
      default:
        throw new IllegalArgumentException("Unknown type: " + type);
    }
  }

  /**
   * Resolves the dependant by its index in the project's targets and delegates by name; an index
   * at or past the list size raises IllegalArgumentException.
   */
  public PBXProjectFileManipulator addTargetDependencyByNumber(int dependant, @NotNull String target) {
    List<PBXTarget> list = myProjectFile.getProjectObject().resolveAttributeList("targets", PBXTarget.class);
    if (dependant >= list.size()) {
      throw new IllegalArgumentException("Invalid dependant target index: " + dependant);
    }
    return addTargetDependency(list.get(dependant).getName(), target);
  }

  /**
   * Resolves the dependency target by its index in the project's targets and delegates by name.
   */
  public PBXProjectFileManipulator addTargetDependencyByTargetNumber(@NotNull String dependant, int target) {
    List<PBXTarget> list = myProjectFile.getProjectObject().resolveAttributeList("targets", PBXTarget.class);
    if (target >= list.size()) {
      throw new IllegalArgumentException("Invalid target index: " + target);
    }
    return addTargetDependency(dependant, list.get(target).getName());
  }

  /**
   * Makes dependant depend on target. A container proxy points at this project and at target's id,
   * and a PBXTargetDependency references both. The dependency is appended to the dependant's
   * dependencies. Both names must resolve, otherwise IllegalArgumentException is raised. Returns
   * this for chaining.
   */
  public PBXProjectFileManipulator addTargetDependency(@NotNull String dependant, @NotNull String target) {
    PBXTarget targetObject = findTarget(target);
    if (targetObject == null) {
      throw new IllegalArgumentException("Unable to find target: " + target);
    }

    PBXTarget dependencyObject = findTarget(dependant);
    if (dependencyObject == null) {
      throw new IllegalArgumentException("Unable to find target: " + dependant);
    }

    PBXContainerItemProxy proxy = new PBXContainerItemProxy(myProjectFile);
    proxy.setAttribute("containerPortal", myProjectFile.getProjectObject().createReference());
    proxy.setAttribute("proxyType", "1");
    proxy.setAttribute("remoteGlobalIDString", targetObject.getId().asString());
    proxy.setAttribute("remoteInfo", targetObject.getName());
    myProjectFile.addObject(proxy);

    PBXTargetDependency dependency = new PBXTargetDependency(myProjectFile);
    dependency.setAttribute("target", targetObject.createReference());
    dependency.setAttribute("targetProxy", proxy.createReference());
    myProjectFile.addObject(dependency);

    dependencyObject.addToAttributeList("dependencies", dependency.createReference());
    fireEvents(getReferencesTracker());
    return this;
  }

  /**
   * Adds a configuration named name whose buildSettings object holds the given entries. It goes
   * into the target's configuration list, or into the project's when findTarget returns null.
   */
  public XCBuildConfiguration addConfiguration(@NotNull String name, @NotNull Map<String, Object> attributes, @Nullable String targetName) {
    PBXTarget target = findTarget(targetName);

    XCBuildConfiguration newConfig = new XCBuildConfiguration(myProjectFile);

    PBXObject settings = new PBXObject(myProjectFile);
    settings.putAll(attributes);

    newConfig.setAttribute("buildSettings", settings);
    newConfig.setAttribute("name", name);
    myProjectFile.addObject(newConfig);

    XCConfigurationList list = target == null ? myProjectFile.getProjectObject().getBuildConfigurationList()
                                              : target.getBuildConfigurationList();
    list.addToAttributeList("buildConfigurations", newConfig.createReference());

    fireEvents(getReferencesTracker());
    return newConfig;
  }

  @Nullable
  private PBXTarget findTarget(@Nullable String targetName) {
    return myProjectFile.getProjectObject().findTarget(targetName, null);
  }

  /**
   * Array of every target, used when a framework is added to all of them.
   */
  private PBXTarget[] getAllTargets() {
    List<PBXTarget> targets = myProjectFile.getProjectObject().getTargets(null);
    return targets.toArray(new PBXTarget[targets.size()]);
  }

  /**
   * Returns (sourceTree, (relativePath, needsName)). A path starting with '..' that is not under
   * parent is kept as given, with needsName true. Otherwise the path is made relative to parent,
   * asserting that this works. needsName is true when it has a slash after the first character.
   * Example: parent /p and file /p/res/i.png give 'res/i.png' with needsName true.
   */
  private static Pair<String, Pair<String, Boolean>> buildRelativePath(@NotNull File file,
                                                                       @NotNull File parent,
                                                                       @NotNull String sourceTree) {
    if (!(VfsUtil.isAncestor(parent, file, true)) && file.getPath().startsWith("..")) {
      return Pair.create(sourceTree, Pair.create(file.getPath(), true));
    }

    String relativePath = FileUtil.getRelativePath(parent, file);
    OCLog.LOG.assertTrue(relativePath != null, String.format("Unable to find relative path (base='%s', file='%s')", parent.getPath(), file.getPath()));
    return Pair.create(sourceTree, Pair.create(relativePath, relativePath.indexOf('/') > 0));
  }

  /**
   * Recomputes fileEncoding for every reference whose resolved path is in paths. No tracker is
   * added, but fireEvents still schedules a save.
   */
  public void updateEncodings(@NotNull Collection<String> paths) {
    doProceedReferences(false, paths, newSet(), new PairProcessor<PBXReference, String>() {
      @Override
      public boolean process(PBXReference reference, String path) {
        updateEncoding(reference, path);
        return false;
      }
    }, new NotNullFunction<String, String>() {
      @Override
      @NotNull
      public String fun(String path) {
        return path;
      }
    });
  }

  /**
   * Files unknown to the local file system are skipped. Without an explicitly set charset, null is
   * passed to Foundation.getEncodingCode, and a result of -1 clears fileEncoding by setting it to
   * null.
   */
  private void updateEncoding(@NotNull PBXReference reference, String path) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
    if (file == null) return;

    Charset charset = file.isCharsetSet() ? file.getCharset() : null;
    long encoding = Foundation.getEncodingCode(charset == null ? null : charset.name());
    reference.setAttribute("fileEncoding", encoding == -1 ? null : String.valueOf(encoding));
  }

  /**
   * Renames one reference directly and fires the references tracker.
   */
  @NotNull
  public PBXProjectFileManipulator rename(@NotNull PBXReference reference, @NotNull String newName) {
    reference.rename(newName);
    return fireEvents(getReferencesTracker());
  }

  @NotNull
  public PBXProjectFileManipulator rename(@NotNull Pair<String, String>... names) {
    return rename(Arrays.asList(names));
  }

  /**
   * Each pair is (old resolved path, new name), and references matching an old path are renamed.
   * The references tracker is bumped only if something matched, but a save is scheduled either
   * way.
   */
  @NotNull
  public PBXProjectFileManipulator rename(@NotNull Collection<Pair<String, String>> names) {
    final Set<DefaultModificationTracker> trackers = newSet();
    return doProceedReferences(false, names, trackers, new PairProcessor<PBXReference, Pair<String, String>>() {
          @Override
          public boolean process(PBXReference reference, Pair<String, String> oldPathWithNewName) {
            doRenameReference(reference, oldPathWithNewName.second, trackers);
            return false;
          }
        },
        new NotNullFunction<Pair<String, String>, String>() {
          @Override
          @NotNull
          public String fun(Pair<String, String> oldPathWithNewName) {
            return oldPathWithNewName.getFirst();
          }
        });
  }

  @NotNull
  public PBXProjectFileManipulator remove(@NotNull String... paths) {
    return remove(Arrays.asList(paths));
  }

  /**
   * Removes every reference whose resolved path is in paths. Passing true makes
   * doProceedReferences walk a copy of the reference collection while objects are removed.
   */
  @NotNull
  public PBXProjectFileManipulator remove(@NotNull Collection<String> paths) {
    final Set<DefaultModificationTracker> trackers = newSet();
    return doProceedReferences(true, paths, trackers,
                               new PairProcessor<PBXReference, String>() {
                                 @Override
                                 public boolean process(PBXReference reference, String v) {
                                   doRemoveReference(reference, trackers);
                                   return false;
                                 }
                               },
                               new NotNullFunction<String, String>() {
                                 @Override
                                 @NotNull
                                 public String fun(String path) {
                                   return path;
                                 }
                               });
  }

  /**
   * Returns the reference whose resolved path equals file, or null. The loop ignores the
   * processor's return value, so with several matches the last one visited wins. A save is
   * scheduled even for this lookup.
   */
  @Nullable
  public PBXReference findReference(String file) {
    final Ref<PBXReference> result = Ref.create();
    doProceedReferences(false, Collections.singletonList(file), newSet(), new PairProcessor<PBXReference, String>() {
          @Override
          public boolean process(PBXReference reference, String s) {
            result.set(reference);
            return false;
          }
        },
        new NotNullFunction<String, String>() {
          @Override
          @NotNull
          public String fun(String path) {
            return path;
          }
        });
    return result.get();
  }

  // Runs the processor for every reference whose resolved path matches one of the given data items.
  @NotNull
  private <T> PBXProjectFileManipulator doProceedReferences(boolean willCreateOrDeleteReferences,
                                                            Collection<T> data,
                                                            @NotNull Set<DefaultModificationTracker> trackers,
                                                            @NotNull PairProcessor<PBXReference, T> processor,
                                                            @NotNull final NotNullFunction<T, String> pathFunction) {
    Collection<PBXReference> references = myProjectFile.getAllReferences();
    if (willCreateOrDeleteReferences) {
      references = new ArrayList<>(references);
    }

    // Keys are the strings from pathFunction; only one item is kept per path.
    Map<String, T> namesWithValue = ContainerUtil.map2Map(data, new NotNullFunction<T, Pair<String, T>>() {
      @Override
      @NotNull
      public Pair<String, T> fun(T data) {
        String path = pathFunction.fun(data);
        Pair<String, T> pair = Pair.create(path, data);
        return pair;
      }
    });

    for (PBXReference reference : references) {
      String path = reference.getPath();
      // References with no own path are skipped, except the main group, whose resolved path can
      // still match.
      if (path == null) {
        if (!(reference instanceof PBXGroup && ((PBXGroup)reference).isMainGroup())) continue;
      }
      path = reference.resolvePath();
      if (path != null) {
        // Matching needs exact string equality with resolvePath(), so paths must be given in the
        // same form.
        T value = namesWithValue.get(path);
        if (value != null) {
          processor.process(reference, value);
        }
      }
    }

    // Fires whatever trackers the processors collected; an empty set still schedules a save.
    return fireEvents(trackers);
  }

  /**
   * Adds the tracker to the caller's set instead of firing it, so a whole batch fires once at the
   * end.
   */
  @NotNull
  private Set<DefaultModificationTracker> doRenameReference(@NotNull PBXReference reference, @NotNull String newName, @NotNull Set<DefaultModificationTracker> trackers) {
    reference.rename(newName);
    trackers.add(getReferencesTracker());
    return trackers;
  }

  /**
   * A null reference is ignored and adds no tracker.
   */
  @NotNull
  private Set<DefaultModificationTracker> doRemoveReference(@Nullable PBXReference removing, @NotNull Set<DefaultModificationTracker> trackers) {
    if (removing != null) {
      myProjectFile.removeObject(removing.getId());
      trackers.add(getReferencesTracker());
    }
    return trackers;
  }

  /**
   * Removes the reference and bumps both the references and frameworks trackers; a null reference
   * only schedules a save.
   */
  @NotNull
  public PBXProjectFileManipulator removeFramework(@Nullable PBXReference reference) {
    return fireEvents(doRemoveFramework(reference, newSet()));
  }

  @NotNull
  private Set<DefaultModificationTracker> doRemoveFramework(@Nullable PBXReference reference, @NotNull Set<DefaultModificationTracker> trackers) {
    if (reference != null) {
      doRemoveReference(reference, trackers);
      trackers.add(getFrameworksProjectsTracker());
    }
    return trackers;
  }

  @NotNull
  public PBXProjectFileManipulator removeLinkedProject(@NotNull PBXReference reference) {
    return fireEvents(doRemoveLinkedProject(reference, newSet()));
  }

  /**
   * Undoes addLinkedProject. It removes each container proxy that references the project
   * reference, together with every object that references that proxy. It then drops the matching
   * projectReferences entry and deletes its product group with all its children. Finally it
   * removes the project reference itself and adds the linked-projects tracker.
   */
  @NotNull
  public Set<DefaultModificationTracker> doRemoveLinkedProject(@NotNull PBXReference reference, @NotNull Set<DefaultModificationTracker> trackers) {
    Collection<PBXContainerItemProxy> portals = myProjectFile.getObjectsReferencing(reference.getId(), PBXContainerItemProxy.class);
    for (PBXContainerItemProxy portal : portals) {
      Collection<PBXObject> references = myProjectFile.getObjectsReferencing(portal.getId(), PBXObject.class);
      for (PBXObject ref : references) {
        myProjectFile.removeObject(ref.getId());
      }
      myProjectFile.removeObject(portal.getId());
    }

    PBXProject projectObject = myProjectFile.getProjectObject();
    List<Map> projectReferences = projectObject.getAttributeListForModification("projectReferences", Map.class);
    for (Map ref : projectReferences) {
      Object ref2 = ref.get("ProjectRef");
      if (ref2 instanceof ObjectReference && reference.getId().equals(((ObjectReference)ref2).getId())) {
        ref2 = ref.get("ProductGroup");
        if (ref2 instanceof ObjectReference) {
          PBXObject object = ((ObjectReference)ref2).resolveObject();
          if (object instanceof PBXGroup) {
            doRemoveGroupAndItsChildren((PBXGroup)object, trackers);
          }
        }
        // The break right after removing from the list ends the iteration before it can continue
        // over the changed list.
        projectReferences.remove(ref);
        break;
      }
    }
    // An empty list removes the key entirely instead of writing an empty list back.
    if (projectReferences.isEmpty()) {
      projectObject.remove("projectReferences");
    }
    else {
      projectObject.setAttribute("projectReferences", projectReferences);
    }

    doRemoveReference(reference, trackers);
    trackers.add(getLinkedProjectsTracker());
    return trackers;
  }

  @NotNull
  public PBXProjectFileManipulator removeGroupAndItsChildren(@NotNull PBXGroup group) {
    return fireEvents(doRemoveGroupAndItsChildren(group, newSet()));
  }

  /**
   * Removes each reference that processWithChildren visits; returning true keeps the traversal
   * going.
   */
  @NotNull
  private Set<DefaultModificationTracker> doRemoveGroupAndItsChildren(@NotNull PBXGroup group, @NotNull Set<DefaultModificationTracker> trackers) {

    group.processWithChildren(new Processor<PBXReference>() {
      @Override
      public boolean process(PBXReference reference) {
        myProjectFile.removeObject(reference.getId());
        return true;
      }
    });

    trackers.add(getReferencesTracker());
    return trackers;
  }

  @NotNull
  public PBXProjectFileManipulator removeGroup(@NotNull PBXGroup group) {
    return fireEvents(doRemoveGroup(group, newSet()));
  }

  /**
   * Removes the group object by id, without the child walk that doRemoveGroupAndItsChildren
   * performs.
   */
  @NotNull
  private Set<DefaultModificationTracker> doRemoveGroup(@NotNull PBXGroup group, @NotNull Set<DefaultModificationTracker> trackers) {
    myProjectFile.removeObject(group.getId());
    trackers.add(getReferencesTracker());
    return trackers;
  }

  /**
   * The trackers come from the project file's metadata, which counts reference, linked-project and
   * framework changes separately.
   */
  private DefaultModificationTracker getReferencesTracker() {
    return myProjectFile.getMetaData().getModificationTracker().getReferencesChangesTracker();
  }

  private DefaultModificationTracker getLinkedProjectsTracker() {
    return myProjectFile.getMetaData().getModificationTracker().getLinkedProjectsChangesTracker();
  }

  private DefaultModificationTracker getFrameworksProjectsTracker() {
    return myProjectFile.getMetaData().getModificationTracker().getFrameworksChangesTracker();
  }

  /**
   * An insertion-ordered set, so each tracker is bumped once, in the order it was first added.
   */
  private static LinkedHashSet<DefaultModificationTracker> newSet() {
    return new LinkedHashSet<>();
  }

  /**
   * Schedules a save of the project's Xcode metadata on every call, then increments each given
   * tracker once. Returns this for chaining.
   */
  @NotNull
  private PBXProjectFileManipulator fireEvents(@NotNull Collection<DefaultModificationTracker> trackers) {
    XcodeMetaData.getInstance(myProjectFile.getProject()).scheduleSave();

    for (DefaultModificationTracker each : trackers) {
      each.incModificationCount();
    }

    return this;
  }

  /**
   * Varargs form used by single-change operations.
   */
  @NotNull
  private PBXProjectFileManipulator fireEvents(@NotNull DefaultModificationTracker... trackers) {
    return fireEvents(Arrays.asList(trackers));
  }
}
