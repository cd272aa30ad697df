/*
 * Builds the settings form for an app run configuration: an executable combo, a "make active"
 * checkbox and a "wait for" checkbox that is shown only when the application runs in internal
 * mode. The combo is created in createAdditionalControls, and its model is filled at the end of
 * createEditorInner, so createAdditionalControls must have run by then. resetEditorFrom copies the
 * configuration's run target and flags into the controls. doApplyTo writes them back, and keeps
 * the stored target data when it no longer resolves to a real target.
 */
package com.jetbrains.cidr.execution;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.util.ui.GridBag;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCAppRunConfigurationSettingsEditor extends OCRunConfigurationSettingsEditor<OCAppRunConfiguration> {
    private ComboBox myExecutableCombo;
    private JCheckBox myMakeActiveCheckbox;
    private JCheckBox myWaitForCheckbox;

    public OCAppRunConfigurationSettingsEditor(@NotNull Project project, @NotNull BuildConfigurationHelper configHelper) {
        super(project, configHelper);
    }

    @Override
    protected void createEditorInner(JPanel p, GridBag g) {
        super.createEditorInner(p, g);

        p.add(myMakeActiveCheckbox = new JCheckBox(OCBundle.message("run.configuration.makeActive")),
              g.nextLine().coverLine().insets(-1, -1, 8, -1));

        // The checkbox is always created, even when it is not added to the panel, so
        // resetEditorFrom and doApplyTo can use it without null checks. When it is hidden, the
        // stored value still passes through unchanged.
        myWaitForCheckbox = new JCheckBox(OCBundle.message("run.configuration.waitFor"));
        if (ApplicationManager.getApplication().isInternal()) {
            p.add(myWaitForCheckbox,
                  g.nextLine().coverLine().insets(-1, -1, 8, -1));
        }

        final List<PBXNativeTarget> runnables = new ArrayList<PBXNativeTarget>();
        // The leading null entry gives the combo a "no executable" choice ahead of the helper's
        // run targets.
        runnables.add(null);
        runnables.addAll(myConfigHelper.getRunTargets());

        myExecutableCombo.setModel(new DefaultComboBoxModel(runnables.toArray()));
    }

    @Override
    protected void createAdditionalControls(JPanel p, GridBag g) {
        myExecutableCombo = createCombo();
        myExecutableCombo.setRenderer(new MyTargetsRenderer());

        final JLabel label = new JLabel(OCBundle.message("build.configuration.executable") + ":");
        p.add(label, g.nextLine().next());
        p.add(myExecutableCombo, g.next().coverLine());
        label.setLabelFor(myExecutableCombo);
    }

    @Override
    protected void onTargetSelected(@Nullable PBXTarget target) {
        if (PBXNativeTarget.isExecutable(target)) {
            // Clearing the selection first makes the second call a real change even if the target
            // was already selected.
            myExecutableCombo.setSelectedItem(null);
            myExecutableCombo.setSelectedItem(target);
        }
    }

    @Override
    protected void resetEditorFrom(@NotNull OCAppRunConfiguration configuration) {
        super.resetEditorFrom(configuration);

        final BuildTargetData runTarget = getValidData(configuration.getRunTargetData());
        // Both the resolved target and the raw data are passed, so the helper still has the stored
        // data when findRunTarget finds no matching target.
        setSelectedItem(myExecutableCombo, myConfigHelper.findRunTarget(runTarget), runTarget);

        myMakeActiveCheckbox.setSelected(configuration.isMakeActive());
        myWaitForCheckbox.setSelected(configuration.isWaitFor());
    }

    @Override
    protected void doApplyTo(OCAppRunConfiguration configuration) throws ConfigurationException {
        super.doApplyTo(configuration);

        final PBXTarget runTarget = (PBXTarget)getSelectedItem(myExecutableCombo);
        // When no real target is selected, the combo's invalid-item value is stored as it is. This
        // keeps a target that cannot be resolved from being lost on save.
        final BuildTargetData runTargetData = runTarget != null ? new BuildTargetData(runTarget) : (BuildTargetData)getSelectedInvalidItemValue(myExecutableCombo);
        configuration.setRunTargetData(runTargetData);

        configuration.setMakeActive(myMakeActiveCheckbox.isSelected());
        configuration.setWaitFor(myWaitForCheckbox.isSelected());
    }

}
