/*
 * Resolves Xcode build settings for one project, target, configuration, SDK and architecture set,
 * which subclasses supply through the abstract getters. getValueProviders lists every source of
 * values from highest to lowest priority. createCachedSpecs turns that list into one lookup table
 * per provider, each merged with all lower-priority tables, so a $(inherited) reference can
 * continue from the table after the provider that supplied the current value. getUnresolvedValue
 * picks a raw value from those tables, choosing among conditional variants with an
 * SDK/architecture selector, and records the value's source in the ResolvingContext. resolveValue
 * then expands variable references through getBuildSetting until nothing changes, and every cache
 * is dropped when the project's build-settings modification tracker changes.
 */
package com.jetbrains.cidr.frameworks.buildSystem;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.Function;
import com.intellij.util.NullableFunction;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.containers.MultiMapBasedOnSet;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.frameworks.AppleArchitecture;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.AppleSdkManager;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses must keep areSdkAndArchitectureOverridden stable, because the constructor reads it
 * once to decide whether the SDKROOT and ARCHS tables share the general cache, while
 * getUnresolvedValue reads it again on every call.
 */
public abstract class BuildSettingsProviderImpl implements BuildSettingsProvider {
  /**
   * Parses the bracketed conditions of a declared key: in "[sdk=iphoneos*][arch=arm64]" each find
   * yields a key/value pair such as ("sdk", "iphoneos*"); values may contain word characters, '*'
   * and '.'.
   */
  private static final Pattern CONDITIONS_PATTERN = Pattern.compile("(\\w+)=([\\w\\*\\.]+)");

  /**
   * Full selector built from the SDK and the architectures, used to choose among conditional
   * variants of a setting.
   */
  @NotNull private final CachedValue<BuildSettingSelector> mySelectorCache;
  /**
   * SDK-only selector, used while ARCHS itself is being resolved, since the full selector is built
   * from getArchitectures().
   */
  @NotNull private final CachedValue<BuildSettingSelector> myArchSelectorCache;
  /**
   * Lookup tables for ordinary settings; the two below serve lookups made while SDKROOT or ARCHS
   * is being resolved.
   */
  @NotNull private final CachedValue<BuildSettingSpecsTables> mySettingSpecsCache;
  @NotNull private final CachedValue<BuildSettingSpecsTables> mySdkSettingSpecsCache;
  @NotNull private final CachedValue<BuildSettingSpecsTables> myArchsSettingSpecsCache;
  /**
   * Per-setting caches of top-level results; the maps are concurrent and are replaced with empty
   * ones when the tracker invalidates them.
   */
  @NotNull private final CachedValue<Map<String, String>> myResolvedValuesCache;
  @NotNull private final CachedValue<Map<String, BuildSettingValue>> myUnresolvedValuesCache;

  protected BuildSettingsProviderImpl(@NotNull final Project project) {
    mySelectorCache = cached(project, new Computable<BuildSettingSelector>() {
      @Override
      public BuildSettingSelector compute() {
        return BuildSettingSelector.sdk(getSdk()).and(BuildSettingSelector.arch(getArchitectures()));
      }
    });
    myArchSelectorCache = cached(project, new Computable<BuildSettingSelector>() {
      @Override
      public BuildSettingSelector compute() {
        return BuildSettingSelector.sdk(getSdk());
      }
    });
    mySettingSpecsCache = createCachedSpecs(project, null);
    // When the SDK and architectures are fixed by the subclass, SDKROOT and ARCHS need no separate
    // provider chains, so all three table caches are the same object.
    final boolean sdkAndArchOverridden = areSdkAndArchitectureOverridden();
    mySdkSettingSpecsCache = sdkAndArchOverridden ? mySettingSpecsCache : createCachedSpecs(project, "SDKROOT");
    myArchsSettingSpecsCache = sdkAndArchOverridden ? mySettingSpecsCache : createCachedSpecs(project, "ARCHS");

    myResolvedValuesCache = cached(project, new Computable<Map<String, String>>() {
      @Override
      public Map<String, String> compute() {
        return new ConcurrentHashMap<String, String>();
      }
    });

    myUnresolvedValuesCache = cached(project, new Computable<Map<String, BuildSettingValue>>() {
      @Override
      public Map<String, BuildSettingValue> compute() {
        return new ConcurrentHashMap<String, BuildSettingValue>();
      }
    });
  }

