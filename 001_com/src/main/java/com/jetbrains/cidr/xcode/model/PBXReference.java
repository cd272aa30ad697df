/*
 * Models a file or group reference in an Xcode project and turns its name, path, source tree and
 * file type attributes into an absolute path and a VirtualFile. resolvePath reads the path
 * relative to the source tree. For "<group>" it recurses up through parent groups, for SOURCE_ROOT
 * it uses the project base directory, and for SDKROOT and other names it uses build settings.
 * doFindFile caches the resolved file against the PSI modification count and the build settings
 * provider. When it resolves a file fresh, it may also apply the model's recorded encoding as the
 * file's charset. rename needs write access and updates the name, the last path segment and the
 * last known file type together.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.ui.mac.foundation.Foundation;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.frameworks.AppleFileType;
import com.jetbrains.cidr.frameworks.AppleFileTypeManager;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingsProvider;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.text.Normalizer;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXReference extends PBXContainerItem {
  /**
   * User-data key whose value is the project, put on a VirtualFile by the callback passed to
   * setCharset; while the key is present, doFindFile leaves that file's charset alone.
   */
  static final Key<Project> UPDATING_ENCODING_FROM_MODEL = Key.create(PBXReference.class.getSimpleName() + ".UPDATING_ENCODING_FROM_MODEL");

  public static final long DEFAULT_ENCODING = 4;

  /**
   * Source tree values: "<absolute>" uses the path as is, "<group>" is relative to the parent
   * group, SOURCE_ROOT is relative to the project base directory, and the rest name build
   * settings.
   */
  public static final String SOURCE_TREE_ABSOLUTE = "<absolute>";
  public static final String SOURCE_TREE_GROUP = "<group>";
  public static final String SOURCE_TREE_SOURCE_ROOT = "SOURCE_ROOT";
  public static final String SOURCE_TREE_SDKROOT = "SDKROOT";
  public static final String SOURCE_TREE_DEVELOPER_DIR = "DEVELOPER_DIR";
  public static final String SOURCE_TREE_BUILT_PRODUCTS_DIR = "BUILT_PRODUCTS_DIR";

  /**
   * Last resolution result with the stamp and provider it was made for; checkCacheIsUpToDate drops
   * it when either changes.
   */
  private CachedResolve myCachedResolve;

  public PBXReference(PBXProjectFile file) {
    super(file);
  }

  @Override
  public String getComment() {
    // Returns null when both name and path are missing, unlike getDisplayName, which falls back to
    // "<unnamed>".
    final String name = getName();
    if (name != null) return name;
    final String path = getPath();
    if (path != null) return path;
    return null;
  }

  @SuppressWarnings("SpellCheckingInspection")
  @NotNull
  @Override
  public String getDisplayName() {
    final String name = getName();
    if (name != null) return name;
    final String path = getPath();
    return path != null ? path : "<unnamed>";
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  @Nullable
  public String getName() {
    return getString("name");
  }

  @Nullable
  public String getPath() {
    return getString("path");
  }

  @Nullable
  public String getFileName() {
    final String path = getPath();
    // For example, path "Sources/main.m" gives "main.m"; without a path the name attribute is
    // returned instead.
    return path == null ? getName() : new File(path).getName();
  }

  /**
   * Only attributes already present are rewritten. A name is replaced only if one existed. For
   * example, path "Sources/old.m" renamed to "new.m" becomes "Sources/new.m", and a path with no
   * slash is replaced entirely. The file type is re-derived from the new name in every case.
   */
  public void rename(@NotNull String newName) {
    ApplicationManager.getApplication().assertWriteAccessAllowed();

    String oldName = getName();
    if (oldName != null) {
      setAttribute("name", newName);
    }

    String oldPath = getPath();
    if (oldPath != null) {
      int lastSlash = oldPath.lastIndexOf('/');
      if (lastSlash != -1) {
        oldPath = oldPath.substring(0, lastSlash + 1) + newName;
        setAttribute("path", oldPath);
      }
      else {
        setAttribute("path", newName);
      }
    }
    setAttribute("lastKnownFileType", AppleFileTypeManager.getInstance().getSuitableFileTypeIdByFilename(newName, false));
  }

  @Nullable
  public String getSourceTree() {
    return getString("sourceTree");
  }

  @Nullable
  public String getFileTypeId() {
    final String explicit = getString("explicitFileType");
    // The explicit type takes priority over the last known one.
    return explicit != null ? explicit : getString("lastKnownFileType");
  }

  @Nullable
  public AppleFileType getFileType() {
    return AppleFileTypeManager.getInstance().findFileTypeById(getFileTypeId());
  }

  public boolean isFramework() {
    final AppleFileType type = getFileType();
    return type != null && type.isFrameworkWrapper();
  }

  public boolean isLinkedProject() {
    final AppleFileType type = getFileType();
    return type != null && type.isProjectWrapper();
  }

  /**
   * A fileEncoding attribute that is not a number yields null rather than an exception.
   */
  @Nullable
  public Long getFileEncoding() {
    final String encoding = getString("fileEncoding");
    if (encoding != null) {
      try {
        return Long.parseLong(encoding);
      }
      catch (NumberFormatException ignore) { }
    }
    return null;
  }

  /**
   * Only text file types get a charset. The numeric encoding is mapped to a name through
   * Foundation, and an unknown name or a charset the JVM does not support yields null.
   */
  @Nullable
  public Charset getSuitableCharset() {
    final AppleFileType type = getFileType();
    if (type == null || !type.isTextFile()) return null;

    final Long encoding = getFileEncoding();
    if (encoding == null) return null;

    final String name = Foundation.getEncodingName(encoding);
    try {
      return name == null ? null : Charset.forName(name);
    }
    catch (UnsupportedCharsetException ignore) { }
    return null;
  }

  @NotNull
  public Collection<PBXReference> findExternalReferences() {
    return getFile().getMetaData().findReferencingProjects(getFile()).values();
  }

  @Nullable
  public PBXReference getParent() {
    return getFile().resolveParentObject(this);
  }

  /**
   * Walks up the parent chain from the candidate, so a reference counts as its own ancestor and
   * null gives false.
   */
  public boolean isAncestorOf(@Nullable PBXReference supposedOffspring) {
    while (supposedOffspring != null) {
      if (supposedOffspring.equals(this)) return true;
      supposedOffspring = supposedOffspring.getParent();
    }
    return false;
  }

  @Nullable
  public String resolvePath() {
    return resolvePath(getBuildSettingsProvider());
  }

  @Nullable
  public String resolvePath(@Nullable BuildSettingsProvider buildSettingsProvider) {
    String path = getPath();
    final String tree = getSourceTree();
    // Without a source tree nothing can be resolved; an absolute tree returns the path as is, even
    // when that is null.
    if (tree == null) {
      return null;
    }

    if (SOURCE_TREE_ABSOLUTE.equals(tree)) {
      return path;
    }

    final String treeDir = resolveSourceTree(tree, buildSettingsProvider);
    if (treeDir == null) {
      return null;
    }

    if (path == null) {
      return treeDir;
    }

    File treeDirFile = new File(treeDir);
    // Leading ".." segments are consumed by climbing from the tree directory. For example, tree
    // dir "/a/b" and path "../c/d.m" become "/a" and "c/d.m", giving "/a/c/d.m". Climbing above
    // the root yields null.
    while (path.startsWith("..")) {
      treeDirFile = treeDirFile.getParentFile();
      if (treeDirFile == null) {
        return null;
      }
      path = path.substring("..".length());
      if (path.startsWith("/")) {
        path = path.substring("/".length());
      }
    }
    final String result = new File(treeDirFile, path).getPath();
    // NFC normalization makes a name written with decomposed accents produce the same composed
    // string as one written precomposed.
    return Normalizer.normalize(result, Normalizer.Form.NFC);
  }

  @Nullable
  public String resolveSourceTree(@NotNull String sourceTree, @Nullable BuildSettingsProvider buildSettingsProvider) {
    // An absolute tree has no base directory; resolvePath handles that case before calling here.
    if (SOURCE_TREE_ABSOLUTE.equals(sourceTree)) {
      return null;
    }

    if (SOURCE_TREE_GROUP.equals(sourceTree)) {
      // Recurses through the parent's own resolvePath, so nested groups build their path from the
      // top down; a reference without a parent falls back to the project base directory.
      final PBXReference group = getParent();
      return group != null ? group.resolvePath(buildSettingsProvider) : getFile().getBaseDir().getPath();
    }

    if (SOURCE_TREE_SOURCE_ROOT.equals(sourceTree)) {
      return getFile().getBaseDir().getPath();
    }

    if (SOURCE_TREE_SDKROOT.equals(sourceTree)) {
      // Without a provider, or when the setting carries no SDK, the SDK root is unknown and null
      // is returned.
      final AppleSdk sdk = buildSettingsProvider == null ? null : buildSettingsProvider.getBuildSetting(sourceTree).getSdk();
      return sdk == null ? null : sdk.getRoot().getPath();
    }

    // Any other tree name is looked up as a build setting, for example BUILT_PRODUCTS_DIR or
    // DEVELOPER_DIR, and needs a provider.
    return buildSettingsProvider == null ? null : buildSettingsProvider.getBuildSetting(sourceTree).getAbsolutePath();
  }

  @Nullable
  public VirtualFile findFile() {
    return findFile(getBuildSettingsProvider());
  }

  @Nullable
  public PsiFileSystemItem findPsiElement() {
    return findPsiElementFromVirtualFile();
  }

  protected final PsiFileSystemItem findPsiElementFromVirtualFile() {
    final VirtualFile file = findFile();
    if (file == null) {
      return null;
    }

    PsiManager psiManager = getFile().getManager();
    // Directories map to a PsiDirectory and everything else to a PsiFile.
    return file.isDirectory() ? psiManager.findDirectory(file) : psiManager.findFile(file);
  }

  @Nullable
  public PBXReference findPhysicalParent() {
    // Climbs to the nearest reference that has a path. It stops early at the main group even if
    // the main group has no path, and returns null if the chain runs out.
    PBXReference result = this;
    final PBXGroup mainGroup = getFile().getProjectObject().getMainGroup();
    while (result != null && result.getPath() == null) {
      if (result.equals(mainGroup)) return result;
      result = result.getParent();
    }
    return result;
  }

  @Nullable
  public VirtualFile findFile(@Nullable BuildSettingsProvider buildSettingsProvider) {
    return doFindFile(buildSettingsProvider, false);
  }

  @Nullable
  public VirtualFile refreshAndFindFile() {
    return refreshAndFindFile(getBuildSettingsProvider());
  }

  @Nullable
  public VirtualFile refreshAndFindFile(@Nullable BuildSettingsProvider buildSettingsProvider) {
    return doFindFile(buildSettingsProvider, true);
  }

  @Nullable
  private VirtualFile doFindFile(@Nullable BuildSettingsProvider buildSettingsProvider, boolean refresh) {
    // Clears a stale cache entry first and returns the count that the new entry will be stamped
    // with.
    final long count = checkCacheIsUpToDate(buildSettingsProvider);

    // The field is read once into a local so that a concurrent reset cannot turn it null between
    // the check and the return.
    CachedResolve cachedResolve = myCachedResolve;
    if (cachedResolve == null) {
      final String path = resolvePath(buildSettingsProvider);
      // The refresh flag matters only on a cache miss; a cached result is returned without
      // touching the file system.
      final VirtualFile file = path == null ? null : refresh
                                                     ? LocalFileSystem.getInstance().refreshAndFindFileByPath(path)
                                                     : LocalFileSystem.getInstance().findFileByPath(path);

      if (file != null) {
        // Locking on the shared key keeps the check of the marker and the setCharset call from
        // interleaving between threads that resolve references at the same time.
        synchronized (UPDATING_ENCODING_FROM_MODEL) {
          if (file.getUserData(UPDATING_ENCODING_FROM_MODEL) == null) {
            final Charset suitable = getSuitableCharset();
            if (suitable != null) {
              file.setCharset(suitable, new Runnable() {
                @Override
                public void run() {
                  file.putUserData(UPDATING_ENCODING_FROM_MODEL, getFile().getProject());
                }
              });
              // Records that this charset was not detected from the file's bytes.
              LoadTextUtil.setCharsetWasDetectedFromBytes(file, false);
            }
          }
        }
      }

      // A null file is cached too, so a missing file is not searched again until the modification
      // count or the provider changes.
      myCachedResolve = cachedResolve = new CachedResolve(count, buildSettingsProvider, file);
    }

    return cachedResolve.getResolvedFile();
  }

  private long checkCacheIsUpToDate(@Nullable BuildSettingsProvider buildSettingsProvider) {
    final long count = getFile().getManager().getModificationTracker().getModificationCount();
    final CachedResolve cachedResolve = myCachedResolve;
    if (cachedResolve != null &&
        (cachedResolve.getModificationStamp() != count || cachedResolve.getBuildSettingsProvider() != buildSettingsProvider)) {
      myCachedResolve = null;
    }
    return count;
  }

  @Nullable
  private BuildSettingsProvider getBuildSettingsProvider() {
    final BuildConfigurationManager manager = BuildConfigurationManager.getInstance(getFile().getProject());
    // The default project, where new projects are built from templates, has no manager.
    final BuildSettingsProvider result = manager == null ? null : manager.getActiveConfiguration();
    return result == null ? getFile().getBuildSettingsProvider() : result;
  }

  /**
   * Immutable snapshot of one resolution: the modification count, the provider used, and the
   * resulting file, which may be null.
   */
  private static class CachedResolve {
    private final long modificationStamp;
    @Nullable private final BuildSettingsProvider buildSettingsProvider;
    @Nullable private final VirtualFile resolvedFile;

    private CachedResolve(long modificationStamp, BuildSettingsProvider buildSettingsProvider, VirtualFile resolvedFile) {
      this.modificationStamp = modificationStamp;
      this.resolvedFile = resolvedFile;
      this.buildSettingsProvider = buildSettingsProvider;
    }

    public long getModificationStamp() {
      return modificationStamp;
    }

    @Nullable
    public BuildSettingsProvider getBuildSettingsProvider() {
      return buildSettingsProvider;
    }

    @Nullable
    public VirtualFile getResolvedFile() {
      return resolvedFile;
    }
  }

  /**
   * Always the inverse of isVirtual, which returns false in this class.
   */
  public boolean isPhysical() {
    return !isVirtual();
  }

  public boolean isVirtual() {
    return false;
  }
}
