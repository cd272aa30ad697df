/*
 * Resolves the file paths in Objective-C include directives and supplies the roots and contexts
 * that the IDE's file-reference support uses for these files. To resolve a path, it gathers
 * candidates for the first path segment from several places in priority order: the including
 * file's directory, the project headers, the library roots and any enclosing .framework bundles.
 * It then walks the remaining segments beneath each candidate. The library-root lookups for first
 * segments are cached per project in user data. That cache is invalidated by Xcode reference,
 * framework or build changes and by any PSI modification.
 */
package com.jetbrains.objc.psi.resolve;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.search.SpecificNameItemProcessor;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.containers.ConcurrentHashMap;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.frameworks.AppleFramework;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.ProjectHeadersContext;
import com.jetbrains.cidr.frameworks.SdkFileSystemItem;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.XcodeProjectModificationTracker;
import com.jetbrains.objc.OCFileType;
import com.jetbrains.objc.symbols.OCIncludeSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFileReferenceHelper extends FileReferenceHelper {
  /**
   * Project user-data key for the cached map from a first path segment name to the matching
   * children of the library roots.
   */
  private static final Key<CachedValue<Map<String, List<PsiFileSystemItem>>>> INCLUDE_RESOLVE_CACHE = Key.create("INCLUDE_RESOLVE_CACHE");

  @Override
  @NotNull
  public String trimUrl(@NotNull String url) {
    final String s = url.trim();
    if (s == null) throw new IllegalStateException("@NotNull method com/jetbrains/objc/psi/resolve/OCFileReferenceHelper.trimUrl must not return null");
    return s;
  }

  @Override
  public PsiFileSystemItem findRoot(final Project project, @NotNull final VirtualFile file) {
    // There is at most one root, the active SDK. With strict set to false, a file equal to the
    // root directory also counts as inside it.
    for (final PsiFileSystemItem root : getRoots(project)) {
      final VirtualFile dir = root.getVirtualFile();
      if (dir != null && VfsUtil.isAncestor(dir, file, false)) {
        return root;
      }
    }
    return null;
  }

  @Override
  @NotNull
  public Collection<PsiFileSystemItem> getRoots(@NotNull final Module module) {
    // Only the module's project matters, so every module of a project gets the same roots.
    final Collection roots = getRoots(module.getProject());
    if (roots == null) throw new IllegalStateException("@NotNull method com/jetbrains/objc/psi/resolve/OCFileReferenceHelper.getRoots must not return null");
    return roots;
  }

  private static Collection<PsiFileSystemItem> getRoots(final Project project) {
    // The list is empty when no SDK is active and otherwise holds a single SDK item.
    final List<PsiFileSystemItem> roots = new ArrayList<PsiFileSystemItem>();
    final AppleSdk sdk = BuildConfigurationManager.getInstance(project).getActiveSdk();
    if (sdk != null) {
      roots.add(new SdkFileSystemItem(sdk, project));
    }
    return roots;
  }

  @Override
  @NotNull
  public Collection<PsiFileSystemItem> getContexts(final Project project, @NotNull final VirtualFile file) {
    final Collection contexts = getContexts(project, file, true);
    if (contexts == null) throw new IllegalStateException("@NotNull method com/jetbrains/objc/psi/resolve/OCFileReferenceHelper.getContexts must not return null");
    return contexts;
  }

  private Collection<PsiFileSystemItem> getContexts(Project project, VirtualFile file, boolean includeCurrent) {
    // Contexts are added in this order: the current file's directory, then valid library roots,
    // then enclosing frameworks from the innermost outward.
    Collection<PsiFileSystemItem> roots = new ArrayList<PsiFileSystemItem>();

    if (includeCurrent) {
      final PsiFileSystemItem item = getPsiFileSystemItem(project, file);
      if (item != null) {
        roots.add(item.getParent());
      }
    }

    for (final PsiFileSystemItem root : XcodeMetaData.getInstance(project).getLibraryRoots()) {
      if (root.isValid()) {
        roots.add(root);
      }
    }

    // Each ancestor whose name ends in ".framework" becomes a context, so a file inside nested
    // bundles gets one context per bundle.
    for (VirtualFile parent = file; parent != null; parent = parent.getParent()) {
      if (parent.getName().endsWith(".framework")) {
        roots.add(new AppleFramework(project, null, parent));
      }
    }
    return roots;
  }

  @Override
  public boolean isMine(Project project, @NotNull VirtualFile file) {
    return file.getFileType() == OCFileType.INSTANCE;
  }

  @Nullable
  public VirtualFile resolveIncludedFile(Project project,
                                         VirtualFile context,
                                         OCIncludeSymbol.IncludePath include) {
    // Passing no previous match makes the result the highest-priority candidate.
    return resolveNextIncludedFile(project, context, null, include);
  }

  @Nullable
  public VirtualFile resolveNextIncludedFile(Project project,
                                             VirtualFile context,
                                             VirtualFile after,
                                             OCIncludeSymbol.IncludePath include) {
    if (project.isDisposed()) {
      return null;
    }

    if (context == null || !context.isValid()) return null;

    // For example, "Foundation/NSString.h" splits into ["Foundation", "NSString.h"]. The array is
    // empty only when the path consists of slashes alone.
    final String[] pathElements = include.getPath().split("\\/");
    if (pathElements.length == 0) {
      return null;
    }
    final String first = pathElements[0];

    List<PsiFileSystemItem> firstSegmentElements = new ArrayList<PsiFileSystemItem>();

    // The including file's own directory is searched only for quoted includes, only on a first
    // lookup, and only when the whole path differs from the including file's name. This stops a
    // file that includes its own name from picking itself there.
    boolean searchInCurrent = after == null && !include.isAngleBrackets() && !context.getName().equals(include.getPath());
    if (searchInCurrent) {
      final PsiFileSystemItem item = getPsiFileSystemItem(project, context);
      if (item != null && item.getParent() != null) {
        firstSegmentElements.addAll(findChild(item.getParent(), first));
      }
    }

    // Project headers are searched only for quoted includes.
    if (!include.isAngleBrackets()) {
      firstSegmentElements.addAll(findChild(new ProjectHeadersContext(project), first));
    }

    final List<PsiFileSystemItem> cachedContexts = getCachedFirstSegments(project, first);
    firstSegmentElements.addAll(cachedContexts);

    // The including file's enclosing frameworks have the lowest priority.
    for (VirtualFile parent = context; parent != null; parent = parent.getParent()) {
      if (parent.getName().endsWith(".framework")) {
        firstSegmentElements.addAll(findChild(new AppleFramework(project, null, parent), first));
      }
    }


    // Insertion order keeps the priority order above, and a file reached through several roots is
    // kept only once.
    Set<PsiFile> answer = new LinkedHashSet<PsiFile>();
    for (PsiFileSystemItem result : firstSegmentElements) {
      // For a one-segment path, only files count and directory matches are dropped.
      if (pathElements.length == 1) {
        if (result instanceof PsiFile) answer.add((PsiFile)result);
      } else {
        PsiFile element = find(result, pathElements, 1);
        if (element != null) answer.add(element);
      }
    }

    // Returns the candidate directly after the given previous match. For example, with answers [A,
    // B, C], after B gives C. After C, or after a file not in the set, gives null.
    if (after != null) {
      boolean passed = false;
      for (PsiFile file : answer) {
        if (Comparing.equal(file.getVirtualFile(), after)) {
          passed = true;
        } else if (passed) {
          return file.getVirtualFile();
        }
      }
      return null;
    }

    if (!answer.isEmpty()) {
      final PsiFile psi = answer.iterator().next();
      return psi.getVirtualFile();
    }

    return null;
  }

  private static List<PsiFileSystemItem> getCachedFirstSegments(final Project project, final String first) {
    // The cached value is created lazily on first use and then reused for the life of the project.
    CachedValue<Map<String, List<PsiFileSystemItem>>> cache = project.getUserData(INCLUDE_RESOLVE_CACHE);

    if (cache == null) {
      cache = CachedValuesManager.getManager(project).createCachedValue(new CachedValueProvider<Map<String, List<PsiFileSystemItem>>>() {
        @Override
        public Result<Map<String, List<PsiFileSystemItem>>> compute() {
          // Groups every child of each valid library root by name, excluding project-header
          // contexts, which are searched separately.
          XcodeProjectModificationTracker tracker = XcodeMetaData.getInstance(project).getModificationTracker();
          final MultiMap<String, PsiFileSystemItem> map = new MultiMap<String, PsiFileSystemItem>();

          for (PsiFileSystemItem root : XcodeMetaData.getInstance(project).getLibraryRoots()) {
            if (root.isValid() && !(root instanceof ProjectHeadersContext)) {
              root.processChildren(new PsiElementProcessor<PsiFileSystemItem>() {
                @Override
                public boolean execute(@NotNull PsiFileSystemItem element) {
                  map.putValue(element.getName(), element);
                  return true;
                }
              });
            }
          }
          // The copy is concurrent because lookups below add entries for names missing from the
          // precomputed map.
          ConcurrentHashMap<String, List<PsiFileSystemItem>> concurrentMap = new ConcurrentHashMap<String, List<PsiFileSystemItem>>();
          for (Map.Entry<String, Collection<PsiFileSystemItem>> entry : map.entrySet()) {
            concurrentMap.put(entry.getKey(), new ArrayList<PsiFileSystemItem>(entry.getValue()));
          }
          // Recomputed after any change to Xcode references, frameworks or builds, or after any
          // PSI modification.
          return Result.create(concurrentMap,
                               tracker.getReferencesChangesTracker(),
                               tracker.getFrameworksChangesTracker(),
                               tracker.getBuildsTracker(), PsiModificationTracker.MODIFICATION_COUNT);
        }
      }, false);
      project.putUserData(INCLUDE_RESOLVE_CACHE, cache);
    }


    // For a name not in the precomputed map, each root is searched through findChild, which also
    // handles "." and "..". The result is stored even when empty, so later misses skip the scan
    // until the cache is invalidated.
    List<PsiFileSystemItem> cachedContexts = cache.getValue().get(first);
    if (cachedContexts == null) {
      cachedContexts = new ArrayList<PsiFileSystemItem>();
      for (final PsiFileSystemItem root : XcodeMetaData.getInstance(project).getLibraryRoots()) {
        if (root.isValid() && !(root instanceof ProjectHeadersContext)) {
          cachedContexts.addAll(findChild(root, first));
        }
      }
      cache.getValue().put(first, cachedContexts);
    }
    return cachedContexts;
  }

  @Nullable
  private static PsiFile find(PsiFileSystemItem root, final String[] pathElements, final int cur) {
    if (root == null) {
      return null;
    }
    final String name = pathElements[cur];
    final List<PsiFileSystemItem> files = findChild(root, name);
    for (PsiFileSystemItem file : files) {
      if (cur == pathElements.length - 1) {
        if (file instanceof PsiFile) {
          return (PsiFile)file;
        }
      }
      else {
        PsiFile element = find(file, pathElements, cur + 1);
        if (element != null) {
          return element;
        }
      }
    }
    return null;
  }

  @NotNull
  private static List<PsiFileSystemItem> findChild(final PsiFileSystemItem parent, final String childName) {
    final List<PsiFileSystemItem> result = new ArrayList<PsiFileSystemItem>();
    // A missing parent yields an empty list instead of null, so callers can always add the result.
    if (parent == null) {
      return result;
    }

    // For a framework, ".." starts from its Headers directory, so the step leads to the framework
    // bundle directory itself. The result is empty if the framework has no Headers or the
    // directory has no parent.
    if ("..".equals(childName)) {
      VirtualFile parentFile = parent.getVirtualFile();
      if (parentFile != null && parent instanceof AppleFramework) {
        parentFile = parentFile.findChild("Headers");
      }
      if (parentFile == null) {
        return result;
      }
      final VirtualFile vParent = parentFile.getParent();
      if (vParent == null) {
        return result;
      }
      result.add(parent.getManager().findDirectory(vParent));
      return result;
    }

    // "." resolves to the parent itself.
    if (".".equals(childName)) {
      return Collections.singletonList(parent);
    }

    // Whether a name matches is decided by the processor's acceptItem, and returning true keeps
    // the iteration going so every matching child is collected.
    parent.processChildren(new SpecificNameItemProcessor(childName) {
      @Override
      public boolean execute(@NotNull PsiFileSystemItem obj) {
        if (acceptItem(obj.getName(), obj.isDirectory())) {
          result.add(obj);
        }
        return true;
      }
    });
    return result;
  }
}