  @NotNull
  private <T> CachedValue<T> cached(@NotNull final Project project, @NotNull final Computable<T> computable) {
    CachedValue<T> value = CachedValuesManager.getManager(project).createCachedValue(new CachedValueProvider<T>() {
      @Override
      public Result<T> compute() {
        return Result.create(computable.compute(),
                             XcodeMetaData.getInstance(project).getModificationTracker().getBuildSettingsChangesTracker());
      }
    }, false);
    if (value == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/frameworks/buildSystem/BuildSettingsProviderImpl.cached must not return null");
    }
    return value;
  }

  /**
   * Builds the per-provider tables for a lookup; forSetting is null for ordinary settings, or
   * "SDKROOT" / "ARCHS" to get a chain suited to resolving those settings.
   */
  private CachedValue<BuildSettingSpecsTables> createCachedSpecs(@NotNull final Project project, @Nullable final String forSetting) {
    return cached(project, new Computable<BuildSettingSpecsTables>() {
      @Override
      public BuildSettingSpecsTables compute() {
        List<Pair<BuildSettingValuesProvider, MultiMap<String, BuildSettingValue>>> tables =
          new ArrayList<Pair<BuildSettingValuesProvider, MultiMap<String, BuildSettingValue>>>();

        MultiMap<String, BuildSettingValue> prevSettings = null;
        // Walks from the lowest-priority provider up, so each new table can absorb the one built
        // just before it; with providers [A, B, C] the tables become C, B+C, A+B+C.
        for (BuildSettingValuesProvider eachProvider : ContainerUtil.iterateBackward(getValueProviders(forSetting))) {
          MultiMap<String, BuildSettingValue> settings = new MultiMapBasedOnSet<String, BuildSettingValue>();
          convertValuesToSpecs(eachProvider, settings);

          if (prevSettings != null) {
            // Because prevSettings already holds every lower table, a single merge gives this
            // table all specs from this provider and all providers after it in the list.
            settings.putAllValues(prevSettings);
          }
          prevSettings = settings;
          tables.add(Pair.create(eachProvider, settings));
        }

        // Restores highest-priority-first order, so the first table holds every spec and
        // getNextTable can move down one provider at a time.
        Collections.reverse(tables);
        BuildSettingSpecsTables result = new BuildSettingSpecsTables();
        for (Pair<BuildSettingValuesProvider, MultiMap<String, BuildSettingValue>> each : tables) {
          result.addTable((BuildSettingValuesProvider)each.first, (MultiMap<String, BuildSettingValue>)each.second);
        }
        return result;
      }
    });
  }

  /**
   * Creates a fresh BuildSetting bound to this provider and to the project's base directory path;
   * nothing is cached here, caching happens in resolveValue and getUnresolvedValue.
   */
  @Override
  @NotNull
  public BuildSetting getBuildSetting(@NotNull String settingName) {
    final PBXProjectFile projectFile = getProjectFile();
    final BuildSetting setting = new BuildSetting(settingName, this, projectFile.getBaseDir().getPath());
    if (setting == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/frameworks/buildSystem/BuildSettingsProviderImpl.getBuildSetting must not return null");
    }
    return setting;
  }

  /**
   * Expands variable references in a raw value; a null value stays null. Only resolves the context
   * marks as top-level go through the per-setting result cache, because nested resolves for
   * $(inherited) depend on the value source stored in the context.
   */
  @Nullable
  public String resolveValue(@NotNull final String settingName, @Nullable String value, @NotNull ResolvingContext context) {
    if (value == null) {
      return null;
    }

    // only top-level resolves are cached
    final boolean isTopLevelResolve = context.isTopLevelResolve(settingName);
    if (isTopLevelResolve) {
      final String result = myResolvedValuesCache.getValue().get(settingName);
      if (result != null) {
        return result;
      }
    }

    // doResolveValue never returns null for a non-null value, so the put below always has a value
    // to store in the concurrent map.
    final String result = doResolveValue(settingName, value, context);
    if (isTopLevelResolve) {
      myResolvedValuesCache.getValue().put(settingName, result);
    }

    return result;
  }

