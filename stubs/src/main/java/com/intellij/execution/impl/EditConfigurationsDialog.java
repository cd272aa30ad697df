// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Swing dialogs: pick a run configuration, then edit it with its own editor.
package com.intellij.execution.impl;

import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class EditConfigurationsDialog {
  private final Project myProject;

  public EditConfigurationsDialog(Project project) {
    myProject = project;
  }

  /**
   * Lets the user pick a run configuration, shows its editor, and applies it on OK. Does nothing
   * without a display.
   */
  @SuppressWarnings("unchecked")
  public void show() {
    // Unlike the platform's dialog, which edits every configuration in one settings window, this
    // one returns at once without a display, and otherwise asks for one configuration and then
    // shows only that one's editor.
    if (GraphicsEnvironment.isHeadless()) return;
    RunManagerEx runManager = RunManagerEx.getInstanceEx(myProject);
    List<RunnerAndConfigurationSettings> all = runManager.getSortedConfigurations();
    if (all.isEmpty()) return;
    JList list = new JList(all.toArray());
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    RunnerAndConfigurationSettings selected = runManager.getSelectedConfiguration();
    list.setSelectedValue(selected != null ? selected : all.get(0), true);
    if (JOptionPane.showConfirmDialog(null, new JScrollPane(list), "Run/Debug Configurations", JOptionPane.OK_CANCEL_OPTION)
        != JOptionPane.OK_OPTION || list.getSelectedValue() == null) {
      return;
    }
    RunnerAndConfigurationSettings settings = (RunnerAndConfigurationSettings)list.getSelectedValue();
    RunConfiguration configuration = settings.getConfiguration();
    SettingsEditor<RunConfiguration> editor = (SettingsEditor<RunConfiguration>)configuration.getConfigurationEditor();
    JComponent component = editor.getComponent();
    editor.resetFrom(configuration);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(component, BorderLayout.CENTER);
    if (JOptionPane.showConfirmDialog(null, panel, settings.getName(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
    try {
      editor.applyTo(configuration);
      runManager.setSelectedConfiguration(settings);
    }
    catch (ConfigurationException e) {
      JOptionPane.showMessageDialog(null, e.getMessage(), settings.getName(), JOptionPane.ERROR_MESSAGE);
    }
  }
}
