/*
 * Builds a form with two combo boxes, one for the target and one for the configuration, that edits
 * an OCRunConfiguration's target and configuration data. resetEditorFrom fills in the stored
 * target, refills the configuration combo for that target and selects the stored name.
 * applyEditorTo reads the selections back, falling back to an invalid item's stored value when
 * nothing resolves. Picking another target refills the configuration combo, keeping a
 * configuration of the same name, and then calls onTargetSelected. Subclasses add rows through
 * createAdditionalControls and extend doApplyTo.
 */
package com.jetbrains.cidr.execution;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.GridBag;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor every OC run configuration shares: the target and the build configuration to build.
 * A stored value that no longer resolves stays in its combo as an invalid item, shown as not
 * found, and is saved back unchanged.
 */
public abstract class OCRunConfigurationSettingsEditor<T extends OCRunConfiguration> extends SettingsEditor<T> {
  @NotNull protected final Project myProject;
  @NotNull protected final BuildConfigurationHelper myConfigHelper;
  private ComboBox myTargetCombo;
  private ComboBox myConfigurationCombo;

  public OCRunConfigurationSettingsEditor(@NotNull Project project, @NotNull BuildConfigurationHelper configHelper) {
    myProject = project;
    myConfigHelper = configHelper;
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    JPanel panel = new JPanel(new GridBagLayout());
    // Horizontal fill, with weight 1 on column 1, lets the component rather than the label take
    // the extra width.
    GridBag g = new GridBag().setDefaultFill(GridBagConstraints.HORIZONTAL).setDefaultWeightX(1, 1);
    createEditorInner(panel, g);
    return panel;
  }

