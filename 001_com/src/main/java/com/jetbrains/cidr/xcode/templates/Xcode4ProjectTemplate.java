/*
 * Builds a new Xcode project on disk from an Xcode 4 style template described by a property map,
 * merging in the template's ancestors and extensions, which are looked up by identifier. populate
 * first walks the template chain to collect definitions, macros, node paths and additional
 * components. It then writes every generated file by matching each node path against the collected
 * definitions, and fills each additional component's subdirectory the same way. Last, it creates
 * the .xcodeproj/project.pbxproj file through PBXProjectFileManipulator, adding configurations,
 * targets, build phases, groups and file references. The option values in the caller's map pick
 * which Options units apply, and a macro map is shared and changed along the way. populateInner
 * must run before project generation, and AdditionalComponent.populateComponent before its
 * generateProjectData.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.PairProcessor;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FactoryMap;
import com.intellij.util.containers.HashMap;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.model.PBXBuildPhase;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Template whose behaviour comes from its property map; related templates are loaded on demand
 * from the identifier-keyed lookup and extension maps.
 */
class Xcode4ProjectTemplate extends XcodeProjectTemplate {
  /**
   * Maps a template identifier to its directory file and its properties; processRecursively reads
   * ancestors and extensions from here, so every identifier it reaches must be a key.
   */
  private Map<String, Pair<File, Map<String,Object>>> myLookupMap;
  /**
   * Maps a template identifier to the identifiers of templates that extend it; these are visited
   * right after that template in processRecursively.
   */
  private Map<String, List<String>> myExtensionMap;

  Xcode4ProjectTemplate(@NotNull String path,
                        @NotNull Map<String, Object> props,
                        @NotNull Map<String, Pair<File, Map<String,Object>>> lookupMap,
                        @NotNull Map<String, List<String>> extensionMap) {
    // The display name is computed by a static helper because instance methods cannot run before
    // super.
    super(getTemplateName(path, props), path, props);
    myLookupMap = lookupMap;
    myExtensionMap = extensionMap;
  }

  @Override
  @NotNull
  public Set<ApplePlatform> getSupportedPlatforms() {
    return getSupportedPlatforms(getProps(), myLookupMap);
  }

  /**
   * Uses the "Name" property when present, else the file name without extension; for example, a
   * path ending in "Empty Application.xctemplate" with no Name gives "Empty Application".
   */
  private static String getTemplateName(String path, Map<String, Object> props) {
    if (props != null) {
      final String name = (String)props.get("Name");
      if (name != null) return name;
    }
    return FileUtil.getNameWithoutExtension(new File(path).getName());
  }

  public String toString() {
    // Returns the "Identifier" property, so it throws IllegalStateException when the props have
    // none.
    return getId();
  }

  @NotNull
  protected Pair<Icon, Icon> getSmallAndBigIcons() {
    // One-element array so the anonymous processor can store its result.
    final File[] found = {null};
    // Visits ancestors, then this template, then extensions; a later template that has an icon
    // overwrites the earlier match, and within one template a .icns file beats a .tiff file.
    processRecursively(getId(), new Processor<Xcode4ProjectTemplate>() {
      public boolean process(Xcode4ProjectTemplate template) {
        File file = new File(template.getPath(), "TemplateIcon.tiff");
        if (file.exists()) {
          found[0] = file;
        }
        file = new File(template.getPath(), "TemplateIcon.icns");
        if (file.exists()) {
          found[0] = file;
        }
        // processRecursively ignores this return value, so every template in the chain is visited.
        return false;
      }
    });

    // With no icon file anywhere in the chain, an empty pair is returned rather than reading
    // icons.
    final Pair<Icon, Icon> pair = found[0] == null ? Pair.<Icon, Icon>empty() : readIconsFrom(found[0]);
    if (pair == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/templates/Xcode4ProjectTemplate.getSmallAndBigIcons must not return null");
    }
    return pair;
  }

  public String buildDescription() {
    // Raw "Description" property; null when the template has none.
    return (String)getProps().get("Description");
  }

  /**
   * Tree of node path segments for one generated file: the root holds the first segment and each
   * child holds one further segment, so shared prefixes are stored once.
   */
  private static class Node {
    public List<Node> children = new ArrayList<Node>();
    public String value;

    public String toString() {
      return value;
    }
  }


  /**
   * What applyContent learned about one generated file from the definitions it matched;
   * generateProjectData turns it into a file reference in the project.
   */
  private static class FileInfo {
    public String sourceTree;
    /**
     * Names of nested groups to create under the file's top-level group; null means the file goes
     * straight into that group.
     */
    public List<String> groupPath;
    public File file;
    /**
     * Template-relative path from the definition; used instead of the real file path only when
     * sourceTree is set.
     */
    public String path;
    /**
     * Positions in the list of created targets that the file joins; Number because plist integers
     * arrive as Long.
     */
    public List<Number> targetIndices;

    @Override
    public String toString() {
      return file + (groupPath == null ? "" : "("+StringUtil.join(groupPath, ".")+")");
    }
  }

