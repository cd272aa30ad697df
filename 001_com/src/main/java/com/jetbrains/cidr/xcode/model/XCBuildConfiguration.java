/*
 * Models one build configuration of an Xcode project file and resolves its build settings. Lookups
 * go through an inner provider bound to this configuration's target, base SDK and architectures.
 * Values come from the configuration's own "buildSettings" dictionary and from the xcconfig file
 * named by "baseConfigurationReference", which are exposed as two separate value providers.
 * setBuildSetting writes edited settings back into the dictionary and bumps the project's
 * build-settings modification counter.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.AppleSdkManager;
import com.jetbrains.cidr.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingValuesProvider;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingsProvider;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingsProviderImpl;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.XCConfigParser;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCBuildConfiguration extends PBXObject implements BuildSettingsProvider, BuildSettingValuesProvider {
  public static final String BUILD_SETTINGS_ATTRIBUTE = "buildSettings";

  /**
   * Created in a field initializer, which runs after the PBXObject constructor, so the inner
   * provider's constructor can already call getFile().
   */
  @NotNull private final BuildSettingsProviderImpl myBuildSettingsProvider = new MyBuildSettingsProvider();

  /**
   * Supplies values from the xcconfig file referenced by "baseConfigurationReference" and calls
   * the parser on every request; with no reference it returns an empty dictionary, and a null
   * parse result ends in IllegalStateException.
   */
  private BuildSettingValuesProvider myXCConfigValuesProvider = new BuildSettingValuesProvider() {
    @NotNull
    @Override
    public Dictionary getDeclaredBuildSettingValues() {
      PBXFileReference fileRef = resolveAttribute("baseConfigurationReference", PBXFileReference.class);
      if (fileRef != null) {
        VirtualFile xconfigFile = fileRef.findFile(XCBuildConfiguration.this);
        final Dictionary dictionary = XCConfigParser.parseFile(getFile(), xconfigFile);
        if (dictionary != null) {
          return dictionary;
        }
      } else {
        final Dictionary dictionary = Dictionary.EMPTY_DICTIONARY;
        if (dictionary != null) {
          return dictionary;
        }
      }
      throw new IllegalStateException();
    }
  };

  public XCBuildConfiguration(PBXProjectFile file) {
    super(file);
  }

  @NotNull
  public String getName() {
    String notNullString = getNotNullString("name");
    if (notNullString != null) {
      return notNullString;
    }

    throw new IllegalStateException();
  }

  public boolean isDebug() {
    // Case-insensitive substring test, so "Debug" and "AppDebugBuild" both count as debug while
    // "Release" does not.
    return StringUtil.containsIgnoreCase(getName(), "debug");
  }

  @Nullable
  public AppleSdk getBaseSdk() {
    // Resolves SDKROOT through the settings provider; the result may be null when the setting
    // yields no SDK.
    return getBaseSdkBuildSetting().getSdk();
  }

  @NotNull
  public BuildSetting getBaseSdkBuildSetting() {
    BuildSetting buildSetting = getBuildSetting("SDKROOT");
    if (buildSetting != null) {
      return buildSetting;
    } else {
      throw new IllegalStateException();
    }
  }

  @NotNull
  public List<ArchitectureValue> getArchitectures() {
    List architectures = getArchitectureBuildSetting().getArchitectures();
    if (architectures != null) {
      return architectures;
    } else {
      throw new IllegalStateException();
    }
  }

  @NotNull
  public BuildSetting getArchitectureBuildSetting() {
    BuildSetting buildSetting = getBuildSetting("ARCHS");
    if (buildSetting != null) {
      return buildSetting;
    } else {
      throw new IllegalStateException();
    }
  }
  
  @Nullable
  public XCBuildConfiguration getBaseConfiguration() {
    // Looks up a project-level configuration with the same name. When the lookup finds this very
    // object it returns null, so a configuration is never reported as its own base.
    final XCBuildConfiguration result = getFile().getProjectObject().findBuildConfiguration(getName());
    return result == this ? null : result;
  }
  
  @Nullable 
  public PBXTarget getTarget() {
    // Asks the project object for the target tied to this configuration, passing null as the
    // second argument.
    return getFile().getProjectObject().findTargetFor(this, null);
  }

  @Nullable
  public String getProductFileName() {
    // nullize maps an empty FULL_PRODUCT_NAME to null, so callers never see "".
    return StringUtil.nullize(getBuildSetting("FULL_PRODUCT_NAME").getString());
  }

  @Nullable
  public AppleBuildSystem getBuildSystem() {
    // With both a target and a base SDK, the SDK's platform chooses the build system for the
    // target's kind, and a null from it is returned as is. Without either one, it falls back to
    // the native build system.
    PBXTarget target = getTarget();
    if (target != null) {
      AppleSdk sdk = getBaseSdk();
      if (sdk != null) {
        return sdk.getPlatform().findBuildSystem(target.getBuildSystem());
      }
    }
    return AppleSdkManager.getInstance().findBuildSystem(AppleBuildSystem.Type.NATIVE);
  }
  
  @Override
  @NotNull
  public BuildSetting getBuildSetting(@NotNull String settingName) {
    BuildSetting buildSetting = myBuildSettingsProvider.getBuildSetting(settingName);
    if (buildSetting != null) {
      return buildSetting;
    } else {
      throw new IllegalStateException();
    }
  }
  
  /**
   * Persists a setting the user touched, then resets it. The override flags and the unresolved
   * value are read before reset() so the checks below use the state the caller left. Nothing is
   * written when the setting was neither overridden nor edited, when it is defined here but
   * unedited, or when it resets a key this configuration never stored.
   */
  public void setBuildSetting(@Nullable BuildSetting setting) {
    if (setting == null) {
      return;
    }

    // The dictionary is created and attached before the early returns below, so even a call that
    // writes nothing can add an empty "buildSettings" entry.
    Dictionary buildSettings = getDictionary(BUILD_SETTINGS_ATTRIBUTE, null);
    if (buildSettings == null) {
      buildSettings = new Dictionary();
      setAttribute(BUILD_SETTINGS_ATTRIBUTE, buildSettings);
    }

    boolean wasOverridden = setting.getUnresolvedValueSource() != null;
    boolean overridenHere = setting.isDefinedIn(this);
    boolean wasEdited = setting.isModified();
    final String key = setting.getName();
    final Object value = setting.getUnresolvedValue();

    setting.reset();

    if (!wasOverridden && !wasEdited) {
      return;
    }

    // Save to xcodeproj.
    if (overridenHere && !wasEdited) {
      // Unchanged attribute copied from xcconfig is not saved to xcodeproj file. 
      return;
    }

    if (!overridenHere && value == null && !buildSettings.containsKey(key)) {
      // This value wasn't overriden and we were trying to reset it, so don't add it the file
      return;
    }

    // Only this path changes the stored settings, so only it bumps the counter that observers
    // watch.
    buildSettings.setAttribute(key, value);
    XcodeMetaData.getInstance(getFile().getProject()).getModificationTracker().getBuildSettingsChangesTracker().incModificationCount();
  }

  @Override
  @NotNull
  public Dictionary getDeclaredBuildSettingValues() {
    // The configuration's own declared values, which are empty when the "buildSettings" attribute
    // is absent.
    final Dictionary dictionary = getDictionary(BUILD_SETTINGS_ATTRIBUTE, Dictionary.EMPTY_DICTIONARY);
    if (dictionary != null) {
      return dictionary;
    }

    throw new IllegalStateException();
  }

  @NotNull
  public BuildSettingValuesProvider getXCConfigBuildSettingValuesProvider() {
    final BuildSettingValuesProvider xcConfigValuesProvider = myXCConfigValuesProvider;
    if (xcConfigValuesProvider != null) {
      return xcConfigValuesProvider;
    }

    throw new IllegalStateException();
  }

  /**
   * Adapts the generic provider to this configuration by forwarding the project file, target, SDK
   * and architectures to the outer object.
   */
  private class MyBuildSettingsProvider extends BuildSettingsProviderImpl {
    private MyBuildSettingsProvider() {
      super(XCBuildConfiguration.this.getFile().getProject());
    }

    @NotNull
    @Override
    protected PBXProjectFile getProjectFile() {
      PBXProjectFile file = XCBuildConfiguration.this.getFile();
      if (file != null) {
        return file;
      }

      throw new IllegalStateException();
    }

    @Override
    protected PBXTarget getTarget() {
      return XCBuildConfiguration.this.getTarget();
    }

    @Override
    @NotNull
    protected XCBuildConfiguration getBuildConfiguration() {
      return XCBuildConfiguration.this;
    }

    @Override
    @Nullable
    protected AppleSdk getSdk() {
      return getBaseSdk();
    }

    @NotNull
    @Override
    protected List<ArchitectureValue> getArchitectures() {
      return XCBuildConfiguration.this.getArchitectures();
    }

    @Override
    protected boolean areSdkAndArchitectureOverridden() {
      // A plain configuration reports that its SDK and architecture are not overridden.
      return false;
    }
  }
}