  /**
   * Adds the target and configuration rows, then the subclass's additional controls.
   */
  protected void createEditorInner(JPanel p, GridBag g) {
    myTargetCombo = createCombo();
    myTargetCombo.setRenderer(new MyTargetsRenderer());
    List<Object> targets = new ArrayList<Object>(myConfigHelper.getTargets());
    // The combo starts with every target the helper returns. The "none" text appears only when the
    // selection is null.
    myTargetCombo.setModel(new DefaultComboBoxModel(targets.toArray()));
    addRow(p, g, OCBundle.message("build.configuration.target"), myTargetCombo);

    myConfigurationCombo = createCombo();
    myConfigurationCombo.setRenderer(new MyBaseRenderer() {
      @Override
      protected void customizeCellRenderer(JList list, Object value, int index, boolean selected, boolean hasFocus) {
        if (value instanceof XCBuildConfiguration) append(((XCBuildConfiguration)value).getName());
      }
    });
    addRow(p, g, OCBundle.message("build.configuration.configuration"), myConfigurationCombo);

    myTargetCombo.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Swing sends DESELECTED for the old item and SELECTED for the new one. Reacting only to
        // SELECTED refills the configurations once per change.
        if (e.getStateChange() != ItemEvent.SELECTED) return;
        // An InvalidItem reads as null here, so an unresolved target empties the configuration
        // combo and the hook receives null.
        PBXTarget target = (PBXTarget)getSelectedItem(myTargetCombo);
        fillConfigurations(target);
        onTargetSelected(target);
      }
    });

    // Called last, so subclass rows sit below the two shared rows and both combos already exist
    // when subclasses build on them.
    createAdditionalControls(p, g);
  }

  private static void addRow(JPanel p, GridBag g, String text, JComponent component) {
    JLabel label = new JLabel(text + ":");
    // nextLine starts a new row. The label takes the first cell and the component covers the rest
    // of the line.
    p.add(label, g.nextLine().next());
    p.add(component, g.next().coverLine());
    label.setLabelFor(component);
  }

  private void fillConfigurations(@Nullable PBXTarget target) {
    // Read before the model is replaced, so that a configuration of the same name can be chosen in
    // the new target. Example: Release selected under one target stays Release under another
    // target that has a configuration named Release.
    Object selected = getSelectedItem(myConfigurationCombo);
    List<XCBuildConfiguration> configurations = target == null ? new ArrayList<XCBuildConfiguration>() : target.getBuildConfigurations();
    // A model built from an array selects its first element, so an invalid or missing previous
    // selection leaves the new target's first configuration selected.
    myConfigurationCombo.setModel(new DefaultComboBoxModel(configurations.toArray()));
    if (selected instanceof XCBuildConfiguration && target != null) {
      myConfigurationCombo.setSelectedItem(target.findBuildConfiguration(((XCBuildConfiguration)selected).getName()));
    }
  }

  protected void createAdditionalControls(JPanel p, GridBag g) {
  }

  protected void onTargetSelected(@Nullable PBXTarget target) {
  }

  @Override
  protected void resetEditorFrom(@NotNull T configuration) {
    BuildTargetAndConfigurationData data = configuration.getTargetAndConfigurationData();
    // Stored data naming neither a project nor a target is treated as absent, so no empty invalid
    // item is added.
    BuildTargetData targetData = getValidData(data == null ? null : data.target);
    PBXTarget target = myConfigHelper.findTarget(targetData);
    // A stored target that no longer resolves stays visible and selected as an InvalidItem holding
    // the stored BuildTargetData.
    setSelectedItem(myTargetCombo, target, targetData);
    // Refilled explicitly, because the item listener fires only when the selection actually
    // changes.
    fillConfigurations(target);
    String configurationName = data == null ? null : data.configurationName;
    // The stored name becomes an invalid item whenever no configuration is found for it, including
    // when the target itself is unresolved.
    setSelectedItem(myConfigurationCombo, target == null ? null : myConfigHelper.findConfiguration(target, configurationName),
                    configurationName);
  }

  @Override
  protected final void applyEditorTo(@NotNull T configuration) throws ConfigurationException {
    // Final, so subclasses override doApplyTo instead and can call it to keep the shared fields.
    doApplyTo(configuration);
  }

  protected void doApplyTo(T configuration) throws ConfigurationException {
    PBXTarget target = (PBXTarget)getSelectedItem(myTargetCombo);
    // A resolved target yields fresh data, an InvalidItem gives back the stored data unchanged,
    // and no selection gives null.
    BuildTargetData targetData = target != null ? new BuildTargetData(target) : (BuildTargetData)getSelectedInvalidItemValue(myTargetCombo);
    XCBuildConfiguration buildConfiguration = (XCBuildConfiguration)getSelectedItem(myConfigurationCombo);
    // The same three cases apply to the configuration: its name, the stored string, or null.
    String configurationName = buildConfiguration != null ? buildConfiguration.getName() : (String)getSelectedInvalidItemValue(myConfigurationCombo);
    // setTargetAndConfigurationData keeps the configuration's current destination id.
    configuration.setTargetAndConfigurationData(new BuildTargetAndConfigurationData(targetData, configurationName));
  }

  @NotNull
  protected ComboBox createCombo() {
    return new ComboBox();
  }

  /**
   * Data that names nothing counts as no data.
   */
  @Nullable
  protected static BuildTargetData getValidData(@Nullable BuildTargetData data) {
    // Example: projectName and targetName both null yield null; either one set keeps the data.
    return data == null || (data.projectName == null && data.targetName == null) ? null : data;
  }

  /**
   * Selects the item; without one, an invalid item holding the stored value, if any.
   */
  protected static void setSelectedItem(@NotNull ComboBox combo, @Nullable Object item, @Nullable Object invalidValue) {
    // The cast assumes a DefaultComboBoxModel, which is the model createEditorInner and
    // fillConfigurations install.
    if (item == null && invalidValue != null) {
      InvalidItem invalid = new InvalidItem(invalidValue);
      ((DefaultComboBoxModel)combo.getModel()).addElement(invalid);
      item = invalid;
    }
    combo.setSelectedItem(item);
  }

  @Nullable
  protected static Object getSelectedItem(@NotNull ComboBox combo) {
    Object result = combo.getSelectedItem();
    // Callers get null for an invalid item and read its stored value through
    // getSelectedInvalidItemValue.
    return result instanceof InvalidItem ? null : result;
  }

  @Nullable
  protected static Object getSelectedInvalidItemValue(@NotNull ComboBox combo) {
    Object result = combo.getSelectedItem();
    return result instanceof InvalidItem ? ((InvalidItem)result).value : null;
  }

  private static class InvalidItem {
    @NotNull private final Object value;

    private InvalidItem(@NotNull Object value) {
      this.value = value;
    }

    @Override
    public String toString() {
      // Target data is shown by its display string, and a configuration name as itself.
      return value instanceof BuildTargetData ? ((BuildTargetData)value).getDisplayString() : value.toString();
    }
  }

  protected abstract static class MyBaseRenderer extends ColoredListCellRenderer {
    @NotNull
    protected static SimpleTextAttributes grayed() {
      return SimpleTextAttributes.GRAYED_ATTRIBUTES;
    }

    protected void appendNotFound(@NotNull String text) {
      // The missing item's text is placed into the not-found message, drawn in error attributes.
      append(OCBundle.message("build.configuration.notFound", text), SimpleTextAttributes.ERROR_ATTRIBUTES);
    }
  }

  /**
   * A target with its project's name; an invalid item as not found; no target as "none".
   */
  protected static class MyTargetsRenderer extends MyBaseRenderer {
    @Override
    protected void customizeCellRenderer(JList list, Object value, int index, boolean selected, boolean hasFocus) {
      if (value instanceof PBXTarget) {
        PBXTarget target = (PBXTarget)value;
        append(target.getName());
        // The project file's name follows in gray, which tells apart targets with the same name in
        // different projects.
        append(" (" + target.getFile().getName() + ")", grayed());
      }
      else if (value instanceof InvalidItem) {
        appendNotFound(value.toString());
      }
      else {
        // Reached for null, which is what the combo renders when nothing is selected.
        append(OCBundle.message("build.configuration.none"), grayed());
      }
    }
  }
}
