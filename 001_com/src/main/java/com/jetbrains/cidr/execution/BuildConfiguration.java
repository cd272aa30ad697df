/*
 * Resolves build settings, output paths and dependency order for one native target built with one
 * build configuration for one destination, optionally tagged with a scheme name. Each setting
 * lookup goes through an inner provider that hands the shared settings engine this instance's
 * project file, target, configuration, the destination's SDK and its real architectures. Path
 * getters turn settings such as BUILD_DIR, CONFIGURATION_BUILD_DIR, FULL_PRODUCT_NAME and
 * EXECUTABLE_PATH into files. getBuildTargets finds the targets reachable from this one through
 * linked frameworks and resolved dependencies, and returns them in the order DFSTBuilder sorts
 * them.
 */
package com.jetbrains.cidr.execution;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.Function;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.graph.DFSTBuilder;
import com.intellij.util.graph.GraphGenerator;
import com.jetbrains.cidr.frameworks.AppleArchitecture;
import com.jetbrains.cidr.frameworks.ApplePackageType;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleProductType;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingsProviderImpl;
import com.jetbrains.cidr.frameworks.buildSystem.PathListEntry;
import com.jetbrains.cidr.xcode.model.PBXBuildFile;
import com.jetbrains.cidr.xcode.model.PBXBuildPhase;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;

