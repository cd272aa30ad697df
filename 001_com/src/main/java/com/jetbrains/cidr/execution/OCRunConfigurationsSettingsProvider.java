/*
 * Adds a single checkbox to the run configurations settings and binds it to the
 * STOP_RUNNING_SESSION_AUTOMATICALLY flag of the shared application settings.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.RunConfigurationsSettings;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.jetbrains.cidr.OCBundle;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Contributes OC run options to the run configurations settings.
 */
public class OCRunConfigurationsSettingsProvider implements RunConfigurationsSettings {

  @NotNull
  public UnnamedConfigurable createConfigurable() {
    return new MyConfigurable(OCRunConfigurationsSettings.getInstance());
  }

  private static class MyConfigurable implements UnnamedConfigurable {
    @NotNull
    private final OCRunConfigurationsSettings mySettings;
    /**
     * Created only in createComponent, so isModified, apply and reset need createComponent to have
     * run first.
     */
    private JCheckBox myStopRunningSessionCheckBox;

    public MyConfigurable(@NotNull final OCRunConfigurationsSettings settings) {
      mySettings = settings;
    }

    public JComponent createComponent() {
      JPanel result = new JPanel(new BorderLayout());
      result.add(myStopRunningSessionCheckBox = new JCheckBox(OCBundle.message("run.simulatorAlreadyRunning.stopExisting.checkbox")));
      return result;
    }

    public boolean isModified() {
      // Reports a change only when the checkbox differs from the stored flag, for example checked
      // while the flag is false.
      return myStopRunningSessionCheckBox.isSelected() != mySettings.STOP_RUNNING_SESSION_AUTOMATICALLY;
    }

    public void apply() throws ConfigurationException {
      // Writes straight into the shared settings instance, which getState hands to the platform
      // when it persists the settings.
      mySettings.STOP_RUNNING_SESSION_AUTOMATICALLY = myStopRunningSessionCheckBox.isSelected();
    }

    public void reset() {
      // Loads the stored flag into the checkbox, which discards any unapplied edit.
      myStopRunningSessionCheckBox.setSelected(mySettings.STOP_RUNNING_SESSION_AUTOMATICALLY);
    }

    public void disposeUIResources() {
    }
  }
}
