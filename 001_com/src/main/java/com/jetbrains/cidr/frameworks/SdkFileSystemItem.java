/*
 * Exposes an Apple SDK root as a synthetic, parentless directory whose children are the headers an
 * include can reach: the standard and local include dirs, clang's builtin headers,
 * per-architecture gcc and C++ library dirs, the C++ standard library with tr1 and ext, and
 * frameworks. processChildren walks these roots in a fixed order and stops as soon as the
 * processor returns false. A name-specific processor is answered by a direct child lookup in each
 * root. resolveHeader builds on processChildren to resolve a relative include path one segment at
 * a time.
 */
package com.jetbrains.cidr.frameworks;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.search.PsiFileSystemItemProcessor;
import com.intellij.psi.search.SpecificNameItemProcessor;
import com.intellij.util.IconUtil;
import com.jetbrains.cidr.OCCompilerSettings;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.cidr.frameworks.buildSystem.PathListEntry;

import gnu.trove.THashSet;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SdkFileSystemItem extends SyntheticFileSystemItem {
  public static final String LIBCPP = "libc++";
  private final AppleSdk mySdk;

  /**
   * Both paths are relative to the SDK root; the older one is used by default and whenever there
   * is no active configuration, and v1 is used when the configuration selects libc++.
   */
  private final String CPP_STD_LIB = "usr/include/c++/4.2.1";
  private final String CPP_NEW_STD_LIB = "usr/include/c++/v1";
  /**
   * Orders directories by comparing their names as version numbers, so sorting puts the highest
   * version last.
   */
  private static final Comparator<VirtualFile> VERSIONS_COMPARATOR = new Comparator<VirtualFile>() {
    @Override
    public int compare(VirtualFile a, VirtualFile b) {
      return StringUtil.compareVersionNumbers(a.getName(), b.getName());
    }
  };
  /**
   * The clang include directory is computed lazily, once, in processChildren; this flag separates
   * "not computed yet" from a computed null, so a missing directory is not searched for again.
   */
  private boolean myClangIncludeInited = false;
  private VirtualFile myClangInclude;
  /**
   * Cached Xcode base directory for the libc++ fallback; a null result is looked up again on the
   * next call, since only null is checked.
   */
  private VirtualFile myXCodeDir;

  public SdkFileSystemItem(AppleSdk sdk, Project project) {
    super(project);
    mySdk = sdk;
  }

  public PsiFileSystemItem getParent() {
    return null;
  }

  public VirtualFile getVirtualFile() {
    return mySdk != null ? mySdk.getRoot() : null;
  }

  @NotNull
  public String getName() {
    return mySdk.getName();
  }

  @Nullable
  public VirtualFile resolveHeader(String path) {
    PsiFileSystemItem context = this;
    // Splits on both slash kinds, so "sys/types.h" becomes "sys" then "types.h"; each segment is
    // searched among the children of the item found for the previous one, and any miss returns
    // null.
    for (final String pathElement : StringUtil.tokenize(path, "/\\")) {
      final TargetFinder finder = new TargetFinder(pathElement);
      context.processChildren(finder);
      context = finder.getFound();
      if (context == null) return null;
    }

    // A path that ends at a directory resolves to null, because only a PsiFile result yields its
    // virtual file.
    return context instanceof PsiFile ? context.getVirtualFile() : null;
  }

  public boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
    final VirtualFile sdkBase = getVirtualFile();
    if (sdkBase != null && sdkBase.isDirectory()) {
      if (!processUnder(processor, sdkBase.findFileByRelativePath("usr/include"))) { // stdlib
        return false;
      }

      if (!processUnder(processor, sdkBase.findFileByRelativePath("usr/local/include"))) {
        return false;
      }

      if (!myClangIncludeInited) {
        myClangIncludeInited = true;
        myClangInclude = calcClangIncludeDirectory(sdkBase);
      }
      if (myClangInclude != null &&
          !processUnder(processor, myClangInclude.findFileByRelativePath("include/"))) {
        return false;
      }

      // The active configuration decides both the C++ library path and the architectures; without
      // one, only the default library path and the roots that do not depend on architecture are
      // walked.
      BuildConfiguration config = BuildConfigurationManager.getInstance(myProject).getActiveConfiguration();
      String cppLib = getCppLibraryPath(config);

      if (config != null) {
        final List<ArchitectureValue> architectures = config.getBuildArchitectures();

        // For each build architecture, adds headers from usr/lib/gcc/<arch triple>/4.2.1/include,
        // where the triple directory is located by bruteForceBuildArchitecture.
        for (ArchitectureValue arch : architectures) {
          final VirtualFile gccPath = sdkBase.findFileByRelativePath("usr/lib/gcc/");
          VirtualFile gccPathWithArch = bruteForceBuildArchitecture(gccPath, arch);
          if (gccPathWithArch != null &&
              !processUnder(processor, gccPathWithArch.findFileByRelativePath("4.2.1/include/"))) {
            return false;
          }
        }

        // Then, per architecture, walks the architecture-specific subdirectory of the chosen C++
        // library path; a missing one is skipped, since processUnder accepts null.
        for (ArchitectureValue arch : architectures) {
          final VirtualFile cppPath = sdkBase.findFileByRelativePath(cppLib);
          if (!processUnder(processor, bruteForceBuildArchitecture(cppPath, arch))) {
            return false;
          }
        }
      }
      // The C++ library itself may fall back to the Xcode toolchain for libc++; its tr1 and ext
      // subdirectories follow only when the library was found.
      final VirtualFile path = findCppLibrary(sdkBase, cppLib);
      if (!processUnder(processor, path)) {
        return false;
      }

      if (path != null) { // tr1 & ext
        if (!processUnder(processor, path.findFileByRelativePath("tr1"))) {
          return false;
        }
        if (!processUnder(processor, path.findFileByRelativePath("ext"))) {
          return false;
        }
      }
      // A fresh set is created for each call, so frameworks are deduplicated by name only within
      // this walk.
      if (!processFrameworks(processor, new THashSet<String>())) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  private VirtualFile findCppLibrary(VirtualFile sdkBase, String cppLib) {
    VirtualFile path = sdkBase.findFileByRelativePath(cppLib);
    // The fallback applies only to libc++: when v1 is absent under the SDK, the copy in the Xcode
    // default toolchain is tried; otherwise the SDK result, possibly null, is returned.
    if ((path == null || !path.exists()) && cppLib.equals(CPP_NEW_STD_LIB)) {
      if (myXCodeDir == null) {
        myXCodeDir = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(Xcode.getBaseFile());
      }
      if (myXCodeDir != null) {
        path = myXCodeDir.findFileByRelativePath("Toolchains/XcodeDefault.xctoolchain/usr/lib/c++/v1");
      }
    }
    return path;
  }

  private static final String STDLIB_CLANG_PARAM = "-stdlib";

  private String getCppLibraryPath(BuildConfiguration config) {
    if (config == null) {
      return CPP_STD_LIB;
    }
    // CLANG_CXX_LIBRARY set to libc++ decides the result outright; otherwise OTHER_CFLAGS is
    // scanned for a -stdlib flag.
    if (LIBCPP.equals(config.getBuildSetting("CLANG_CXX_LIBRARY").getString())) {
      return CPP_NEW_STD_LIB;
    }

    for (String each : config.getBuildSetting("OTHER_CFLAGS").getStringList()) {
      if (each.startsWith(STDLIB_CLANG_PARAM)) {
        final int eqIndex = each.indexOf('=');
        // For "-stdlib=libc++" the '=' is at index 7 and the trimmed rest "libc++" matches; a flag
        // without '=', or one naming another library, is ignored.
        if (eqIndex != -1 && LIBCPP.equals(each.substring(eqIndex + 1, each.length()).trim())) {
          return CPP_NEW_STD_LIB;
        }
      }
    }
    return CPP_STD_LIB;
  }

  public void processFilesToBuildSymbols(PsiElementProcessor<PsiFileSystemItem> processor) {
    final VirtualFile sdkBase = getVirtualFile();
    final BuildConfiguration config = BuildConfigurationManager.getInstance(myProject).getActiveConfiguration();

    if (sdkBase != null && sdkBase.isDirectory()) {
      final VirtualFile cppLib = findCppLibrary(sdkBase, getCppLibraryPath(config));
      if (cppLib != null) {
        // Only regular files without an extension are passed, which matches extensionless standard
        // headers such as vector; the processor's return value is ignored, so every such file is
        // visited.
        for (VirtualFile child : cppLib.getChildren()) {
          if (!child.isDirectory() && child.getExtension() == null) {
            processHeader(processor, child);
          }
        }
      }
    }
  }

  @Nullable
  public VirtualFile bruteForceBuildArchitecture(@Nullable VirtualFile parent, @Nullable ArchitectureValue arch) {
    if (parent == null || arch == null) {
      return null;
    }
    String name = arch.getId();
    // The exact architecture id is tried first; failing that, i386 and x86_64 both fall back to
    // i686 directories and any arm id such as armv7 falls back to plain arm, while other ids give
    // null.
    VirtualFile attempt = bruteForseDarwinNum(parent, name);
    if (attempt != null) return attempt;

    if ("i386".equals(name)) {
      attempt = bruteForseDarwinNum(parent, "i686");
    } else if ("x86_64".equals(name)) {
      attempt = bruteForseDarwinNum(parent, "i686");
    } else if (name.startsWith("arm")) {
      attempt = bruteForseDarwinNum(parent, "arm");
    }

    return attempt;
  }

  @Nullable
  private VirtualFile bruteForseDarwinNum(@NotNull VirtualFile parent, @NotNull String name) {
    // Probes names from "<name>-apple-darwin15" down to "<name>-apple-darwin8" and returns the
    // highest number present, or null if none of the eight exists.
    for (int darwinNum = 15; darwinNum >= 8; darwinNum--) {
      VirtualFile attempt = parent.findChild(name + "-apple-darwin" + darwinNum);
      if (attempt != null) return attempt;
    }
    return null;
  }

  @Nullable
  private VirtualFile calcClangIncludeDirectory(VirtualFile sdkBase) {
    Integer clangVersion = OCCompilerSettings.discoverClangVersion();
    VirtualFile xcode = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(Xcode.getBaseFile());

    VirtualFile clang = null;
    // The SDK's own usr/lib/clang is preferred. Only when it yields nothing, and the Xcode base
    // was found, are clang-ide, the default toolchain and then the system /usr/lib/clang tried,
    // each only if the previous directory is missing.
    VirtualFile clangInSdk = sdkBase.findFileByRelativePath("usr/lib/clang/");
    if (clangInSdk != null) {
      clang = findAppropriateClangVersion(clangInSdk, clangVersion);
    }

    if (clang == null && xcode != null) {
      VirtualFile clangInXCode = xcode.findFileByRelativePath("usr/clang-ide/lib/clang/");
      if (clangInXCode != null) {
        return findAppropriateClangVersion(clangInXCode, clangVersion);
      } else {
        clangInXCode = xcode.findFileByRelativePath("Toolchains/XcodeDefault.xctoolchain/usr/lib/clang/");
        if (clangInXCode != null) {
          return findAppropriateClangVersion(clangInXCode, clangVersion);
        } else {
          clangInXCode = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(new File("/usr/lib/clang/"));
          if (clangInXCode != null) {
            return findAppropriateClangVersion(clangInXCode, clangVersion);
          }
        }
      }

    }
    return clang;
  }

  /**
   * search child of parent with the most suitable name for clangVersion
   *
   * @param parent       directory to search
   * @param clangVersionn version number in a format xy (3.2 for example = 32)
   * @return suitable version or null
   */
  @Nullable
  private VirtualFile findAppropriateClangVersion(@NotNull VirtualFile parent, Integer clangVersionn) {
    if (clangVersionn != -1) {
      // An exact match for the discovered version is tried first unless it is -1, so 41 looks for
      // child "4.1"; otherwise the child with the highest version-like name is returned, or null
      // for an empty directory.
      VirtualFile child = parent.findChild(clangVersionn / 10 + "." + clangVersionn % 10);
      if (child != null) return child;
    }
    VirtualFile[] children = parent.getChildren();
    if (children != null) {
      List<VirtualFile> files = Arrays.asList(children);

      if (!files.isEmpty()) {
        Collections.sort(files, VERSIONS_COMPARATOR);
        return files.get(files.size() - 1);
      }
    }
    return null;
  }

  public boolean processFrameworks(PsiElementProcessor<PsiFileSystemItem> processor, Set<String> processed) {
    VirtualFile sdkBase = getVirtualFile();
    assert sdkBase != null;
    for (String path : AppleFramework.DEFAULT_FRAMEWORK_PATHS) {
      VirtualFile allFrameworksDir = sdkBase.findFileByRelativePath(path);
      // processFrameworksUnder returns true when the processor asked to stop, which becomes false
      // here. SDK framework dirs are walked before FRAMEWORK_SEARCH_PATHS, so the shared set lets
      // an SDK framework shadow a same-named one found later.
      if (processFrameworksUnder(processor, processed, allFrameworksDir)) {
        return false;
      }
    }
    BuildConfiguration config = BuildConfigurationManager.getInstance(myProject).getActiveConfiguration();
    if (config != null) {
      final List<PathListEntry> frameworks = config.getBuildSetting("FRAMEWORK_SEARCH_PATHS").getPathList();
      for (PathListEntry entry : frameworks) {
        // Search-path entries are looked up without refreshing the file system, so a directory the
        // VFS does not know yet gives null and is skipped.
        VirtualFile allFrameworksDir = LocalFileSystem.getInstance().findFileByIoFile(entry.getFile());
        if (processFrameworksUnder(processor, processed, allFrameworksDir)) {
          return false;
        }
      }
    }
    return true;
  }

  private boolean processFrameworksUnder(@NotNull PsiElementProcessor<PsiFileSystemItem> processor,
                                         @NotNull Set<String> processed,
                                         @Nullable VirtualFile root) {
    if (root != null && root.isDirectory()) {
      for (VirtualFile frameworkPath : root.getChildren()) {
        String name = frameworkPath.getName();
        if (name.endsWith(".framework") && !processFramework(new AppleFramework(myProject, this, frameworkPath), processor, processed)) {
          return true;
        }
      }
    }
    return false;
  }

  protected static boolean processFramework(@NotNull AppleFramework framework,
                                            @NotNull PsiElementProcessor<PsiFileSystemItem> processor,
                                            @NotNull Set<String> processed) {
    // A name already in the set counts as handled and the walk continues; because the name is
    // recorded before acceptItem, a rejected framework is not offered again in this walk either.
    if (!processed.add(framework.getName())) {
      return true;
    }

    if (processor instanceof PsiFileSystemItemProcessor) {
      if (!((PsiFileSystemItemProcessor)processor).acceptItem(framework.getName(), true)) {
        return true;
      }
    }

    return processor.execute(framework);
  }

  private boolean processUnder(@NotNull PsiElementProcessor<PsiFileSystemItem> processor, @Nullable VirtualFile base) {
    if (base == null) {
      return true;
    }
    // A name-specific processor gets one direct child lookup, so a query for "stdio.h" touches
    // only base/stdio.h rather than listing the whole directory.
    if (processor instanceof SpecificNameItemProcessor) {
      final String name = ((SpecificNameItemProcessor)processor).getName();

      final VirtualFile file = base.findChild(name);
      return file == null || processHeader(processor, file);
    }
    else {
      final VirtualFile[] headers = base.getChildren();
      for (VirtualFile header : headers) {
        if (!processHeader(processor, header)) {
          return false;
        }
      }
      return true;
    }
  }

  private boolean processHeader(@NotNull PsiElementProcessor<PsiFileSystemItem> processor, @NotNull VirtualFile header) {
    if (processor instanceof PsiFileSystemItemProcessor) {
      // Rejected items return true so the enclosing loop keeps going; directories are handed over
      // as PsiDirectory, valid files as PsiFile, and items without PSI are skipped.
      if (!((PsiFileSystemItemProcessor)processor).acceptItem(header.getName(), header.isDirectory())) {
        return true;
      }
    }
    final PsiManager manager = PsiManager.getInstance(myProject);
    final PsiFileSystemItem element;
    if (header.isDirectory()) {
      element = manager.findDirectory(header);
    }
    else {
      element = header.isValid() ? manager.findFile(header) : null;
    }
    return element == null || processor.execute(element);
  }

  private static class TargetFinder extends SpecificNameItemProcessor {
    private PsiFileSystemItem myFound;

    public TargetFinder(String name) {
      // On a case-insensitive file system the target name is lowercased before it reaches the base
      // processor, whose acceptItem does the comparison.
      super(SystemInfo.isFileSystemCaseSensitive ? name : name.toLowerCase());
    }

    public boolean execute(@NotNull PsiFileSystemItem element) {
      // The first accepted child is kept, and returning false stops the parent's walk, so
      // resolveHeader gets at most one match per segment.
      if (acceptItem(element.getName(), element.isDirectory())) {
        myFound = element;
        return false;
      }
      return true;
    }

    public PsiFileSystemItem getFound() {
      return myFound;
    }
  }

  public Icon getIcon(int flags) {
    return IconUtil.getIcon(getVirtualFile(), flags, getProject());
  }
}