  /**
   * Substitutes every reference matched by BuildSetting.VARIABLE_PATTERN and repeats the whole
   * pass until the text stops changing. For example "$(SRCROOT)/build" with SRCROOT resolving to
   * "/p" becomes "/p/build", and the next pass finds no reference and ends the loop.
   */
  private String doResolveValue(@NotNull final String settingName, @NotNull String value, @NotNull ResolvingContext context) {
    boolean changed;
    do {
      Pair<Pattern, NullableFunction<Matcher, String>> variablePattern = BuildSetting.VARIABLE_PATTERN;
      Matcher m = variablePattern.first.matcher(value);
      StringBuffer result = new StringBuffer();
      while (m.find()) {
        String name = variablePattern.second.fun(m);
        // $(inherited) resolves the same setting again; the context's recorded value source makes
        // that lookup start at the next lower table.
        if ("inherited".equals(name)) {
          name = settingName;
        }
        // A reference the pattern function cannot name, or a setting without a value, is replaced
        // by an empty string.
        String resolved = name == null ? null : getBuildSetting(name).getString(context);
        // quoteReplacement keeps '$' and '\' in resolved text literal, as appendReplacement would
        // otherwise read them as group references.
        m.appendReplacement(result, resolved == null ? "" : Matcher.quoteReplacement(resolved));
      }
      m.appendTail(result);
      String resolved = result.toString();
      changed = !resolved.equals(value);
      value = resolved;
    }
    while (changed);

    return value;
  }

  /**
   * Returns the raw value together with the provider it came from; the source is read from the
   * context, where getUnresolvedValue has just stored it, and is null when there is no value.
   */
  @NotNull
  public Pair<Object, BuildSettingValuesProvider> getUnresolvedValueAndSource(@NotNull String settingName, @NotNull ResolvingContext context) {
    final Object value = getUnresolvedValue(settingName, context);
    return Pair.create(value, value == null ? null : context.getValueSource(settingName));
  }

  /**
   * Finds the raw, unexpanded value of a setting and records its provider in the context so a
   * later $(inherited) continues below it. Top-level lookups read and fill the unresolved-value
   * cache.
   */
  @Nullable
  public Object getUnresolvedValue(@NotNull final String settingName, @NotNull ResolvingContext context) {
    BuildSettingValue result = null;
    final boolean isTopLevelResolve = context.isTopLevelResolve(settingName);
    if (isTopLevelResolve) {
      result = myUnresolvedValuesCache.getValue().get(settingName);
    }

    final boolean sdkAndArchOverridden = areSdkAndArchitectureOverridden();
    // With overridden SDK and architectures, SDKROOT and arch come straight from getSdk and the
    // first of getArchitectures, even if a cached value exists, and no value source is recorded.
    if (sdkAndArchOverridden) {
      if ("SDKROOT".equals(settingName)) {
        final AppleSdk sdk = getSdk();
        return sdk == null ? null : sdk.getName();
      }
      if ("arch".equals(settingName)) {
        final ArchitectureValue arch = ContainerUtil.getFirstItem(getArchitectures());
        return arch == null ? null : arch.getId();
      }
    }

    if (result == null) {
      final BuildSettingSpecsTables tables = getSpecsTables(context);
      // A null source means the first lookup for this setting, which gets the table of all
      // providers; otherwise the table after the previous source. If the source was the last
      // provider, there is nothing left to inherit and null is returned.
      MultiMap<String, BuildSettingValue> next = tables.getNextTable(context.getValueSource(settingName));
      if (next == null) {
        return null;
      }

      Collection<BuildSettingValue> specs = next.get(settingName);
      // The selector is built from getSdk(), so while SDKROOT is being resolved the first spec is
      // taken instead of matching conditions.
      if (haveConditions(specs) && !context.isGettingValueOrResolving("SDKROOT")) {
        result = getSelector(context).select(specs);
      }
      else {
        result = ContainerUtil.getFirstItem(specs);
      }
      if (result == null) {
        return null;
      }
      if (isTopLevelResolve) {
        myUnresolvedValuesCache.getValue().put(settingName, result);
      }
    }

    // Recording the source here is what lets getNextTable skip past this provider on the next
    // $(inherited) lookup of the same setting.
    context.setValueSource(settingName, result.getSource());
    return result.getValue();
  }

  /**
   * Maps an architecture to the id of its first real architecture, or null if either is missing.
   */
  @Nullable
  private String getRealArchID(@Nullable AppleArchitecture arch) {
    arch = arch == null ? null : ContainerUtil.getFirstItem(arch.getRealArchitectures());
    return null != arch ? arch.getId() : null;
  }

