/*
 * Builds a property-table model of Apple build settings for one configuration list, with one group
 * row per setting name and one child row per configuration. The constructor collects setting names
 * in two passes: first from each configuration's build system (only names whose specification has
 * a category), then from keys declared in each configuration and its base configuration, with a
 * shared set keeping one row per name. Group rows combine their children: reading yields a single
 * value or the MULTIPLE_VALUES marker, and writing pushes the value into every configuration. Each
 * row renders a value as display text and picks an editor (combo box, string-list dialog or text
 * field) from the setting's specification. Child rows find their configuration by name on every
 * call, and writes to a configuration run inside a write action.
 */
package com.jetbrains.cidr.projectSettings;

import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.model.Property;
import com.intellij.designer.model.PropertyContext;
import com.intellij.designer.propertyTable.InplaceContext;
import com.intellij.designer.propertyTable.PropertyEditor;
import com.intellij.designer.propertyTable.PropertyRenderer;
import com.intellij.designer.propertyTable.editors.ComboEditor;
import com.intellij.designer.propertyTable.editors.TextEditor;
import com.intellij.designer.propertyTable.renderers.LabelPropertyRenderer;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.ListItemDescriptor;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.AddEditRemovePanel;
import com.intellij.ui.BooleanTableCellEditor;
import com.intellij.ui.BooleanTableCellRenderer;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.DoubleClickListener;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.popup.list.GroupedItemsListRenderer;
import com.intellij.ui.table.JBTable;
import com.intellij.util.Function;
import com.intellij.util.NullableFunction;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.frameworks.AppleArchitecture;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.AppleSdkManager;
import com.jetbrains.cidr.frameworks.buildSystem.AppleBuildSystem;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingDescription;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSettingSpecification;
import com.jetbrains.cidr.frameworks.buildSystem.EnumBuildSettingSpecification;
import com.jetbrains.cidr.frameworks.buildSystem.UnresolvedPathListEntry;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XCConfigurationList;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildSettingsModel extends PropertiesContainer<BuildSettingsModel.GroupSetting> {
  /**
   * Owner for the dialogs the editors open; may be null.
   */
  @Nullable private final JComponent myParentWindow;
  /**
   * Child rows keep only a configuration name and look the configuration up here each time they
   * read or write.
   */
  @NotNull private final XCConfigurationList myConfigurationList;
  /**
   * Group rows in the order they were found; getProperties hands this list out directly.
   */
  @NotNull private List<GroupSetting> mySettings = new ArrayList<GroupSetting>();

  public BuildSettingsModel(@Nullable JComponent parentWindow, @NotNull XCConfigurationList configurationList) {
    myParentWindow = parentWindow;
    myConfigurationList = configurationList;

    // first add all settings that are defined in the build system
    mySettings.clear();
    // Names that already have a row; both passes share it, so the first pass decides the build
    // system whose spec and category a row gets.
    final Set<String> added = new HashSet<String>();
    final List<XCBuildConfiguration> configurations = myConfigurationList.getConfigurations();
    for (XCBuildConfiguration each : configurations) {
      final AppleBuildSystem buildSystem = each.getBuildSystem();
      // Configurations without a build system contribute nothing in either pass.
      if (buildSystem == null) {
        continue;
      }

      for (String eachSettings : buildSystem.getBuildSettings()) {
        final BuildSettingSpecification spec = buildSystem.getSpecification(eachSettings);
        // Settings with no spec or no category are skipped here, but they can still get a row in
        // the second pass if a configuration declares them.
        if (spec == null || spec.getCategory() == null) {
          continue;
        }
        addSetting(added, eachSettings, buildSystem, configurations);
      }
    }

    // add all keys declared in the configurations and their base configurations
    for (XCBuildConfiguration each : configurations) {
      final AppleBuildSystem buildSystem = each.getBuildSystem();
      if (buildSystem == null) {
        continue;
      }
      // The base configuration may be null; the null check below skips it.
      for (XCBuildConfiguration eachToAdd : Arrays.asList(each, each.getBaseConfiguration())) {
        if (eachToAdd == null) {
          continue;
        }
        for (String eachSetting : eachToAdd.getDeclaredBuildSettingValues().keySet()) {
          // Keys declared in the base configuration are still looked up in the build system of the
          // configuration being walked.
          addSetting(added, eachSetting, buildSystem, configurations);
        }
      }
    }
  }

  private void addSetting(Set<String> added, String eachSettings, AppleBuildSystem buildSystem, List<XCBuildConfiguration> configurations) {
    // Set.add returns false for a name already seen, so duplicates are dropped.
    if(!added.add(eachSettings)) {
      return;
    }
    // The spec is null for names the build system doesn't know; the category is then null too and
    // getGroup files the row under USER_DEFINED_SETTINGS.
    final BuildSettingSpecification spec = buildSystem.getSpecification(eachSettings);

    // The row gets one child for every configuration in the list, not only for those that declare
    // the key.
    mySettings.add(new GroupSetting(
      eachSettings,
      spec == null ? null : buildSystem.getCategoryDescription(spec.getCategory()),
      spec,
      buildSystem.getDescription(eachSettings),
      configurations));
  }

  @Override
  public List<GroupSetting> getProperties() {
    return mySettings;
  }

  public static final String USER_DEFINED_SETTINGS = "User-Defined Settings";
  /**
   * Every check for this marker compares references (==), so only this exact instance counts; the
   * same text typed by a user is treated as an ordinary value.
   */
  public static final String MULTIPLE_VALUES = "<Multiple values>";
  /**
   * Label of the combo item that asks the user for free text.
   */
  public static final String OTHER_VALUE = "Custom value...";

  @NotNull
  private static String calcDisplayName(@NotNull String settingName, @Nullable BuildSettingDescription desc) {
    final String name = desc == null ? null : desc.getDisplayName();
    final String s = name == null ? settingName : name;
    return s;
  }


  /**
   * A combo entry that pairs the text shown with the unresolved value stored in the setting, plus
   * separator data for the grouped list renderer.
   */
  public static abstract class ComboBoxItem {
    @Nullable
    public abstract String getDisplayValue();

    @Nullable
    public abstract String getUnresolvedValue();

    public boolean hasSeparator() {
      return false;
    }

    @Nullable
    public String getSeparatorTitle() {
      return null;
    }

    /**
     * Returning false makes ComboBoxEditor cancel the edit instead of committing it.
     */
    public boolean onSelected() {
      return true;
    }

    @NotNull
    public static ComboBoxItem create(@Nullable String displayValue, @Nullable String unresolvedValue) {
      return create(displayValue, unresolvedValue, false, null);
    }

    @NotNull
    public static ComboBoxItem create(
      @Nullable final String displayValue,
      @Nullable final String unresolvedValue,
      final boolean hasSeparator,
      @Nullable final String separatorTitle) {

      return new ComboBoxItem() {
        public String getDisplayValue() {
          // Falls back to the unresolved value, so create(null, "x") shows "x".
          return displayValue == null ? unresolvedValue : displayValue;
        }

        public String getUnresolvedValue() {
          return unresolvedValue;
        }

        @Override
        public boolean hasSeparator() {
          return hasSeparator;
        }

        @Override
        public String getSeparatorTitle() {
          return separatorTitle;
        }
      };
    }
  }

  /**
   * Mutable list entry; the dialog's table model overwrites value in place.
   */
  public static class StringListItem {
    @NotNull
    String value;

    public StringListItem(@NotNull String value) {
      this.value = value;
    }

    public String toString() {
      return value;
    }
  }

  /**
   * Path entry with a recursive flag; toString gives, for example, "src:true".
   */
  public static class PathListItem extends StringListItem {
    boolean recursive;

    public PathListItem(@NotNull String value, boolean recursive) {
      super(value);
      this.recursive = recursive;
    }

    public String toString() {
      return value + ":" + recursive;
    }
  }

  /**
   * Row for one setting across all configurations; its children are the per-configuration rows.
   */
  public class GroupSetting extends Setting {
    @NotNull
    private final List<ConfigurationSetting> myChildren;
    @Nullable private final String myCategory;

    public GroupSetting(
      @NotNull String settingName,
      @Nullable String category,
      @Nullable BuildSettingSpecification spec,
      @Nullable BuildSettingDescription desc,
      @NotNull List<XCBuildConfiguration> configurations) {

      super(null, settingName, calcDisplayName(settingName, desc), spec, desc);

      myCategory = category;

      // Children follow the order of the configuration list.
      myChildren = new ArrayList<ConfigurationSetting>(configurations.size());
      for (XCBuildConfiguration each : configurations) {
        myChildren.add(new ConfigurationSetting(this, each, settingName, spec, desc));
      }
    }

    @Override
    public String getGroup() {
      return myCategory == null ? USER_DEFINED_SETTINGS : myCategory;
    }


    @Override
    @NotNull
    public List<ConfigurationSetting> getChildren(@Nullable BuildSettingsModel container) {
      return myChildren;
    }

    @Override
    public boolean isDefaultValue(@NotNull BuildSettingsModel container) throws Exception {
      // A group row always reports itself as default; the real state lives in its children.
      return true;
    }

    @Override
    public Object getValue(@NotNull BuildSettingsModel container) throws Exception {
      // The Ref tells "no child seen yet" (null Ref) apart from "first child had a null value"
      // (Ref holding null).
      Ref<String> unresolvedValue = null;
      Object result = null;
      for (ConfigurationSetting each : getChildren(container)) {
        final BuildSetting newSetting = each.getValue(container);
        final String newUnresolvedValue = newSetting == null ? null : newSetting.getUnresolvedString();
        if (unresolvedValue == null) {
          result = newSetting;
          unresolvedValue = Ref.create(newUnresolvedValue);
        }
        else if (!Comparing.equal(newUnresolvedValue, unresolvedValue.get())) {
          // For example, Debug holding "YES" and Release holding "NO" gives the marker. With no
          // children the result is null.
          return MULTIPLE_VALUES;
        }
      }
      // When all unresolved strings agree, the first child's BuildSetting stands for the group.
      return result;
    }

    public void setValue(@NotNull BuildSettingsModel container, @Nullable Object value) throws Exception {
      // The marker means the user picked nothing concrete, so no configuration is touched.
      if (value == MULTIPLE_VALUES) {
        return;
      }

      final List<ConfigurationSetting> all = getChildren(container);
      List<ConfigurationSetting> notApplied = new ArrayList<ConfigurationSetting>(all.size());
      for (ConfigurationSetting each : all) {
        // The first pass writes only the configurations whose setting actually changes.
        if (!each.doSetValue(container, value, false)) {
          notApplied.add(each);
        }
      }
      // When no configuration changed, nothing more is written. Otherwise the rest are forced; for
      // example, setting "YES" when Debug already has "YES" and Release has "NO" writes Release in
      // the first pass and Debug in the forced pass.
      if (notApplied.size() != all.size()) {
        //at least one config was successfully modified, so reset values in others too
        for (ConfigurationSetting each : notApplied) {
          each.doSetValue(container, value, true);
        }
      }
    }

    @Override
    public void setDefaultValue(@NotNull BuildSettingsModel container) throws Exception {
      // Each child forces a null value into its configuration.
      for (ConfigurationSetting each : getChildren(container)) {
        each.setDefaultValue(container);
      }
    }

    @Override
    protected ApplePlatform getPlatform(@NotNull BuildSettingsModel container) {
      // Compares each child's platform with the one before it and returns null when a previous
      // non-null platform differs; otherwise it returns the last child's platform.
      ApplePlatform result = null;
      for (ConfigurationSetting each : getChildren(container)) {
        final ApplePlatform platform = each.getPlatform(container);
        if (result != null && !result.equals(platform)) {
          return null;
        }
        result = platform;
      }
      return result;
    }
  }

  /**
   * Row for one setting in one configuration; it is shown under the configuration's name.
   */
  public class ConfigurationSetting extends Setting {
    @NotNull
    private final String myConfigurationName;

    public ConfigurationSetting(
      @NotNull GroupSetting parent,
      @NotNull XCBuildConfiguration configuration,
      @NotNull String settingName,
      @Nullable BuildSettingSpecification spec,
      @Nullable BuildSettingDescription desc) {
      super(parent, settingName, configuration.getName(), spec, desc);
      myConfigurationName = configuration.getName();
    }

    @Override
    protected ApplePlatform getPlatform(@NotNull BuildSettingsModel container) {
      final Pair<BuildSetting, XCBuildConfiguration> pair = getBuildSettingAndConfiguration(container);
      // The platform comes from the configuration's base SDK; a missing configuration or SDK gives
      // null.
      final AppleSdk sdk = pair == null ? null : pair.getSecond().getBaseSdk();
      return sdk == null ? null : sdk.getPlatform();
    }

    public BuildSetting getValue(@NotNull BuildSettingsModel container) {
      final Pair<BuildSetting, XCBuildConfiguration> result = getBuildSettingAndConfiguration(container);
      return result == null ? null : result.getFirst();
    }

    @Nullable
    public Pair<BuildSetting, XCBuildConfiguration> getBuildSettingAndConfiguration(@NotNull BuildSettingsModel container) {
      // A configuration no longer in the list gives null, so reads return null and writes return
      // false.
      final XCBuildConfiguration config = container.myConfigurationList.findConfiguration(myConfigurationName);
      return config == null ? null : Pair.create(config.getBuildSetting(mySettingName), config);
    }

    @Override
    public boolean isDefaultValue(@NotNull BuildSettingsModel container) throws Exception {
      final Pair<BuildSetting, XCBuildConfiguration> result = getBuildSettingAndConfiguration(container);
      // Default means the configuration is gone or the setting is not defined in that
      // configuration itself.
      return result == null || !result.getFirst().isDefinedIn(result.getSecond());
    }

    @Override
    public void setValue(@NotNull BuildSettingsModel container, @Nullable Object value) throws Exception {
      doSetValue(container, value, false);
    }

    /**
     * Builds the new unresolved value on the BuildSetting, then writes it to the configuration
     * unless it is unchanged and force is false. Returns whether a write happened; the
     * BuildSetting object itself is updated either way.
     */
    private boolean doSetValue(BuildSettingsModel container, Object value, final boolean force) {
      final Pair<BuildSetting, XCBuildConfiguration> pair = getBuildSettingAndConfiguration(container);
      if (pair == null) return false;
      final BuildSetting setting = pair.getFirst();
      // Lists come from StringListEditor; the setting is cleared and rebuilt entry by entry.
      if (value instanceof List) {
        setting.setUnresolvedValue(Collections.emptyList());
        for (Object each : (List)value) {
          // PathListItem extends StringListItem, so it has to be tested first or its recursive
          // flag would be lost.
          if (each instanceof PathListItem) {
            setting.appendUnresolvedPathList(((PathListItem)each).value, ((PathListItem)each).recursive);
          }
          else if (each instanceof StringListItem) {
            setting.appendUnresolvedStringList(((StringListItem)each).value);
          }
          else {
            // Any other entry is logged and left out of the list.
            OCLog.LOG.error("Unexpected object in list: " + each + " class: " + (each == null ? null : each.getClass()));
          }
        }
      }
      else {
        setting.setUnresolvedValue(value);
      }

      // Lets GroupSetting tell the configurations that changed apart from those that didn't.
      if(!force && !setting.isModified()) {
        return false;
      }


      // Changing the configuration model happens inside a write action.
      new WriteAction() {
        @Override
        protected void run(Result result) throws Throwable {
          pair.getSecond().setBuildSetting(setting);
        }
      }.execute();
      return true;
    }

    @Override
    public void setDefaultValue(@NotNull BuildSettingsModel container) throws Exception {
      // Forcing makes sure the null value is written even when the setting reports no
      // modification.
      doSetValue(container, null, true);
    }
  }

  /**
   * Shared base for group and configuration rows: it turns values into display text and builds an
   * editor from the spec.
   */
  public abstract class Setting extends Property<BuildSettingsModel> {
    @NotNull protected final String mySettingName;
    @Nullable protected final BuildSettingSpecification mySpec;
    @Nullable protected final BuildSettingDescription myDesc;
    /**
     * Built on first use and kept for the life of the row.
     */
    private PropertyEditor myEditor;

    public Setting(
      @Nullable Property parent,
      @NotNull String settingName,
      @NotNull String displayName,
      @Nullable BuildSettingSpecification spec,
      @Nullable BuildSettingDescription desc) {
      super(parent, displayName);
      mySettingName = settingName;
      mySpec = spec;
      myDesc = desc;
    }

    @Override
    public boolean needRefreshPropertyList() {
      return true;
    }

    @NotNull
    public String getSettingName() {
      return mySettingName;
    }


    @Nullable
    private BuildSetting getBuildSettingToEdit(@Nullable Object value) {
      // Null and the marker both give null, so editors show no current value when configurations
      // disagree.
      if (value == null) {
        return null;
      }
      if (isMultipleValues(value)) {
        return null;
      }
      return (BuildSetting)value;
    }

    private boolean isMultipleValues(@Nullable Object value) {
      return value == MULTIPLE_VALUES;
    }

    @Nullable
    private String getUnresolvedValueToEdit(@Nullable Object value) {
      final BuildSetting buildSetting = getBuildSettingToEdit(value);
      return buildSetting == null ? null : buildSetting.getUnresolvedString();
    }

    @Nullable
    private String getDisplayValue(@Nullable BuildSettingsModel container, @Nullable Object value) {
      if (value == null) {
        return null;
      }
      if (isMultipleValues(value)) {
        return MULTIPLE_VALUES;
      }

      final String resolvedValue = ((BuildSetting)value).getString();

      if (mySpec != null) {
        if (mySpec.isSDKSetting()) {
          AppleSdk sdk = resolvedValue == null ? null : AppleSdkManager.getInstance().findSdkBySettingValue(resolvedValue);
          if (sdk != null) {
            // When the resolved value finds an SDK by setting value but not by exact name, the
            // text is wrapped as "Latest (...)".
            return getSdkDisplayValue(sdk, AppleSdkManager.getInstance().findSdk(resolvedValue) != null);
          }
        }
        else if (mySpec.isArchitecturesSetting()) {
          // The renderer may pass a null container, and then this step is skipped.
          ApplePlatform platform = container == null ? null : getPlatform(container);

          if(platform != null) {
            // The unresolved string must match the variable pattern as a whole; the paired
            // function pulls the variable name out of the match.
            Matcher matcher = BuildSetting.VARIABLE_PATTERN.first.matcher(((BuildSetting)value).getUnresolvedString());
            if(matcher.matches()) {
              String archSetting = BuildSetting.VARIABLE_PATTERN.second.fun(matcher);
              AppleArchitecture arch = platform.findArchitectureBySetting(archSetting);
              if(arch != null) {
                return arch.getName();
              }
            }
          }

        }

        if(mySpec.getType() == BuildSettingSpecification.Type.BOOLEAN && resolvedValue != null && ("YES".equalsIgnoreCase(resolvedValue) || "NO".equalsIgnoreCase(resolvedValue))) {
          // For example, "yes" becomes "Yes"; boolean values other than YES or NO fall through to
          // the steps below.
          return StringUtil.capitalize(resolvedValue.toLowerCase());
        }

      }
      
      if (myDesc != null) {
        // Value descriptions are keyed by the resolved value.
        final BuildSettingDescription.ValueDescription valueDescription = myDesc.getValueSpecs().get(resolvedValue);
        final String displayText = valueDescription == null ? null : valueDescription.getDisplayName();
        if (displayText != null) {
          return displayText;
        }
      }
      return resolvedValue;
    }

    private String getSdkDisplayValue(AppleSdk sdk, boolean specific) {
      final String result = sdk.getPlatform().getDisplayName() + ' ' + sdk.getVersionString();
      // For example, with specific false the text reads "Latest (<platform> <version>)".
      return specific ? result : "Latest (" + result + ')';
    }

    @Override
    @NotNull
    public PropertyRenderer getRenderer() {
      LabelPropertyRenderer renderer = new LabelPropertyRenderer(null) {
        @NotNull
        @Override
        public JComponent getComponent(@Nullable PropertiesContainer container, PropertyContext context, @Nullable Object value, boolean selected, boolean hasFocus) {
          JComponent result = super.getComponent(container, context, value, selected, hasFocus);
          // The text is set after the base call so the computed display value replaces whatever
          // the base label set.
          setText(getDisplayValue((BuildSettingsModel)container, value));
          return result;
        }
      };
      return renderer;
    }

    @Nullable
    protected abstract ApplePlatform getPlatform(@NotNull BuildSettingsModel container) ;

    @Override
    public PropertyEditor getEditor() {
      if (myEditor == null) {
        myEditor = createEditor();
      }
      return myEditor;
    }

    private PropertyEditor createEditor() {
      // Order of choice: SDK combo, architecture combo, then a choice by type; with no spec, or
      // any other type, the switch falls through to the text editor below.
      if (mySpec != null) {
        if (mySpec.isSDKSetting()) {
          return new ComboBoxEditor() {
            @Override
            @NotNull
            protected List<ComboBoxItem> getItems(BuildSettingsModel container) {
              List<ComboBoxItem> result = new ArrayList<ComboBoxItem>();
              // macOS SDKs are listed first, then iOS SDKs.
              fillSdks(result, ApplePlatform.Type.MACOS);
              fillSdks(result, ApplePlatform.Type.IOS);
              return result;
            }

            private void fillSdks(@NotNull List<ComboBoxItem> result, @NotNull ApplePlatform.Type platformType) {
              ApplePlatform platform = AppleSdkManager.getInstance().findPlatformByType(platformType);
              if (platform == null) {
                return;
              }
              List<AppleSdk> sdks = platform.getSdks();
              if (sdks.isEmpty()) {
                return;
              }

              // Each platform starts with a captioned header item that stores the platform name
              // and is shown as "Latest" with the first SDK in the list; the concrete SDKs follow,
              // each storing its own name.
              result.add(ComboBoxItem.create(getSdkDisplayValue(sdks.get(0), false), platform.getName(), true, platform.getDisplayName()));
              for (AppleSdk each : sdks) {
                result.add(ComboBoxItem.create(getSdkDisplayValue(each, true), each.getName()));
              }
            }
          };
        }
        else if (mySpec.isArchitecturesSetting()) {
          return new ComboBoxEditor() {
            @Override
            @NotNull
            protected List<ComboBoxItem> getItems(@Nullable BuildSettingsModel container) {
              List<ComboBoxItem> result = new ArrayList<ComboBoxItem>();
              if (container != null) {
                // When the configurations' platforms disagree this is null, and only the current
                // and custom items remain.
                ApplePlatform platform = getPlatform(container);
                if (platform != null) {
                  for (AppleArchitecture each : platform.getArchitectures()) {
                    if(!each.isListInEnum()) {
                      continue;
                    }
                    final String setting = each.getArchitectureSetting();
                    // Architectures with a setting store a "$(NAME)" reference so the value stays
                    // symbolic; the others store their id. Architectures not meant for the list
                    // are skipped.
                    result.add(ComboBoxItem.create(each.getName(), setting == null ? each.getId() : "$(" + setting + ")"));
                  }
                }
              }
              return result;
            }
          };
        }

        switch (mySpec.getType()) {
          case STRING_LIST: {
            return new StringListEditor(false);
          }
          case PATH_LIST: {
            return new StringListEditor(true);
          }
          case BOOLEAN: {
            return new ComboBoxEditor() {
              @NotNull
              @Override
              protected List<ComboBoxItem> getItems(BuildSettingsModel container) {
                return Arrays.asList(
                  ComboBoxItem.create("Yes", "YES"),
                  ComboBoxItem.create("No", "NO"));
              }
            };
          }
          case ENUM: {
            return new ComboBoxEditor() {
              @NotNull
              @Override
              protected List<ComboBoxItem> getItems(BuildSettingsModel container) {
                List<ComboBoxItem> result = new ArrayList<ComboBoxItem>();
                // The cast relies on the ENUM type being backed by an
                // EnumBuildSettingSpecification.
                for (String each : ((EnumBuildSettingSpecification)mySpec).getValues()) {
                  String displayValue = null;
                  if (myDesc != null) {
                    final BuildSettingDescription.ValueDescription desc = myDesc.getValueSpecs().get(each);
                    if (desc != null) {
                      displayValue = desc.getDisplayName();
                    }
                  }
                  result.add(ComboBoxItem.create(displayValue, each));
                }
                return result;
              }
            };
          }
        }
      }

      return new TextEditor() {
        // Set on each getComponent call and read again by getValue.
        boolean isMultipleValues;

        @NotNull
        @Override
        public JComponent getComponent(@Nullable PropertiesContainer container,
                                       @Nullable PropertyContext context,
                                       Object value,
                                       @Nullable InplaceContext inplaceContext) {
          isMultipleValues = isMultipleValues(value);
          // When configurations disagree the empty field shows the marker as placeholder text.
          myTextField.getEmptyText().setText(isMultipleValues ? MULTIPLE_VALUES : "");
          JComponent component = super.getComponent(container, context, value, inplaceContext);
          return component;
        }


        @Override
        protected void setEditorValue(@Nullable PropertiesContainer container, @Nullable final Object value) {
          // The field edits the unresolved string, not the resolved one.
          myTextField.setText(getUnresolvedValueToEdit(value));
        }

        @Override
        public Object getValue() throws Exception {
          Object result = super.getValue();
          // Leaving the field blank while values differ returns the marker, so
          // GroupSetting.setValue leaves every configuration alone.
          if (isMultipleValues && StringUtil.isEmptyOrSpaces((String)result)) {
            result = MULTIPLE_VALUES;
          }
          return result;
        }
      };
    }


    /**
     * Shows the unresolved value as a label and opens an add/edit/remove table on double click or
     * activate; getValue returns the committed list, which ConfigurationSetting.doSetValue
     * rebuilds into the setting.
     */
    public class StringListEditor extends PropertyEditor {
      private final boolean isPathList;
      private final JLabel myTextLabel = new JLabel();
      private boolean isMultipleValues;
      @NotNull private List<StringListItem> myValue;
      /**
       * When set, this replaces the modal dialog: it receives the filled panel and returns whether
       * to commit.
       */
      private Function<AddEditRemovePanel<StringListItem>, Boolean> myEditOperation = null;

      public StringListEditor(boolean isPathList) {
        this.isPathList = isPathList;
        myTextLabel.setOpaque(true);
        new DoubleClickListener() {
          @Override
          protected boolean onDoubleClick(MouseEvent event) {
            editStringsList();
            return true;
          }
        }.installOn(myTextLabel);
      }

      @NotNull
      public JComponent getComponent(@Nullable PropertiesContainer container,
                                     @Nullable PropertyContext context,
                                     Object value,
                                     @Nullable InplaceContext inplaceContext) {
        // Loads the current entries into myValue; a null setting or the marker gives an empty
        // list.
        myTextLabel.setText(getUnresolvedValueToEdit(value));
        isMultipleValues = isMultipleValues(value);
        final BuildSetting setting = getBuildSettingToEdit(value);
        if (setting == null) {
          myValue = Collections.emptyList();
        }
        else if (isPathList) {
          myValue = ContainerUtil.map(setting.getUnresolvedPathList(), new Function<UnresolvedPathListEntry, StringListItem>() {
            @Override
            public StringListItem fun(UnresolvedPathListEntry each) {
              return new PathListItem(each.getUnresolvedValue(), each.isRecursive());
            }
          });
        }
        else {
          myValue = ContainerUtil.map(setting.getUnresolvedStringList(), new Function<String, StringListItem>() {
            @Override
            public StringListItem fun(String each) {
              return new StringListItem(each);
            }
          });
        }

        return myTextLabel;
      }

      @Override
      public void activate() {
        editStringsList();
      }

      public void editStringsList() {
        AddEditRemovePanel.TableModel<StringListItem> model = new AddEditRemovePanel.TableModel<StringListItem>() {
          @Override
          public int getColumnCount() {
            // Path lists get a second column for the recursive flag.
            return isPathList ? 2 : 1;
          }

          @Override
          public boolean isEditable(int columnIndex) {
            return true;
          }

          @Override
          public void setValue(Object aValue, StringListItem data, int columnIndex) {
            if (columnIndex == 0) {
              // A null cell value is stored as an empty string, keeping value non-null.
              data.value = StringUtil.notNullize((String)aValue);
            }
            else {
              ((PathListItem)data).recursive = aValue == Boolean.TRUE;
            }
          }

          @Nullable
          @Override
          public String getColumnName(int columnIndex) {
            return columnIndex == 1 ? "Recursive" : "Path";
          }

          @Override
          public Object getField(StringListItem o, int columnIndex) {
            // Column 1 shows the recursive flag; column 0 shows the text for both list kinds.
            return columnIndex == 1 ? ((PathListItem)o).recursive : o.value;
          }
        };

        final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        final BooleanTableCellRenderer booleanRenderer = new BooleanTableCellRenderer();

        final DefaultCellEditor stringEditor = new DefaultCellEditor(new JBTextField());
        final DefaultCellEditor booleanEditor = new BooleanTableCellEditor(false);

        final AddEditRemovePanel<StringListItem> panel = new AddEditRemovePanel<StringListItem>(model, new ArrayList<StringListItem>()) {
          @Override
          protected JBTable createTable() {
            return new JBTable() {
              @Override
              public TableCellRenderer getCellRenderer(int row, int column) {
                // Column 1 is drawn and edited as a checkbox; other cells use the plain renderer
                // and the table's default editor.
                return column == 1 ? booleanRenderer : renderer;
              }

              @Override
              public TableCellEditor getCellEditor(int row, int column) {
                return column == 1 ? booleanEditor : super.getCellEditor(row, column);
              }
            };
          }

          @Nullable
          @Override
          protected StringListItem addItem() {
            // New rows start empty and of the kind this editor handles.
            return isPathList ? new PathListItem("", false) : new StringListItem("");
          }

          @Override
          protected boolean removeItem(StringListItem o) {
            // Removal is always allowed.
            return true;
          }

          @Nullable
          @Override
          protected StringListItem editItem(StringListItem o) {
            // Editing is done in the table cell, so the item itself is returned unchanged.
            return o;
          }

          @Override
          protected void doAdd() {
            // After adding, the path cell of the selected row is opened for typing.
            super.doAdd();
            JBTable table = getTable();
            int selected = table.getSelectedRow();
            if (selected != -1) {
              table.editCellAt(selected, 0);
            }
          }

          @Override
          protected void doEdit() {
            // Edit opens the first cell in place instead of a separate editor, unless a cell is
            // already being edited.
            JBTable table = getTable();
            if (!table.isEditing()) {
              int selected = table.getSelectedRow();
              if (selected != -1) {
                table.editCellAt(selected, 0);
              }
            }
          }
        };

        JBTable table = panel.getTable();
        if(isPathList) {
          table.setShowColumns(true);
          // Fixes the width of the Recursive column at 70 pixels.
          table.getColumnModel().getColumn(1).setMaxWidth(70);
          table.getColumnModel().getColumn(1).setMinWidth(70);
        }


        // The panel gets its own copy of the list.
        panel.setData(new ArrayList<StringListItem>(myValue));
        if(!myValue.isEmpty()) {
          // Selects the first row so keyboard focus has a target.
          table.setRowSelectionInterval(0, 0);
        }

        // An empty list reads as "No values", or as the marker when configurations disagree.
        panel.getEmptyText().setText(isMultipleValues ? MULTIPLE_VALUES : "No values");
        panel.setPreferredSize(new Dimension(400, 250));

        Boolean result = null;

        if (myEditOperation != null) {
          result = myEditOperation.fun(panel);
        }
        else {
          final DialogBuilder builder = new DialogBuilder(myParentWindow);
          builder.setTitle(getName());
          builder.setCenterPanel(panel);
          builder.setPreferredFocusComponent(table);
          builder.showModal(true);

          if (table.isEditing()) {
            // A cell still being edited is stopped so its text reaches the data before it is read.
            table.getCellEditor().stopCellEditing();
          }
          // An exit code of 0 counts as OK.
          result = (builder.getDialogWrapper().getExitCode() == 0);
        }

        // A null result from the edit operation is treated as a cancel.
        if (result == Boolean.TRUE) {
          myValue = new ArrayList<StringListItem>(panel.getData());
          fireValueCommitted(false, true);
        }
        else {
          fireEditingCancelled();
        }
      }

      public void setEditOperation(Function<AddEditRemovePanel<StringListItem>, Boolean> editOperation) {
        myEditOperation = editOperation;
      }

      @Nullable
      @Override
      public Object getValue() throws Exception {
        Object result = myValue;
        // An empty list while values differ returns the marker, so the group row changes nothing.
        if (isMultipleValues && myValue.isEmpty()) {
          result = MULTIPLE_VALUES;
        }
        return result;
      }

      @Override
      public void updateUI() {
      }
    }

    /**
     * Combo editor whose list is getItems, plus the current value if it is not among them, plus a
     * trailing "Custom value..." item that asks for free text.
     */
    public abstract class ComboBoxEditor extends ComboEditor {
      boolean isMultipleValues;
      @Nullable private NullableFunction<String, String> myCustomValueEditor;

      private ComboBoxEditor() {
        // The grouped renderer draws separators and captions from each item's hasSeparator and
        // getSeparatorTitle.
        GroupedItemsListRenderer renderer = new GroupedItemsListRenderer(new ListItemDescriptor() {
          public String getTextFor(Object value) {
            return value == null ? null : ((ComboBoxItem)value).getDisplayValue();
          }

          public String getTooltipFor(Object value) {
            return null;
          }

          public Icon getIconFor(Object value) {
            return null;
          }

          public boolean hasSeparatorAboveOf(Object value) {
            return value == null ? false : ((ComboBoxItem)value).hasSeparator();
          }

          public String getCaptionAboveOf(Object value) {
            return value == null ? null : ((ComboBoxItem)value).getSeparatorTitle();
          }
        }) {
          protected void customizeComponent(JList list, Object value, boolean isSelected) {
            super.customizeComponent(list, value, isSelected);
            // Captions are left-aligned.
            mySeparatorComponent.setCaptionCentered(false);
          }
        };
        myCombo.setRenderer(renderer);
      }

      @Override
      protected ComboEditor.ComboEditorListener createComboListeners() {
        return new ComboEditorListener(this) {
          @Override
          protected void onValueChosen() {
            // Selecting an item commits only when its onSelected agrees; the custom item cancels
            // when its input dialog is dismissed.
            myCombo.hidePopup();
            final Object selected = myCombo.getSelectedItem();
            if (selected instanceof ComboBoxItem) {
              if (((ComboBoxItem)selected).onSelected()) {
                fireValueCommitted(false, true);
              }
              else {
                fireEditingCancelled();
              }
            }
          }
        };
      }

      @NotNull
      public JComponent getComponent(@Nullable PropertiesContainer container,
                                     @Nullable PropertyContext context,
                                     Object value,
                                     @Nullable InplaceContext inplaceContext) {

        // The copy matters because the list is added to below; for example, the boolean editor
        // returns a fixed-size Arrays.asList.
        List<ComboBoxItem> items = new ArrayList<ComboBoxItem>(getItems((BuildSettingsModel)container));

        ComboBoxItem selected = null;
        isMultipleValues = isMultipleValues(value);
        final String currentUnresolved = getUnresolvedValueToEdit(value);
        for (ComboBoxItem each : items) {
          // The first item whose unresolved value equals the current one is selected.
          if (Comparing.equal(currentUnresolved, each.getUnresolvedValue())) {
            selected = each;
            break;
          }
        }
        // A non-empty value not in the list is added as its own item that shows the raw text; for
        // example, a boolean holding "$(FLAG)" gets a "$(FLAG)" entry.
        if (selected == null && !StringUtil.isEmpty(currentUnresolved)) {
          selected = ComboBoxItem.create(currentUnresolved, currentUnresolved, true, null);
          items.add(selected);
        }

        // A new custom item is made on every call; its value stays null until the user enters
        // text.
        items.add(new ComboBoxItem() {
          String value = null;

          @Override
          public String getDisplayValue() {
            return OTHER_VALUE;
          }

          @Override
          public String getUnresolvedValue() {
            return value;
          }

          @Override
          public boolean hasSeparator() {
            return true;
          }

          @Override
          public boolean onSelected() {
            // The prompt starts from the current unresolved value, or empty when there is none.
            final String initialText = new String(currentUnresolved == null ? "" : currentUnresolved);
            final String result = myCustomValueEditor != null ? myCustomValueEditor.fun(initialText) :
                                  Messages.showInputDialog(myParentWindow, null, getName(), null, initialText, null);
            // Cancelling keeps the current value and returns false, which cancels the edit.
            value = result == null ? currentUnresolved : result;
            return result != null;
          }
        });

        //noinspection unchecked
        myCombo.setModel(new CollectionComboBoxModel(items, selected));
        return myCombo;
      }

      public void setCustomValueEditor(@Nullable NullableFunction<String, String> editor) {
        myCustomValueEditor = editor;
      }

      @NotNull
      protected abstract List<ComboBoxItem> getItems(@Nullable BuildSettingsModel container);

      @Nullable
      @Override
      public Object getValue() throws Exception {
        final Object selected = myCombo.getSelectedItem();
        // Returns the stored unresolved value, which for the custom item is the text entered.
        String result = selected == null ? null : ((ComboBoxItem)selected).getUnresolvedValue();
        // A blank choice while values differ returns the marker, so the group row changes nothing.
        if (isMultipleValues && StringUtil.isEmptyOrSpaces(result)) {
          result = MULTIPLE_VALUES;
        }
        return result;
      }

      @Override
      public void updateUI() {
      }
    }
  }
}