import gnu.trove.THashMap;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildConfiguration implements BuildSettingsProvider {

  @NotNull private final PBXNativeTarget myTarget;
  @NotNull private final XCBuildConfiguration myConfiguration;
  @NotNull private final BuildDestination myDestination;
  @Nullable private final String mySchemeName;

  /**
   * Created last in the constructor. Its constructor calls back into getProject, which reads
   * myTarget, so the other fields must already be assigned.
   */
  @NotNull private final BuildSettingsProviderImpl myBuildSettingsProvider;

  public BuildConfiguration(@NotNull final PBXNativeTarget target, @NotNull final XCBuildConfiguration configuration,
                            @NotNull final BuildDestination destination) {
    this(target, configuration, destination, null);
  }

  public BuildConfiguration(@NotNull final PBXNativeTarget target, @NotNull final XCBuildConfiguration configuration,
                            @NotNull final BuildDestination destination, @Nullable final String schemeName) {
    myTarget = target;
    myConfiguration = configuration;
    myDestination = destination;
    mySchemeName = schemeName;
    myBuildSettingsProvider = new MyBuildSettingsProvider();
  }

  @NotNull
  public Project getProject() {
    return getProjectFile().getProject();
  }

  @NotNull
  public PBXProjectFile getProjectFile() {
    return myTarget.getFile();
  }

  /**
   * The product type depends on the destination's platform, so the same target can report
   * different types for different destinations.
   */
  @Nullable
  public AppleProductType getProductType() {
    return myTarget.getProductType(getPlatform());
  }

  @Nullable
  public ApplePackageType getPackageType() {
    return myTarget.getPackageType(getPlatform());
  }

  @NotNull
  public String getTargetName() {
    return myTarget.getName();
  }

  @NotNull
  public PBXNativeTarget getTarget() {
    return myTarget;
  }

  @NotNull
  public String getConfigurationName() {
    return myConfiguration.getName();
  }

  @NotNull
  public XCBuildConfiguration getConfiguration() {
    return myConfiguration;
  }

  @NotNull
  public BuildDestination getDestination() {
    return myDestination;
  }

  @NotNull
  public AppleSdk getSdk() {
    return myDestination.getSdk();
  }

  @NotNull
  public ApplePlatform getPlatform() {
    return myDestination.getPlatform();
  }

  @NotNull
  public AppleArchitecture getBuildArchitecture() {
    return myDestination.getBuildArchitecture();
  }

  @NotNull
  public List<AppleArchitecture> getRealBuildArchitectures() {
    return getBuildArchitecture().getRealArchitectures();
  }

  /**
   * The real build architectures as the build settings name them.
   */
  @NotNull
  public List<ArchitectureValue> getBuildArchitectures() {
    // Maps each real architecture to a settings value built from its id, keeping the order of
    // getRealBuildArchitectures.
    return ContainerUtil.map(getRealBuildArchitectures(), new Function<AppleArchitecture, ArchitectureValue>() {
      public ArchitectureValue fun(AppleArchitecture each) {
        return new ArchitectureValue(each.getId());
      }
    });
  }

  @NotNull
  public List<AppleArchitecture> getRealBuildArchitecturesForXcodeBuild() {
    // Only when ONLY_ACTIVE_ARCH reads as true are the run architecture's real architectures used.
    // Any other result, including an unset setting, yields every real build architecture.
    if (getBuildSetting("ONLY_ACTIVE_ARCH").getBoolean() == Boolean.TRUE) {
      return getRunArchitecture().getRealArchitectures();
    }
    else {
      return getRealBuildArchitectures();
    }
  }

  @NotNull
  public AppleArchitecture getRunArchitecture() {
    return myDestination.getRunArchitecture();
  }

  @NotNull
  public String getRunArchitectureId() {
    return myDestination.getRunArchitecture().getId();
  }

  public boolean isLegacyRuntime() {
    // Tests the build architecture as a single value. findLegacyRuntime instead tests each real
    // architecture it expands to and returns the first match, or null when none match.
    return new ArchitectureValue(getBuildArchitecture().getId()).isLegacyRuntime(getSdk());
  }

  @Nullable
  public AppleArchitecture findLegacyRuntime() {
    for (AppleArchitecture each : getRealBuildArchitectures()) {
      if (new ArchitectureValue(each.getId()).isLegacyRuntime(getSdk())) return each;
    }
    return null;
  }

  @Nullable
  public String getSchemeName() {
    return mySchemeName;
  }

  @Nullable
  public File getBuildDir() {
    // Null when the setting cannot be resolved to a file. getBuildPath passes that null through
    // instead of failing.
    return getBuildSetting("BUILD_DIR").getAbsoluteFile();
  }

  @Nullable
  public String getBuildPath() {
    final File result = getBuildDir();
    return result == null ? null : result.getPath();
  }

  @Nullable
  public File getConfigurationBuildDir() {
    return getBuildSetting("CONFIGURATION_BUILD_DIR").getAbsoluteFile();
  }

  @Nullable
  public String getConfigurationBuildPath() {
    final File result = getConfigurationBuildDir();
    return result == null ? null : result.getPath();
  }

  @Nullable
  public File getProductFile() {
    // FULL_PRODUCT_NAME is resolved against the configuration build path. If that path is null,
    // the base passed in is null too.
    return getBuildSetting("FULL_PRODUCT_NAME").getAbsoluteFile(getConfigurationBuildPath());
  }

  @Nullable
  public String getProductName() {
    final File productFile = getProductFile();
    // Drops the extension from the product file name, so a product file App.app yields App.
    return productFile == null ? null : FileUtil.getNameWithoutExtension(productFile);
  }

  @Nullable
  public String getProductFileName() {
    final File file = getProductFile();
    return file == null ? null : file.getName();
  }

  @Nullable
  public String getProductFilePath() {
    final File file = getProductFile();
    return file == null ? null : file.getPath();
  }

  @Nullable
  public File getExecutableFile() {
    // Resolved against the same base as the product file, so it stays consistent with
    // getProductFile.
    return getBuildSetting("EXECUTABLE_PATH").getAbsoluteFile(getConfigurationBuildPath());
  }

  @Nullable
  public String getExecutableFilePath() {
    final File file = getExecutableFile();
    return file == null ? null : file.getPath();
  }

  @Override
  @NotNull
  public BuildSetting getBuildSetting(@NotNull String name) {
    BuildSetting result = myBuildSettingsProvider.getBuildSetting(name);
    // The provider must return a setting for any name, because this method promises a non-null
    // result.
    assert result != null;

    return result;
  }

  public void setBuildSetting(@Nullable BuildSetting setting) {
    // Writes into the XCBuildConfiguration object held here. Any other holder of that same object
    // sees the change.
    myConfiguration.setBuildSetting(setting);
  }

  @NotNull
  public List<HeadersSearchPath> getAllHeaderSearchPaths() {
    // Entries keep setting order. HEADER_SEARCH_PATHS entries are created with false, then
    // USER_HEADER_SEARCH_PATHS entries with true. The derived files directory is added last, and
    // only if it resolves.
    final List<HeadersSearchPath> result = ContainerUtil.newArrayList();

    for (PathListEntry each : getBuildSetting("HEADER_SEARCH_PATHS").getPathList()) {
      result.add(new HeadersSearchPath(each, false));
    }

    for (PathListEntry each : getBuildSetting("USER_HEADER_SEARCH_PATHS").getPathList()) {
      result.add(new HeadersSearchPath(each, true));
    }

    final File derivedSources = getBuildSetting("DERIVED_FILES_DIR").getAbsoluteFile();
    if (derivedSources != null) {
      result.add(new HeadersSearchPath(derivedSources, true, true));
    }

    return result;
  }

  @NotNull
  public List<PBXTarget> getBuildTargets() {
    // Maps every FULL_PRODUCT_NAME from every configuration of every target to that target.
    // Metadata targets come first and project targets second, so on a duplicate product name the
    // later target overwrites the earlier entry. For example, Debug and Release configurations
    // that both produce Foo.framework map to the same target.
    final Map<String, PBXTarget> productsWithTargets = new LinkedHashMap<String, PBXTarget>();
    for (final PBXTarget eachTarget : ContainerUtil.<PBXTarget>concat(
      getProjectFile().getMetaData().getTargets(null),
      getProjectFile().getProjectObject().getTargets(null)
    )) {
      for (final XCBuildConfiguration eachConfig : eachTarget.getBuildConfigurations()) {
        final String productPath = eachConfig.getBuildSetting("FULL_PRODUCT_NAME").getString();
        if (productPath != null) {
          productsWithTargets.put(productPath, eachTarget);
        }
      }
    }
    // The graph contains only targets reachable from myTarget, including myTarget itself, with
    // edges given by getIn.
    return new DFSTBuilder<PBXTarget>(new GraphGenerator<PBXTarget>(new GraphGenerator.SemiGraph<PBXTarget>() {
      final Set<PBXTarget> myAllNodes = new LinkedHashSet<PBXTarget>();
      // Memoizes each target's edges. addNodes and the graph builder both call getIn, and every
      // call after the first for a target reuses the stored list.
      final Map<PBXTarget, Collection<PBXTarget>> myCache = new THashMap<PBXTarget, Collection<PBXTarget>>();

      {
        // Runs while the anonymous object is constructed, so the node set is complete before
        // GraphGenerator reads getNodes.
        addNodes(myTarget);
      }

      private void addNodes(@NotNull PBXTarget target) {
        // add returns false for a target already visited. That stops the recursion on shared
        // dependencies and on cycles.
        if (!myAllNodes.add(target)) {
          return;
        }
        for (final Iterator each = getIn(target); each.hasNext(); ) {
          final PBXTarget next = (PBXTarget)each.next();
          addNodes(next);
        }
      }

      public Collection<PBXTarget> getNodes() {
        return myAllNodes;
      }

      @Override
      public Iterator<PBXTarget> getIn(PBXTarget n) {
        Collection<PBXTarget> cached = myCache.get(n);
        if (cached != null) {
          return cached.iterator();
        }

        // A file linked in the frameworks phase becomes an edge when its file name equals some
        // target's product name. For example, linking Foo.framework adds the target whose
        // FULL_PRODUCT_NAME is Foo.framework.
        final PBXBuildPhase phase = n.getBuildPhase(PBXBuildPhase.Type.FRAMEWORKS);
        final List<PBXTarget> result = new SmartList<PBXTarget>();
        if (phase != null) {
          for (final PBXBuildFile each : phase.getFiles()) {
            final PBXReference ref = each.getFileRef();
            final String fileName = ref == null ? null : ref.getFileName();
            final PBXTarget dependency = fileName == null ? null : productsWithTargets.get(fileName);
            if (dependency != null) {
              result.add(dependency);
            }
          }
        }
        // Resolved explicit dependencies are added here as well, skipping those already found
        // through frameworks.
        for (final Object each : n.getResolvedDependencies()) {
          // The contains check keeps a target found both as a linked framework and as an explicit
          // dependency from being listed twice.
          if (!result.contains(each)) {
            result.add((PBXTarget)each);
          }
        }

        myCache.put(n, result);

        return result.iterator();
      }
    })).getSortedNodes();
  }

  /**
   * A null other counts as changed. Unlike equals, the scheme name is ignored here, and
   * destinations are compared through their own isConfigurationChanged rather than equality.
   */
  public boolean isConfigurationChanged(@Nullable final BuildConfiguration other) {
    if (other == null) {
      return true;
    }

    return !myTarget.equals(other.myTarget) || !myConfiguration.equals(other.myConfiguration) ||
           myDestination.isConfigurationChanged(other.myDestination);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    BuildConfiguration that = (BuildConfiguration)o;

    if (!myConfiguration.equals(that.myConfiguration)) return false;
    if (!myDestination.equals(that.myDestination)) return false;
    // Compares the scheme names null-safely: two null names are equal, and a null name never
    // equals a non-null one.
    if (mySchemeName != null ? !mySchemeName.equals(that.mySchemeName) : that.mySchemeName != null) return false;
    if (!myTarget.equals(that.myTarget)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Combines the same four fields that equals compares, so equal instances get equal hashes.
    int result = myTarget.hashCode();
    result = 31 * result + myConfiguration.hashCode();
    result = 31 * result + myDestination.hashCode();
    result = 31 * result + (mySchemeName != null ? mySchemeName.hashCode() : 0);
    return result;
  }

  @NotNull
  public String getDisplayString() {
    // The scheme name is not part of the text, so instances that differ only by scheme print the
    // same.
    return BuildConfigurationData
      .formatDisplayString(getProjectFile().getName(), getTargetName(), getConfigurationName(), getDestination().getDisplayName());
  }

  @Override
  public String toString() {
    return getDisplayString();
  }

  private class MyBuildSettingsProvider extends BuildSettingsProviderImpl {
    private MyBuildSettingsProvider() {
      // Evaluated before any field of this inner object is set. It reaches the outer instance's
      // myTarget, which the outer constructor assigns first.
      super(BuildConfiguration.this.getProject());
    }

    @Override
    @NotNull
    protected PBXProjectFile getProjectFile() {
      // Each override reads the outer instance, so the provider always reflects that instance's
      // target, configuration and destination.
      return BuildConfiguration.this.myTarget.getFile();
    }

    @Override
    protected PBXTarget getTarget() {
      return BuildConfiguration.this.myTarget;
    }

    @Override
    protected XCBuildConfiguration getBuildConfiguration() {
      return BuildConfiguration.this.myConfiguration;
    }

    @Override
    protected AppleSdk getSdk() {
      return BuildConfiguration.this.getSdk();
    }

    @Override
    protected List<ArchitectureValue> getArchitectures() {
      // Supplies the destination's real architectures as settings values, rather than anything the
      // configuration itself lists.
      return BuildConfiguration.this.getBuildArchitectures();
    }

    @Override
    protected boolean areSdkAndArchitectureOverridden() {
      // True unconditionally for every instance, paired with the two overrides above that supply
      // the destination's SDK and architectures.
      return true;
    }
  }
}