  /**
   * A setting needs the selector when it has several variants, or a single variant carrying
   * conditions; an empty collection has nothing to select.
   */
  private static boolean haveConditions(Collection<BuildSettingValue> specs) {
    if (specs.isEmpty()) {
      return false;
    }
    if (specs.size() > 1) {
      return true;
    }
    final BuildSettingValue first = specs.iterator().next();
    return !first.getConditions().isEmpty();
  }

  /**
   * Chooses the SDK-only selector while ARCHS is being resolved, otherwise the full one.
   */
  @NotNull
  private BuildSettingSelector getSelector(@NotNull ResolvingContext context) {
    final BuildSettingSelector selector = context.isGettingValueOrResolving("ARCHS")
                                          ? myArchSelectorCache.getValue()
                                          : mySelectorCache.getValue();
    if (selector == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/frameworks/buildSystem/BuildSettingsProviderImpl.getSelector must not return null");
    }
    return selector;
  }

  /**
   * SDKROOT is checked first, so a lookup that is resolving both SDKROOT and ARCHS uses the
   * SDKROOT tables.
   */
  private BuildSettingSpecsTables getSpecsTables(@NotNull ResolvingContext context) {
    if (context.isGettingValueOrResolving("SDKROOT")) {
      return mySdkSettingSpecsCache.getValue();
    }
    if (context.isGettingValueOrResolving("ARCHS")) {
      return myArchsSettingSpecsCache.getValue();
    }
    return mySettingSpecsCache.getValue();
  }

  /**
   * Splits each declared key into a plain name and its bracketed conditions:
   * "OTHER_CFLAGS[sdk=iphoneos*]" is stored under "OTHER_CFLAGS" with one condition, and a key
   * without '[' gets an empty condition list.
   */
  private static void convertValuesToSpecs(@NotNull BuildSettingValuesProvider provider,
                                           @NotNull MultiMap<String, BuildSettingValue> result) {
    for (Map.Entry<String, Object> each : provider.getDeclaredBuildSettingValues().entrySet()) {
      String name = each.getKey();
      List<BuildSettingValue.ConditionSpec> conditions = Collections.emptyList();
      int endOfName = name.indexOf("[");
      if (endOfName != -1) {
        conditions = new ArrayList<BuildSettingValue.ConditionSpec>();
        String selectors = name.substring(endOfName);
        name = name.substring(0, endOfName);
        Matcher m = CONDITIONS_PATTERN.matcher(selectors);
        while (m.find()) {
          conditions.add(new BuildSettingValue.ConditionSpec(m.group(1), m.group(2)));
        }
      }

      result.putValue(name, new BuildSettingValue(provider, name, conditions, each.getValue()));
    }
  }