  /**
   * Visits the chain with ancestors in reverse list order and appends one defs entry per template.
   * Because applyContent scans defs from the end, extensions win over the template itself, which
   * wins over its ancestors.
   */
  private void gatherEverything(@Nullable final Project project,
                                @NotNull final File dst,
                                final Map<String, Object> values,
                                final Map<String, String> macros,
                                final List<Map<String, Object>> defs,
                                final Map<File, Node> nodes,
                                final List<AdditionalComponent> components) {

    processRecursively(getId(), new Processor<Xcode4ProjectTemplate>() {
      public boolean process(Xcode4ProjectTemplate template) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Each entry keeps its template directory under "path" so a definition's Path can be
        // resolved against any template in the chain.
        defs.add(map);
        map.put("path", template.getPath());
        final List<String> patterns = new ArrayList<String>();
        final HashMap<String, Object> patternMap = new HashMap<String, Object>();
        map.put("patterns", patterns);
        map.put("map", patternMap);
        // values and macros are shared by all templates, so a macro defined by a later template
        // replaces an earlier one of the same name.
        gatherEverythingFromProps(project, template.getProps(), patterns, patternMap, values, macros, components, nodes, dst);
        return false;
      }
    }, true);
  }

  /**
   * Works in three passes over one template: definitions and macros, then additional components,
   * then node paths. Each pass covers the top-level props and the units chosen by the current
   * option values.
   */
  private static void gatherEverythingFromProps(@Nullable final Project project,
                                                Map<String, Object> props,
                                                final List<String> patterns,
                                                final HashMap<String, Object> patternMap,
                                                final Map<String, Object> values,
                                                final Map<String, String> macros,
                                                final List<AdditionalComponent> components,
                                                final Map<File, Node> nodes,
                                                final File dst) {
    // Top-level entries go first, so definitions from chosen units follow them in the pattern list
    // and unit macros override top-level ones.
    gatherDefinitionsAndMacros(props, patterns, patternMap, macros);

    forEveryUnit(props, values, new Processor<Map<String, Object>>() {
      public boolean process(Map<String, Object> map) {
        gatherDefinitionsAndMacros(map, patterns, patternMap, macros);
        return false;
      }
    });

    // Components are read after this template's macros are collected, so their names can use those
    // macros.
    forEveryUnit(props, values, new Processor<Map<String, Object>>() {
      public boolean process(Map<String, Object> map) {
        List<Map<String, Object>> componentsData = (List<Map<String, Object>>)map.get("Components");
        if (componentsData != null) {
          for (Map<String, Object> o : componentsData) {
            AdditionalComponent comp = new AdditionalComponent();
            comp.name = XcodeTemplateUtil.substituteMacros(project, (String)o.get("Name"), macros, null);
            comp.identifier = (String)o.get("Identifier");
            comp.dependents = (List<String>)o.get("Dependents");
            comp.productDependents = (List<String>)o.get("ProductDependents");

            // Components are de-duplicated by identifier; the first one seen is kept.
            boolean found = false;
            for (AdditionalComponent existing : components) {
              if (existing.identifier.equals(comp.identifier)) {
                found = true;
                break;
              }
            }
            if (!found) {
              components.add(comp);
            }
          }
        }

        return false;
      }
    });

    // Node strings sharing one destination file merge into a single Node tree keyed by that file;
    // nodes is a LinkedHashMap, so files keep their first-seen order.
    withEveryNode(project, props, values, dst, macros, new PairProcessor<String, File>() {
      public boolean process(String nodePath, File singleFileNode) {
        // The raw, unsubstituted node string is split here, so tree segments keep their macro
        // text; only the file part was substituted to choose the key.
        List<String> parts = XcodeTemplateUtil.split(nodePath);
        Node node = nodes.get(singleFileNode);
        if (node == null) {
          node = new Node();
          nodes.put(singleFileNode, node);
        }
        createNodeIfNeeded(node, parts);
        return false;
      }
    });
  }

  /**
   * Appends Definitions keys to the pattern list, where repeats can occur, and puts their values
   * into patternMap, where a later template overwrites an earlier key. Each macro name is wrapped
   * in triple underscores, so "PACKAGENAME" becomes "___PACKAGENAME___".
   */
  private static void gatherDefinitionsAndMacros(Map<String, Object> props,
                                                List<String> patterns,
                                                HashMap<String, Object> patternMap,
                                                Map<String, String> macros) {
    Map<String, Object> defs = (Map<String, Object>)props.get("Definitions");
    if (defs != null) {
      patterns.addAll(defs.keySet());
      patternMap.putAll(defs);
    }

    Map<String, Object> macrosMap = (Map<String, Object>)props.get("Macros");
    if (macrosMap != null) {
      for (String name : macrosMap.keySet()) {
        macros.put(String.format("___%s___", name), (String)macrosMap.get(name));
      }
    }
  }

  /**
   * Writes one node's content into the file, then recurses into its children, then appends the
   * node's End text. It builds candidate keys from the exact colon path to wildcard forms and
   * applies only the first key that any defs entry defines, so each node uses at most one
   * definition.
   */
  @NotNull
  private static FileInfo applyContent(@Nullable Project project,
                                       File file,
                                       String parentPath,
                                       Node node,
                                       List<Map<String, Object>> allDefs,
                                       int indent,
                                       Map<String, String> macros,
                                       final Map<String, Object> vars) {

    final FileInfo info = new FileInfo();
    // Keys are colon-joined segments from the root, for example "main.m:imports" for child
    // "imports" of root "main.m".
    final String path = parentPath == null ? node.value : parentPath + ":" + node.value;
    int newIndent = indent;
    // Clears the wildcard macro, because macros is shared across the whole recursion and a value
    // left by an earlier node must not leak into this one.
    macros.put("___*___", null);
    final List<Pair<String, String>> variants = new ArrayList<Pair<String, String>>();
    List<String> parts = XcodeTemplateUtil.split(path);
    // Only paths of one to five segments get candidate keys; a longer path matches nothing, but
    // its children are still visited.
    switch (parts.size()) {
      case 1: {
        // For a one-segment path such as "main.m", tries "main.m" and then "main.m:*".
        variants.add(Pair.create(path, (String) null));
        variants.add(Pair.create(String.format("%s:*", path), (String) null));
        break;
      }
      case 2: {
        variants.add(Pair.create(path, (String) null));
        variants.add(Pair.create(String.format("*:%s", parts.get(1)), (String) null));
        break;
      }
      case 3: {
        // The macro-substituted last segment becomes the ___*___ value. For example,
        // "Info.plist:dict:___PACKAGENAME___" tries itself, "*:dict:___PACKAGENAME___",
        // "*:*:___PACKAGENAME___" and "*:dict:*", each carrying the substituted name.
        String wildcard = XcodeTemplateUtil.substituteMacros(project, parts.get(2), macros, vars);
        variants.add(Pair.create(path, wildcard));
        variants.add(Pair.create(String.format("*:%s:%s", parts.get(1), parts.get(2)), wildcard));
        variants.add(Pair.create(String.format("*:*:%s", parts.get(2)), wildcard));
        variants.add(Pair.create(String.format("*:%s:*", parts.get(1)), wildcard));
        break;
      }
      case 4: {
        // Four segments give six candidates, from the exact path through left wildcards to the
        // prefix of the first three segments with a trailing "*".
        String wildcard = XcodeTemplateUtil.substituteMacros(project, parts.get(3), macros, vars);
        variants.add(Pair.create(path, wildcard));
        variants.add(Pair.create(String.format("*:%s:%s:%s", parts.get(1), parts.get(2), parts.get(3)), wildcard));
        variants.add(Pair.create(String.format("*:*:*:%s", parts.get(3)), wildcard));
        variants.add(Pair.create(String.format("*:*:%s:%s", parts.get(2), parts.get(3)), wildcard));
        variants.add(Pair.create(String.format("*:%s:%s:*", parts.get(1), parts.get(2)), wildcard));
        variants.add(Pair.create(String.format("%s:%s:%s:*", parts.get(0), parts.get(1), parts.get(2)), wildcard));
        break;
      }
      case 5: {
        // Five segments give six candidates; a trailing wildcard keeps the two or three inner
        // segments before it.
        String wildcard = XcodeTemplateUtil.substituteMacros(project, parts.get(4), macros, vars);
        variants.add(Pair.create(path, wildcard));
        variants.add(Pair.create(
               String.format("*:%s:%s:%s:%s", parts.get(1), parts.get(2), parts.get(3), parts.get(4)), wildcard));
        variants.add(Pair.create(String.format("*:*:*:*:%s", parts.get(4)), wildcard));
        variants.add(Pair.create(String.format("*:*:*:%s:%s", parts.get(3), parts.get(4)), wildcard));
        variants.add(Pair.create(String.format("*:*:%s:%s:*", parts.get(2), parts.get(3)), wildcard));
        variants.add(Pair.create(String.format("*:%s:%s:%s:*", parts.get(1), parts.get(2), parts.get(3)), wildcard));
        break;
      }
    }
    // Holds the matched definition's End text, which is written only after all children, so it
    // closes what Beginning opened.
    String localEndString = null;

    boolean consumed = false;
    for (Pair<String, String> variant : variants) {
      if (consumed) break;
      final String path1 = variant.getFirst();
      // The wildcard value is set before substitution so definition text can use ___*___; it stays
      // set while later candidates are tried.
      if (variant.getSecond() != null) macros.put("___*___", variant.getSecond());

      // Scans from the newest defs entry back, so extensions and the template itself win over
      // ancestors.
      for (int i = allDefs.size() - 1; i >= 0 && !consumed; i--) {
        Map<String, Object> defs = allDefs.get(i);
        List<String> patterns = (List<String>)defs.get("patterns");
        if (patterns.contains(path1)) {
          consumed = true;
          // Measured before any file is created; a missing file has length 0, so the first text
          // written gets no leading newline.
          boolean needNewLine = file.length() != 0;

          Map<String, Object> map = (Map<String, Object>)defs.get("map");

          final Object data = map.get(path1);
          if (data instanceof Map) {
            Map<String, Object> mapData = (Map<String, Object>)data;
            // Template content is copied only into a file that does not exist yet; later nodes of
            // the same file only append.
            if (!file.exists()) {
              final String path2 = (String)mapData.get("Path");
              if (path2 != null) {
                // Looks for Path in each template directory from newest to oldest; an IOException
                // moves on to the next directory and the first success stops the search.
                for (int j = allDefs.size() - 1; j >= 0; j--) {
                  Map<String, Object> defs2 = allDefs.get(j);
                  File copyFile = new File((String)defs2.get("path"), path2);
                  try {
                    // Text files are read as UTF-8, macro-substituted and written back as UTF-8;
                    // anything else goes through copyRecursively with the same macros.
                    if (XcodeTemplateUtil.isTextFile(copyFile.getName())) {
                      byte[] content = FileUtil.loadFileBytes(copyFile);
                      String s = new String(content, "UTF-8");
                      s = XcodeTemplateUtil.substituteMacros(project, s, macros, vars);
                      FileUtil.writeToFile(file, s.getBytes("UTF-8"));
                    } else {
                      XcodeTemplateUtil.copyRecursively(project, copyFile, file, macros, vars);
                    }
                    break;
                  } catch (IOException e) {
                    // continue
                  }
                }
              } else {
                // Without Path the definition starts from an empty file.
                XcodeTemplateUtil.createFile(file);
              }
            }

            final String beginning = (String)mapData.get("Beginning");
            if (beginning != null) {
              String processed = XcodeTemplateUtil.substituteMacros(project, beginning, macros, vars);
              if (processed != null) {
                // Beginning uses this node's own indent, not the Indent value the definition sets
                // for its children.
                XcodeTemplateUtil.appendToFile(file, (needNewLine ? "\n" : "") + processed, indent);
              }
            }

            final Object groupData = mapData.get("Group");
            if (groupData instanceof String) {
              // Group may be a single group name or a list of nested group names.
              info.groupPath = Collections.singletonList((String)groupData);
            } else if (groupData instanceof List) {
              info.groupPath = Collections.unmodifiableList((List)groupData);
            }
            final String pathType = (String)mapData.get("PathType");
            if (pathType != null) {
              // A PathType here makes generateProjectData reference the file by this definition's
              // Path, not by the generated file.
              info.sourceTree = pathType;
            }
            final String pathData = (String)mapData.get("Path");
            if (pathData != null) {
              info.path = pathData;
            }
            final List targetIndicesData = (List)mapData.get("TargetIndices");
            if (targetIndicesData != null) {
              // The raw plist list is kept; generateProjectData reads each element as a Number.
              info.targetIndices = targetIndicesData;
            }

            localEndString = (String)mapData.get("End");

            final Object indentVal = mapData.get("Indent");
            // The plist stores Indent as a Long; it applies only to the children's content.
            if (indentVal != null) newIndent = ((Long)indentVal).intValue();
          } else if (data instanceof String) {
            if (!file.exists()) {
              XcodeTemplateUtil.createFile(file);
            }
            String processed = XcodeTemplateUtil.substituteMacros(project, (String)data, macros, vars);
            if (processed != null) {
              XcodeTemplateUtil.appendToFile(file, (needNewLine ? "\n" : "") + processed, indent);
            }
          }
        }
      }
    }

    // Children are processed in insertion order at the new indent; a child's non-null group,
    // source tree or path replaces the parent's, so the last child that sets one wins. Target
    // indices are not taken from children.
    for (Node child : node.children) {
      final FileInfo childInfo = applyContent(project, file, path, child, allDefs, newIndent, macros, vars);
      if (childInfo.groupPath != null) {
        info.groupPath = childInfo.groupPath;
      }
      if (childInfo.sourceTree != null) {
        info.sourceTree = childInfo.sourceTree;
      }
      if (childInfo.path != null) {
        info.path = childInfo.path;
      }
    }


    if (localEndString != null) {
      String s = XcodeTemplateUtil.substituteMacros(project, localEndString, macros, vars);
      if (s != null) {
        // End text always starts on a new line and uses this node's indent.
        XcodeTemplateUtil.appendToFile(file, "\n" + s, indent);
      }
    }

    // Every level of the recursion returns the same root file.
    info.file = file;
    
    if (info == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/templates/Xcode4ProjectTemplate.applyContent must not return null");
    }
    return info;
  }

  /**
   * Consumes segments from the front of val, which it changes in place. A root with a null value
   * takes the first segment, and each further segment reuses a child with that value or adds one.
   * For example, "main.m:imports:a" and then "main.m:imports:b" give main.m → imports → {a, b}.
   */
  private static void createNodeIfNeeded(@NotNull Node node, List<String> val) {
    if (val.size() > 0) {
      String eval = val.remove(0);
      Node toUse = null;
      if (node.value == null || node.value.equals(eval)) {
        toUse = node;
      } else {
        for (Node node1 : node.children) {
          if (node1.value.equals(eval)) {
            toUse = node1;
            break;
          }
        }
        if (toUse == null) {
          toUse = new Node();
          node.children.add(toUse);
        }
      }
      toUse.value = eval;
      createNodeIfNeeded(toUse, val);
    }
  }

  /**
   * Generated files go into a subdirectory named after the product directory, so productPath
   * "/work/Foo" gives "/work/Foo/Foo". Returns the .xcodeproj path, or null when
   * populateXcodeProject creates nothing.
   */
  @Override
  public String populate(@NotNull final Map<String, Object> map, @Nullable final Project project, @NotNull final ApplePlatform platform) {
    String productPath = (String)map.get("productPath");
    File finalDir = new File(productPath, new File(productPath).getName());
    final VirtualFile finalVFile = LocalFileSystem.getInstance().findFileByPath(finalDir.getPath());
    // Refreshes an already known directory so later virtual-file lookups match what is on disk.
    if (finalVFile != null) {
      finalVFile.refresh(false, true);
    }
    boolean finalDirCreated = finalDir.exists() || finalDir.mkdirs();

    if (!finalDirCreated) {
      // TemplateIOException is thrown when the directory neither exists nor can be created.
      throw new XcodeTemplateUtil.TemplateIOException("Unable to create directory: " + productPath);
    }

    List<AdditionalComponent> components = new ArrayList<AdditionalComponent>();

    // The product name fills both name arguments of the project macros.
    Map<String, String> macros = XcodeTemplateUtil.fillProjectMacros((String)map.get("productName"), null, (String)map.get("productName"));
    addPlatformVersionInfo(platform, macros);
    // populateInner also fills components, so this must run before the loop below.
    Collection<FileInfo> files = populateInner(project, finalDir, map, macros, components);
    for (AdditionalComponent component : components) {
      // Each component writes its own files into productPath/<component name> before any project
      // data exists.
      component.populateComponent(project, platform, productPath, map, myLookupMap, myExtensionMap, (String)map.get("productName"));
    }
    // Component project data needs the state that populateComponent stored, so this runs after the
    // loop.
    File xcodeProjectDir = populateXcodeProject(project, platform, productPath, files, components, map, macros);
    return xcodeProjectDir == null ? null : xcodeProjectDir.getPath();
  }

  @Nullable
  private File populateXcodeProject(@Nullable final Project project,
                                    @NotNull ApplePlatform platform,
                                    String productPath,
                                    final Collection<FileInfo> files,
                                    final List<AdditionalComponent> additionalComponents,
                                    final Map<String, Object> map,
                                    final Map<String, String> macros) {

    // Returns null when the base directory is missing or the .xcodeproj directory already exists,
    // since mkdir fails then. If project.pbxproj already exists inside a new directory, the
    // directory is returned and nothing is written. Any IOException becomes a TemplateIOException.
    File baseDir = new File(productPath);
    if (baseDir.exists()) {
      File xcodeProjectFile = new File(baseDir, baseDir.getName() + ".xcodeproj");
      if (xcodeProjectFile.mkdir()) {
        File pbxproj = new File(xcodeProjectFile, "project.pbxproj");
        try {
          if (pbxproj.createNewFile()) {
            // move the new file's timestamp five seconds back
            //noinspection FileSystemAccessNotInJetBrainsFileSystemApp
            pbxproj.setLastModified(pbxproj.lastModified() - 5000);
            LocalFileSystem fs = LocalFileSystem.getInstance();
            VirtualFile pbxPrjFile = fs.refreshAndFindFileByIoFile(pbxproj);
            //noinspection ConstantConditions
            LOG.assertTrue(pbxPrjFile != null);
            VirtualFile projectBaseDir = fs.refreshAndFindFileByIoFile(baseDir);
            LOG.assertTrue(projectBaseDir != null);
            // The project model is built against the application's default project, not the
            // project passed in.
            PBXProjectFile xcodeProject = PBXProjectFileManipulator.createNewProject(ProjectManager.getInstance().getDefaultProject(), projectBaseDir, pbxPrjFile);
            PBXProjectFileManipulator manipulator = xcodeProject.getManipulator();
            // root is true only here, so project-level configurations are added once, by the main
            // template.
            generateProjectData(project, platform, manipulator, files, map, macros, projectBaseDir, null, null, true);

            for (AdditionalComponent additionalComponent : additionalComponents) {
              additionalComponent.generateProjectData(project, platform, projectBaseDir, map, manipulator);
            }

            // Serialized only after every component has added its targets and files, as UTF-8
            // bytes.
            FileUtil.writeToFile(pbxproj, xcodeProject.buildFileText().getBytes("UTF-8"));
          }
          return xcodeProjectFile;
        }
        catch (IOException e) {
          throw new XcodeTemplateUtil.TemplateIOException(e);
        }
      }
    }
    return null;
  }

  /**
   * Merges project configurations when root is set, collects target descriptions over the template
   * chain, creates the targets, adds a file reference for each FileInfo, then links dependants and
   * product dependents to this template's first target.
   */
  protected void generateProjectData(@Nullable final Project project,
                                     @NotNull ApplePlatform platform,
                                     final PBXProjectFileManipulator manipulator,
                                     final Collection<FileInfo> files,
                                     final Map<String, Object> map,
                                     final Map<String, String> macros,
                                     VirtualFile projectBaseDir, List<String> dependants, 
                                     List<String> productDependents,
                                     boolean root) {

    if (root) {
      // Project configurations from every template are merged by configuration name.
      final Map<String, Map<String, Object>> allConfigurations = new HashMap<String, Map<String, Object>>();

      final Processor<Map<String, Object>> rootProcessor = new Processor<Map<String, Object>>() {
        public boolean process(Map<String, Object> map1) {
          final Map<String, Object> project = (Map<String, Object>)map1.get("Project");
          if (project != null) {
            final String sdk = (String)project.get("SDK");

            final Map<String, Object> sharedSettings = (Map<String, Object>)project.get("SharedSettings");

            final Map<String, Map<String, Object>> configs = (Map<String, Map<String, Object>>)project.get("Configurations");
            if (configs != null) {
              for (String name : configs.keySet()) {
                Map<String, Object> map2 = allConfigurations.get(name);
                if (map2 == null) {
                  map2 = new HashMap<String, Object>();
                  allConfigurations.put(name, map2);
                }

                // A later template overrides an earlier one's value for the same key.
                map2.putAll(configs.get(name));
              }
            }

            // Shared settings and the SDK go into every configuration collected so far, overriding
            // same-named keys; Debug {ONLY_ACTIVE_ARCH: YES} with shared {ONLY_ACTIVE_ARCH: NO}
            // ends up NO.
            for (String name : allConfigurations.keySet()) {
              Map<String, Object> map2 = allConfigurations.get(name);
              if (sharedSettings != null) map2.putAll(sharedSettings);
              if (sdk != null) map2.put("SDKROOT", sdk);
            }
          }
          return false;
        }
      };

      // Default order: ancestors in list order, then the template, then extensions; within each
      // template, chosen units come before the top-level props.
      processRecursively(getId(), new Processor<Xcode4ProjectTemplate>() {

        public boolean process(Xcode4ProjectTemplate template) {
          final Map<String, Object> props = template.getProps();

          forEveryUnit(props, map, rootProcessor);
          rootProcessor.process(props);
          return false;
        }
      });

      for (String name : allConfigurations.keySet()) {
        Map<String,Object> props = allConfigurations.get(name);
        processConfigurationProperties(project, props, map, macros);
        // A null target name marks these as project-level configurations.
        manipulator.addConfiguration(name, props, null);
      }
    }

    // Order matters: the first target described becomes the first PBXTarget, which is the one
    // dependants are linked to.
    final ArrayList<Target> tgts = new ArrayList<Target>();

    final Processor<Map<String, Object>> targetProcessor = new Processor<Map<String, Object>>() {
      public boolean process(Map<String, Object> map1) {
        final List<Map<String, Object>> list = (List<Map<String, Object>>)map1.get("Targets");
        if (list != null) {
          for (Map<String, Object> map2 : list) {
            String name = (String)map2.get("Name");
            if (name != null) {
              name = XcodeTemplateUtil.substituteMacros(project, name, macros, null);
            } else {
              // A target entry without Name refers to the single target created so far; exactly
              // one must exist.
              LOG.assertTrue(tgts.size() == 1);
              name = tgts.get(0).name;
            }
            Target target = getOrCreateTarget(name, tgts);
            final String productType = (String)map2.get("ProductType");
            if (productType != null) target.productType = productType;
            final Map<String, Map<String, Object>> configs = (Map<String, Map<String, Object>>)map2.get("Configurations");
            if (configs != null) {
              for (Map.Entry<String, Map<String, Object>> e : configs.entrySet()) {
                // The FactoryMap creates an empty configuration on first access, so a new
                // configuration name needs no setup.
                target.configurations.get(e.getKey()).putAll(e.getValue());
              }
            }
            final Map<String, Object> sharedSettings = (Map<String, Object>)map2.get("SharedSettings");
            if (sharedSettings != null) {
              final String extension = (String)sharedSettings.get("WRAPPER_EXTENSION");
              if (extension != null) target.wrapperExtension = extension;
              final String libraryStyle = (String)sharedSettings.get("LIBRARY_STYLE");
              if (libraryStyle != null) target.libraryStyle = libraryStyle;

              // Shared settings reach only the configurations this target has at this point.
              for (Map.Entry<String, Map<String, Object>> e : target.configurations.entrySet()) {
                e.getValue().putAll(sharedSettings);
              }
            }
            final List<Map<String, Object>> buildPhases = (List<Map<String, Object>>)map2.get("BuildPhases");
            if (buildPhases != null) {
              for (Map<String, Object> m : buildPhases) {
                String clazz = (String)m.get("Class");
                // Phases are keyed by their Class, so repeated entries for one class merge into
                // one phase map.
                Map<String, Object> tPhase = target.buildPhases.get(clazz);
                for (String key : m.keySet()) {
                  if ("Class".equals(key)) continue;

                  Object v = m.get(key);
                  if (v instanceof String) {
                    String s = (String)v;
                    // Plist YES/NO become "1"/"0", and keys lose their capital first letter, so
                    // RunOnlyForDeploymentPostprocessing = YES becomes
                    // runOnlyForDeploymentPostprocessing = "1".
                    if ("YES".equals(s)) {
                      v = "1";
                    } else if ("NO".equals(s)) {
                      v = "0";
                    }
                  }
                  tPhase.put(StringUtil.decapitalize(key), v);
                }
                // Each merge resets the file list to empty and sets the build action mask to the
                // decimal text of Integer.MAX_VALUE.
                tPhase.put("files", new ArrayList<String>());
                tPhase.put("buildActionMask", "2147483647");
              }
            }
            // Dependencies are target numbers stored as Long values; duplicates are removed in
            // populateTargets.
            final List<Long> dependencies = (List<Long>)map2.get("Dependencies");
            if (dependencies != null) {
              target.dependencies.addAll(dependencies);
            }
            final List<String> frameworks = (List<String>)map2.get("Frameworks");
            if (frameworks != null) {
              target.frameworks.addAll(frameworks);
            }
            final List<String> otherFrameworks = (List<String>)map2.get("OtherFrameworks");
            if (otherFrameworks != null) {
              target.otherFrameworks.addAll(otherFrameworks);
            }
          }
        }
        return false;
      }
    };

    processRecursively(getId(), new Processor<Xcode4ProjectTemplate>() {
 
      public boolean process(Xcode4ProjectTemplate template) {
        final Map<String, Object> props = template.getProps();

        forEveryUnit(props, map, targetProcessor);
        targetProcessor.process(props);
        return false;
      }
    });

    List<PBXTarget> pbxTargets = populateTargets(project, tgts, manipulator, map, macros, platform);

    for (FileInfo info : files) {
      // Every file first goes into the group named after its top-level directory under the project
      // base.
      PBXGroup currentGroup = createGroupIfNeeded(manipulator, projectBaseDir, info.file);
      if (info.groupPath != null) {
        for (String name : info.groupPath) {
          // Each name nests a new group inside the previous one.
          currentGroup = manipulator.addGroup("<group>", name, null, currentGroup);
        }
      }

      String path = info.file.getPath();
      String sourceTree = null;
      if (info.sourceTree != null) {
        // DeveloperDir is the only source tree accepted; any other throws, and an accepted one
        // references info.path under DEVELOPER_DIR instead of the generated file.
        if (!"DeveloperDir".equals(info.sourceTree)) {
          throw new IllegalArgumentException("Unknown sourceTree: " + info.sourceTree);
        }
        sourceTree = "DEVELOPER_DIR";
        path = info.path;
      }

      List<PBXTarget> targetList;
      // Out-of-range indices are skipped and no indices means all targets; indices [0, 2] with two
      // targets add the file to target 0 only.
      if (info.targetIndices != null) {
        targetList = new SmartList<PBXTarget>();
        for (Number targetIndex : info.targetIndices) {
          if (targetIndex.intValue() < pbxTargets.size()) {
            targetList.add(pbxTargets.get(targetIndex.intValue()));
          }
        }
      } else {
        targetList = pbxTargets;
      }

      // An empty array means the file joins no target.
      final PBXTarget[] targets = targetList.toArray(new PBXTarget[targetList.size()]);
      manipulator.addFile(path, targets, currentGroup, sourceTree, null, false);
    }

    PBXTarget first = ContainerUtil.getFirstItem(pbxTargets);
    if (first != null) {
      if (dependants != null) {
        for (String s : dependants) {
          // Dependant entries are numeric strings; a non-numeric one throws NumberFormatException.
          int targetNum = Integer.parseInt(s);
          manipulator.addTargetDependencyByNumber(targetNum, first.getName());  
        }
      }
      
      if (productDependents != null) {
        for (String s : productDependents) {
          int targetNum = Integer.parseInt(s);
          manipulator.addProductDependencyByNumber(targetNum, first.getName());
        }
      }
    }
  }

  /**
   * Linear search by exact name; a missing target is appended, which keeps the order targets were
   * first described in.
   */
  private static Target getOrCreateTarget(@NotNull String targetName, @NotNull List<Target> allTargets) {
    for (Target target : allTargets) {
      if (targetName.equals(target.name)) {
        return target;
      }
    }
    Target target = new Target(targetName);
    allTargets.add(target);
    return target;
  }

  /**
   * Climbs from the file to the child of baseDir on its path, so base "/w/Foo" and file
   * "/w/Foo/Foo/main.m" give group "Foo". The parent-name start value is used only when the file
   * is baseDir itself.
   */
  private static PBXGroup createGroupIfNeeded(PBXProjectFileManipulator manipulator, VirtualFile baseDir, File file) {
    File current = file;
    String name = file.getParentFile().getName();
    while (!FileUtil.pathsEqual(baseDir.getPath(), current.getPath())) {
      name = current.getName();
      current = current.getParentFile();
    }
    return manipulator.addGroup("<group>", null, name);
  }

  /**
   * Creates one native target per Target, in list order, then adds its configurations, build
   * phases, frameworks, other frameworks and numbered dependencies; the returned list is in that
   * same order.
   */
  private static List<PBXTarget> populateTargets(@Nullable final Project project,
                                                 List<Target> targets,
                                                 PBXProjectFileManipulator manipulator,
                                                 Map<String, Object> map,
                                                 Map<String, String> macros, ApplePlatform platform) {
    List<PBXTarget> pbxTargets = new ArrayList<PBXTarget>();
    for (Target target : targets) {
      final PBXTarget pbxTarget =
        manipulator.addTarget(PBXTarget.Type.NATIVE, target.name, target.productType, target.wrapperExtension, target.libraryStyle,
                              platform);
      pbxTargets.add(pbxTarget);
      for (String configName : target.configurations.keySet()) {
        Map<String, Object> configProperties = target.configurations.get(configName);
        // Macro substitution happens just before each configuration is added, so values collected
        // from several templates are substituted once.
        processConfigurationProperties(project, configProperties, map, macros);
        manipulator.addConfiguration(configName, configProperties, target.name);
      }
      for (String phaseName : target.buildPhases.keySet()) {
        Map<String, Object> phaseProperties = target.buildPhases.get(phaseName);
        // Decapitalizes keys again; keys already decapitalized in generateProjectData stay the
        // same.
        Map<String, Object> map2_0 = new HashMap<String, Object>();
        for (String s : phaseProperties.keySet()) {
          map2_0.put(StringUtil.decapitalize(s), phaseProperties.get(s));
        }
        manipulator.addBuildPhase(PBXBuildPhase.Type.fromName(phaseName), map2_0, target.name);
      }

      // Duplicates are removed in place so a framework named by several templates is added once.
      ContainerUtil.removeDuplicates(target.frameworks);
      for (String framework : target.frameworks) {
        manipulator.addFramework(framework, target.name);
      }

      ContainerUtil.removeDuplicates(target.otherFrameworks);
      for (String name : target.otherFrameworks) {
        manipulator.addOtherFramework(name);
      }

      ContainerUtil.removeDuplicates(target.dependencies);
      for (Long dep : target.dependencies) {
        manipulator.addTargetDependencyByTargetNumber(target.name, dep.intValue());
      }
    }
    return pbxTargets;
  }

  /**
   * Substitutes macros into every string value in place. For three list-valued settings, a space
   * after the first character splits the value, so "-ObjC -lz" becomes ["-ObjC", "-lz"]. Existing
   * keys are only replaced, so iterating keySet while putting is fine.
   */
  private static void processConfigurationProperties(@Nullable Project project, Map<String, Object> map, Map<String, Object> vars, Map<String, String> macros) {
    for (String key : map.keySet()) {
      Object v = map.get(key);
      if (v instanceof String) {

        String s = (String)v;
        s = XcodeTemplateUtil.substituteMacros(project, s, macros, vars);
        if (("OTHER_LDFLAGS".equals(key) || "FRAMEWORK_SEARCH_PATHS".equals(key) || "GCC_PREPROCESSOR_DEFINITIONS".equals(key)) && 
            s.indexOf(' ') > 0) {
          v = StringUtil.split(s, " ");
        } else {
          v = s;
        }
        map.put(key, v);
      }
    }
  }

  /**
   * Collects everything from the template chain, then writes each root file in first-seen order
   * and returns one FileInfo per file.
   */
  private Collection<FileInfo> populateInner(@Nullable Project project,
                                          File dir,
                                          Map<String, Object> map,
                                          Map<String, String> macros,
                                          List<AdditionalComponent> components) {

    final ArrayList<Map<String, Object>> defs = new ArrayList<Map<String, Object>>();
    final Map<File, Node> nodes = new LinkedHashMap<File, Node>();

    gatherEverything(project, dir, map, macros, defs, nodes, components);
    // One UUID is generated per call and shared by all files written here.
    XcodeTemplateUtil.putMacro("UUID", XcodeTemplateUtil.generateUuid(), macros);

    final List<FileInfo> result = new ArrayList<FileInfo>();

    for (File namedRootNode : nodes.keySet()) {
      // Each file gets its own copy of the macros, so FILENAME, the base-name macros and the
      // wildcard macro set by applyContent do not leak between files.
      final HashMap<String, String> localMacros = new HashMap<String, String>(macros);
      XcodeTemplateUtil.putMacro("FILENAME", namedRootNode.getName(), localMacros);
      XcodeTemplateUtil.putMacro("FILEBASENAMEASIDENTIFIER", FileUtil.getNameWithoutExtension(namedRootNode), localMacros);
      XcodeTemplateUtil.putMacro("FILEBASENAME", FileUtil.getNameWithoutExtension(namedRootNode), localMacros);
      final FileInfo info = applyContent(project, namedRootNode, null, nodes.get(namedRootNode), defs, 0, localMacros, map);
      result.add(info);
    }
    return result;
  }

  /**
   * Visits the top-level Nodes list first, then the Nodes list of each unit chosen by the option
   * values.
   */
  private static void withEveryNode(@Nullable final Project project,
                                    @NotNull Map<String, Object> plist,
                                    @NotNull final Map<String, Object> map,
                                    @NotNull final File dst,
                                    @NotNull final Map<String, String> macros,
                                    @NotNull final PairProcessor<String, File> fun) {
    final List<String> nodes = (List<String>)plist.get("Nodes");
    processNodes(project, dst, macros, map, fun, nodes);

    forEveryUnit(plist, map, new Processor<Map<String, Object>>() {
      public boolean process(Map<String, Object> unitMap) {
        final List<String> nodes = (List<String>)unitMap.get("Nodes");
        processNodes(project, dst, macros, map, fun, nodes);
        return false;
      }
    });
  }

  /**
   * If any template-level RequiredOptions value differs from the option value as a string, no unit
   * is visited. Otherwise, each option with Units picks the unit keyed by its current value, or by
   * "" when unset, so a checkbox set to true picks unit "true". A unit can be one map or a list of
   * maps.
   */
  private static void forEveryUnit(@NotNull Map<String, Object> props, @NotNull Map<String, Object> map, @NotNull Processor<Map<String, Object>> fun) {
    final Map<String, Object> required = (Map<String, Object>)props.get("RequiredOptions");
    if (required != null) {
      for (String key : required.keySet()) {
        Object mapValue = map.get(key);
        if (!required.get(key).toString().equals(mapValue.toString())) {
          return;
        }
      }
    }

    final List<Map<String, Object>> options = (List<Map<String, Object>>)props.get("Options");
    if (options != null) {
      for (Map<String, Object> option : options) {
        final Map<String, Object> units = (Map<String, Object>)option.get("Units");
        if (units != null) {
          String identifier = (String)option.get("Identifier");

          final Object value1 = map.get(identifier);
          final String value = value1 == null ? "" : value1.toString();
          Object mapData = units.get(value);

          if (mapData instanceof Map) {
            doWithUnit((Map<String, Object>)mapData, map, fun);
          } else if (mapData instanceof List) {
            List<Map<String, Object>> list = (List<Map<String, Object>>)mapData;
            for (Object d : list) {
              if (d instanceof Map) {
                doWithUnit((Map<String, Object>)d, map, fun);
              }
            }
          }
        }
      }
    }
  }

  /**
   * A unit runs only when every one of its own RequiredOptions matches the option value as a
   * string.
   */
  private static void doWithUnit(Map<String, Object> unitMap, Map<String, Object> map, Processor<Map<String, Object>> fun) {
    Map<String, String> unitRequired = (Map<String, String>)unitMap.get("RequiredOptions");
    if (unitRequired != null) {
      for (String key2 : unitRequired.keySet()) {
        final String value2 = unitRequired.get(key2);
        final String mapValue2 = map.get(key2).toString();
        if (!value2.equals(mapValue2)) {
          return;
        }
      }
    }
    fun.process(unitMap);
  }

  /**
   * Substitutes macros into each node string only to find its file: the text before the first
   * colon, under dst. For example, "___PACKAGENAME___.m:implementation" with package Foo gives
   * dst/Foo.m. The unsubstituted node string is what reaches fun.
   */
  private static void processNodes(@Nullable Project project,
                                   File dst,
                                   Map<String, String> macros,
                                   Map<String, Object> map,
                                   PairProcessor<String, File> fun,
                                   List<String> nodes) {
    if (nodes != null) {
      for (String node : nodes) {
        String nodeValue = XcodeTemplateUtil.substituteMacros(project, node, macros, map);

        final int pos = nodeValue.indexOf(':');
        final File toUse = new File(dst, pos == -1 ? nodeValue : nodeValue.substring(0, pos));
        fun.process(node, toUse);
      }
    }
  }

  /**
   * Visits ancestors first, in reverse list order when b is set, and each ancestor's own chain in
   * default order. Then it visits the template itself, reusing this instance when the id matches,
   * and last its extensions with the same b. Callers need the template's identifier to be in
   * myLookupMap.
   */
  private void processRecursively(@NotNull String id, @NotNull Processor<Xcode4ProjectTemplate> processor, boolean b) {
    final Pair<File, Map<String, Object>> pair = myLookupMap.get(id);
    final Map<String, Object> props = pair.getSecond();
    final Object ancestors = props.get("Ancestors");
    if (ancestors instanceof List) {
      List<String> ids = (List<String>)ancestors;
      if (b) {
        for (int i = ids.size() - 1; i >= 0; i--) {
          String s = ids.get(i);
          processRecursively(s, processor);
        }
      } else {
        for (String s : ids) {
          processRecursively(s, processor);
        }
      }
    }

    final Xcode4ProjectTemplate xcode4ProjectTemplate;
    if (getId().equals(id)) {
      xcode4ProjectTemplate = this;
    } else {
      xcode4ProjectTemplate = new Xcode4ProjectTemplate(pair.getFirst().getPath(), props, myLookupMap, myExtensionMap);
    }
    processor.process(xcode4ProjectTemplate);
    List<String> extensions = myExtensionMap.get(xcode4ProjectTemplate.getId());
    if (extensions != null) {
      for (String extension : extensions) {
        processRecursively(extension, processor, b);
      }
    }
  }

  private void processRecursively(@NotNull String id, @NotNull Processor<Xcode4ProjectTemplate> processor) {
    processRecursively(id, processor, false);
  }

  /**
   * Identifier is required; throws IllegalStateException when it is missing.
   */
  @NotNull
  private String getId() {
    final String result = (String)getProps().get("Identifier");
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/templates/Xcode4ProjectTemplate.getId must not return null");
    }
    return result;
  }

  /**
   * Target description merged from every template before a PBXTarget is created in
   * populateTargets.
   */
  private static class Target {
    public String name;
    public String productType;
    public String wrapperExtension;
    public String libraryStyle;
    public Collection<Long> dependencies = new ArrayList<Long>();
    public Collection<String> frameworks = new ArrayList<String>();
    public Collection<String> otherFrameworks = new ArrayList<String>();
    /**
     * FactoryMap returns a new empty map on first get for a key, so merging code never checks for
     * null.
     */
    public Map<String, Map<String, Object>> configurations = new FactoryMap<String, Map<String, Object>>() {
      @Override
      protected Map<String, Object> create(String key) {
        return new HashMap<String, Object>();
      }
    };
    public Map<String, Map<String, Object>> buildPhases = new FactoryMap<String, Map<String, Object>>() {
      @Override
      protected Map<String, Object> create(String key) {
        return new HashMap<String, Object>();
      }
    };

    public Target(String name) {
      this.name = name;
    }
  }

  /**
   * Collects option descriptions across the chain in visit order and keys them by Identifier. A
   * later template with the same Identifier replaces the values but keeps the first position,
   * because a LinkedHashMap keeps insertion order on overwrite.
   */
  @Override
  public void iterateOptions(@NotNull final OptionConsumer consumer) {
    final Map<String, Object[]> map = new LinkedHashMap<String, Object[]>();
    processRecursively(getId(), new Processor<Xcode4ProjectTemplate>() {
      @SuppressWarnings("unchecked")
      public boolean process(Xcode4ProjectTemplate template) {
        final Map<String, Object> props = template.getProps();
        final List<Object> options = (List<Object>)props.get("Options");
        if (options != null) {
          for (Object option : options) {
            if (option instanceof Map) {
              final Map<String, Object> optionMap = (Map<String, Object>)option;
              try {
                final String type = (String)optionMap.get("Type");
                if (type == null) {
                  continue;
                }
                // The Type string is upper-cased to an enum name; an unknown type throws
                // IllegalArgumentException, which is caught and logged, while a missing Type is
                // skipped.
                final OptionConsumer.Type t = OptionConsumer.Type.valueOf(type.toUpperCase());
                final String optionString = (String)optionMap.get("Default");
                Object optionDefault = optionString;
                // Only CHECKBOX defaults become Boolean; other types keep the default string.
                if (optionString != null) {
                  switch (t) {
                    case CHECKBOX:
                      optionDefault = Boolean.valueOf(optionString);
                      break;
                  }
                }
                
                List<String> relatedIds = null;
                final Map<String, Object> relatedOpts = (Map<String, Object>)optionMap.get("RequiredOptions");
                // Related options come from the option's own RequiredOptions, or else from the
                // template-level ones.
                if (relatedOpts != null) {
                  relatedIds = ContainerUtil.map(relatedOpts.keySet(), new Function<String, String>() {
                    public String fun(String s) {
                      return s;
                    }
                  });
                }
                else {
                  // try to find it on the upper level
                  final Map<String, Object> required = (Map<String, Object>)props.get("RequiredOptions");
                  if (required != null) {
                    relatedIds = ContainerUtil.map(required.keySet(), new Function<String, String>() {
                      public String fun(String s) {
                        return s;
                      }
                    });            
                  }
                }
                
                Object items = null;
                // A POPUP's choices are the keys of its Units map.
                if (t == OptionConsumer.Type.POPUP) {
                  Map<String, Object> units = (Map<String, Object> )optionMap.get("Units");
                  items = new ArrayList<String>(units.keySet());
                }
                
                // These are true only when the plist value is the Boolean.TRUE instance.
                final boolean notPersisted = Boolean.TRUE == optionMap.get("NotPersisted");
                final boolean required = Boolean.TRUE == optionMap.get("Required");
                
                //noinspection unchecked
                map.put(((String)optionMap.get("Identifier")), new Object[] {
                  t, (String)optionMap.get("Name"), items, optionDefault, relatedIds,
                  (String)optionMap.get("EmptyReplacement"), required, notPersisted, (String)optionMap.get("Description")});
                
              }
              catch (IllegalArgumentException e) {
                //noinspection HardCodedStringLiteral
                LOG.info(String.format("Unknown option type: %s",((String)optionMap.get("Type")).toUpperCase()));
              }
            }
          }
        }
        return false;
      }
    });

    // The consumer is called in insertion order; each array holds type, name, items, default,
    // related ids, empty replacement, required, not-persisted and description, in that order.
    for (String identifier : map.keySet()) {
      Object[] values = map.get(identifier);
      consumer.consume((OptionConsumer.Type)values[0], identifier, (String)values[1],
                       values[2], values[3], (List<String>)values[4], (String)values[5], (Boolean)values[6], (Boolean)values[7], 
                       (String)values[8]);
    }
  }
  
  /**
   * Extra template filled into its own subdirectory with its own macros; populateComponent sets
   * the private fields that generateProjectData later reads.
   */
  private static class AdditionalComponent {
    public String name;
    public String identifier;
    public List<String> dependents;
    public List<String> productDependents;
    
    private Collection<FileInfo> myFiles;
    private Map<String, String> myMacros;
    private Xcode4ProjectTemplate myTemplate;

    public void populateComponent(@Nullable Project project,
                                  @NotNull ApplePlatform platform,
                                  @NotNull String productPath, 
                                  @NotNull Map<String, Object> map,
                                  @NotNull Map<String, Pair<File, Map<String, Object>>> lookupMap,
                                  @NotNull Map<String, List<String>> extensionMap, @NotNull String productName) {
      // productPath "/w/Foo" with name "Tests" gives "/w/Foo/Tests".
      File addDir = new File(productPath, name);
      
      boolean finalDirCreated = addDir.exists() || addDir.mkdirs();
      if (!finalDirCreated) {
        throw new XcodeTemplateUtil.TemplateIOException("Unable to create directory: " + addDir.getPath());
      }
      
      final Pair<File, Map<String, Object>> pair = lookupMap.get(identifier);
      // The identifier is expected to be registered in the lookup map.
      LOG.assertTrue(pair != null, String.format("Unable to find template data for identifier: %s!", identifier));

      myMacros = XcodeTemplateUtil.fillProjectMacros(name, null, productName);
      addPlatformVersionInfo(platform, myMacros);
      myTemplate = new Xcode4ProjectTemplate(pair.getFirst().getPath(), pair.getSecond(), lookupMap, extensionMap);
      // A fresh list takes this component's own components, which are collected but never
      // populated.
      myFiles = myTemplate.populateInner(project, addDir, map, myMacros, new ArrayList<AdditionalComponent>());
    }

    public void generateProjectData(@Nullable Project project,
                                    @NotNull ApplePlatform platform, VirtualFile projectBaseDir, Map<String, Object> map,
                                    PBXProjectFileManipulator manipulator) {
      // root is false, so no project-level configurations are added; dependents and product
      // dependents are linked to this component's first target.
      myTemplate.generateProjectData(project, platform, manipulator, myFiles, map, myMacros, projectBaseDir, dependents, 
                                     productDependents, false);
    }

    public String toString() {
      return identifier + ": " +name;
    }
  }
}