  @NotNull
  private List<BuildSettingValuesProvider> getValueProviders(final String forSetting) {
    final boolean forSDKROOT = "SDKROOT".equals(forSetting);
    final boolean forARCHS = "ARCHS".equals(forSetting);

    final PBXProjectFile projectFile = getProjectFile();
    final PBXTarget target = getTarget();
    final XCBuildConfiguration config = getBuildConfiguration();
    // For the SDKROOT chain no SDK is used, so platform is null: the platform-derived values, the
    // platform passed to product and package types, and the build system are all left out.
    final AppleSdk sdk = forSDKROOT ? null : getSdk();
    final ApplePlatform platform = sdk == null ? null : sdk.getPlatform();

    Project project = projectFile.getProject();
    List<BuildSettingValuesProvider> result = new ArrayList<>();
    // Derived-data locations are listed first so their SYMROOT and OBJROOT take precedence over
    // the plain "build" defaults near the end of the chain.
    final File derivedDataDir =
      XcodeMetaData.getInstance(project).shouldUseDerivedBuildLocation() ? XcodeMetaData.getInstance(project).getDerivedDataDir() : null;
    if (derivedDataDir != null) {
      result.add(
        new BuildSettingValuesProvider() {
          @NotNull
          @Override
          public Dictionary getDeclaredBuildSettingValues() {
            final Dictionary result = new Dictionary();
            result.setAttribute("SYMROOT", new File(derivedDataDir, "Build/Products").getPath());
            result.setAttribute("OBJROOT", new File(derivedDataDir, "Build/Intermediates").getPath());
            if (result == null) {
              throw new IllegalStateException(
                "@NotNull method com/jetbrains/cidr/frameworks/buildSystem/BuildSettingsProviderImpl$7.getDeclaredBuildSettingValues must not return null");
            }
            return result;
          }
        }
        );
    }

    // Configuration settings come first, then the configuration's xcconfig values, then the
    // project's user build settings.
    ContainerUtil.addIfNotNull(result, config);
    ContainerUtil.addIfNotNull(result, config == null ? null : config.getXCConfigBuildSettingValuesProvider());
    result.add(
      new BuildSettingValuesProvider() {
        @Override
        @NotNull
        public Dictionary getDeclaredBuildSettingValues() {
          Dictionary userBuildSettings = projectFile.getProjectObject().getUserBuildSettings();
          if (userBuildSettings == null) {
            throw new IllegalStateException(
              "@NotNull method com/jetbrains/cidr/frameworks/buildSystem/BuildSettingsProviderImpl$8.getDeclaredBuildSettingValues must not return null");
          }
          return userBuildSettings;
        }
      }
      );

    // The base configuration and its xcconfig rank below the user build settings.
    XCBuildConfiguration baseConfig = config == null ? null : config.getBaseConfiguration();
    ContainerUtil.addIfNotNull(result, baseConfig);
    ContainerUtil.addIfNotNull(result, baseConfig == null ? null : baseConfig.getXCConfigBuildSettingValuesProvider());

    // Supplies values computed from the project, target, configuration and platform rather than
    // declared by the user.
    result.add(
      new BuildSettingValuesProvider() {
        @NotNull
        @Override
        public Dictionary getDeclaredBuildSettingValues() {
          final Dictionary result = new Dictionary();
          result.setAttribute("SRCROOT", projectFile.getBaseDir().getPath());
          result.setAttribute("PROJECT_NAME", projectFile.getName());
          if (target != null) {
            result.setAttribute("TARGET_NAME", target.getName());
            result.setAttribute("TARGETNAME", target.getName());
          }
          if (config != null) {
            result.setAttribute("CONFIGURATION", config.getName());
          }

          if (platform != null) {
            // macOS gets no suffix; any other platform gets "-" plus its name, for example
            // "-iphoneos" for a platform named "iphoneos".
            final String effectivePlatform = platform.isMacOS() ? null : "-" + platform.getName();
            result.setAttribute("EFFECTIVE_PLATFORM_NAME", effectivePlatform);

            // Each architecture that names a setting publishes its real architecture ids as a list
            // under that setting.
            for (AppleArchitecture each : platform.getArchitectures()) {
              final String setting = each.getArchitectureSetting();
              if (setting != null) {
                result.setAttribute(setting, ContainerUtil.map2List(each.getRealArchitectures(), new Function<AppleArchitecture, String>() {
                  public String fun(AppleArchitecture each) {
                    return each.getId();
                  }
                }));
              }
            }

            // Falls back to the host's native architecture when the platform's native architecture
            // has no real architecture.
            String nativeArchId = getRealArchID(platform.getNativeArchitecture());
            if (nativeArchId == null) {
              nativeArchId = AppleArchitecture.getNativeArchitecture();
            }
            result.setAttribute("NATIVE_ARCH", nativeArchId);
            result.setAttribute("NATIVE_ARCH_ACTUAL", AppleArchitecture.getNativeArchitecture());
          }

          if (result == null) {
            throw new IllegalStateException(
              "@NotNull method com/jetbrains/cidr/frameworks/buildSystem/BuildSettingsProviderImpl$9.getDeclaredBuildSettingValues must not return null");
          }
          return result;
        }
      }
      );

    // Product and package types supply defaults only for native targets; platform is null in the
    // SDKROOT chain.
    if (target instanceof PBXNativeTarget) {
      final PBXNativeTarget nativeTarget = (PBXNativeTarget)target;
      ContainerUtil.addIfNotNull(result, nativeTarget.getProductType(platform));
      ContainerUtil.addIfNotNull(result, nativeTarget.getPackageType(platform));
    }

    // Xcode's global build settings rank below project and target values.
    result.add(new BuildSettingValuesProvider() {
      @NotNull
      @Override
      public Dictionary getDeclaredBuildSettingValues() {
        final Dictionary buildSettings = Xcode.getBuildSettings();
        if (buildSettings == null) {
          throw new IllegalStateException("@NotNull method com/jetbrains/cidr/frameworks/buildSystem/BuildSettingsProviderImpl$10.getDeclaredBuildSettingValues must not return null");
        }
        return buildSettings;
      }
    });

    ContainerUtil.addIfNotNull(result, AppleSdkManager.getInstance());

    // The build system depends on the SDK, so it is left out of the chain used to resolve SDKROOT.
    if (!forSDKROOT) {
      ContainerUtil.addIfNotNull(result, getBuildSystem());
    }

    // Relative "build" defaults, used only when nothing above supplies SYMROOT or OBJROOT.
    result.add(new BuildSettingValuesProvider() {
      @NotNull
      @Override
      public Dictionary getDeclaredBuildSettingValues() {
        Dictionary result = new Dictionary();
        result.setAttribute("SYMROOT", "build");
        result.setAttribute("OBJROOT", "build");
        if (result == null) {
          throw new IllegalStateException("@NotNull method com/jetbrains/cidr/frameworks/buildSystem/BuildSettingsProviderImpl$11.getDeclaredBuildSettingValues must not return null");
        }
        return result;
      }
    });

    // Process environment variables are the lowest-priority source, so any build setting of the
    // same name overrides them.
    result.add(new BuildSettingValuesProvider() {
      @NotNull
      @Override
      public Dictionary getDeclaredBuildSettingValues() {
        Dictionary result = new Dictionary();
        result.putAll(System.getenv());
        if (result == null) {
          throw new IllegalStateException("@NotNull method com/jetbrains/cidr/frameworks/buildSystem/BuildSettingsProviderImpl$12.getDeclaredBuildSettingValues must not return null");
        }
        return result;
      }
    });
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/frameworks/buildSystem/BuildSettingsProviderImpl.getValueProviders must not return null");
    }
    return result;
  }

  @NotNull
  protected abstract PBXProjectFile getProjectFile();

  @Nullable
  protected abstract PBXTarget getTarget();

  @Nullable
  protected abstract XCBuildConfiguration getBuildConfiguration();

  @Nullable
  protected abstract AppleSdk getSdk();

  @Nullable
  protected abstract List<ArchitectureValue> getArchitectures();

  protected abstract boolean areSdkAndArchitectureOverridden();

  /**
   * Finds the platform's native build system for the current SDK, or null without an SDK.
   */
  @Nullable
  protected AppleBuildSystem getBuildSystem() {
    AppleSdk sdk = getSdk();
    return sdk == null ? null : sdk.getPlatform().findBuildSystem(AppleBuildSystem.Type.NATIVE);
  }

  /**
   * Ordered list of provider tables, highest priority first, each already merged with all tables
   * after it.
   */
  private static class BuildSettingSpecsTables {
    private final List<Pair<BuildSettingValuesProvider, MultiMap<String, BuildSettingValue>>> myTable =
      new ArrayList<Pair<BuildSettingValuesProvider, MultiMap<String, BuildSettingValue>>>();

    public void addTable(@NotNull BuildSettingValuesProvider source, @NotNull MultiMap<String, BuildSettingValue> table) {
      myTable.add(Pair.create(source, table));
    }

    /**
     * Returns the table of the provider after lastProvider, matched by identity, or the first
     * table when there is no previous provider. For example, with providers [config, xcconfig,
     * user] and a value taken from config, the result is the xcconfig table, which also holds the
     * user values; after the last provider, or for an unknown one, it returns null.
     */
    @Nullable
    public MultiMap<String, BuildSettingValue> getNextTable(@Nullable BuildSettingValuesProvider lastProvider) {
      if (lastProvider == null) {
        Pair<BuildSettingValuesProvider, MultiMap<String, BuildSettingValue>> result = ContainerUtil.getFirstItem(myTable);
        return result == null ? null : result.second;
      }

      for (Iterator<Pair<BuildSettingValuesProvider, MultiMap<String, BuildSettingValue>>> it = myTable.iterator(); it.hasNext(); ) {
        Pair<BuildSettingValuesProvider, MultiMap<String, BuildSettingValue>> next = it.next();
        if (next.first == lastProvider) {
          return it.hasNext() ? it.next().second : null;
        }
      }

      return null;
    }
  }
}
