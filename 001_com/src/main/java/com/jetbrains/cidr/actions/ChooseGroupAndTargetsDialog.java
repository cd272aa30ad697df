/*
 * Shows a modal dialog for choosing an Xcode group and ticking targets, and remembers the ticked
 * target names per project between runs. The constructor reads the remembered names (split on
 * ",,,") and the ambiguous names. createCenterPanel, run from init(), builds the group combo and
 * hands XcodeTargetsFiller a function that decides each target check box's starting state. On OK
 * the currently SELECTED targets are joined with ",,," and stored back. After the dialog closes,
 * getData reads targets and group from the panel only if the exit code is OK.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TreeComboBox;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.util.Function;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class ChooseGroupAndTargetsDialog extends DialogWrapper {
  /**
   * Key in the project's PropertiesComponent under which the last ticked target names are kept as
   * one joined string.
   */
  private static final String TARGET_SELECTION_KEY = "OBJC.PRESERVED_TARGET_SELECTION";

  private XcodeGroupCombo myGroupComboBox;
  private PBXProjectFile myProjectFile;
  private JPanel myMainPanel;
  private PsiDirectory myCurrentDirectory;
  private PBXGroup myCurrentGroup;
  private List<String> mySelectedTargets;
  /**
   * Names whose check boxes start as DONT_CARE; the base class supplies none.
   */
  private List<String> myAmbiguousTargets;
  /**
   * Passed to FormBuilder.setVertical when the form is built.
   */
  private boolean isVertical;

  public ChooseGroupAndTargetsDialog(PBXProjectFile projectFile,
                                     String title,
                                     PsiDirectory currentDirectory,
                                     PBXGroup currentGroup,
                                     boolean init,
                                     boolean vertical) {
    super(false);

    isVertical = vertical;
    myProjectFile = projectFile;
    myCurrentDirectory = currentDirectory;
    myCurrentGroup = currentGroup;
    mySelectedTargets = getInitialTargets(projectFile);
    myAmbiguousTargets = getAmbiguousTargets(projectFile);

    setTitle(title);

    // With init false the subclass must call init() itself, or createCenterPanel never runs and
    // myGroupComboBox and myMainPanel stay null.
    if (init) {
      init();
    }
  }

  public ChooseGroupAndTargetsDialog(PBXProjectFile projectFile,
                                     String title,
                                     PsiDirectory currentDirectory,
                                     PBXGroup currentGroup,
                                     boolean init) {
    this(projectFile, title, currentDirectory, currentGroup, init, false);
  }

  /**
   * Get targets selected in initial mode
   */
  protected List<String> getInitialTargets(PBXProjectFile projectFile) {
    // Falls back to "" when nothing has been stored yet; subclasses may override this to preselect
    // other names.
    return StringUtil.split(PropertiesComponent.getInstance(projectFile.getProject()).getValue(TARGET_SELECTION_KEY, ""), ",,,");
  }

  /**
   * Get targets in ambiguous state (DON'T_CARE would be shown according to XcodeTargetsFiller specifics)
   */
  protected List<String> getAmbiguousTargets(PBXProjectFile projectFile) {
    return Collections.emptyList();
  }

  protected Project getProject() {
    return myProjectFile.getProject();
  }

  public PBXGroup getSelectedGroup() {
    return myGroupComboBox.getSelectedGroup();
  }

  @Override
  protected JComponent createCenterPanel() {
    myGroupComboBox = new XcodeGroupCombo(getProject());
    // The combo is restored from the current group, with the current directory's path as a hint
    // when a directory is known.
    myGroupComboBox.restoreSelectedGroup(myCurrentGroup, myCurrentDirectory != null ? myCurrentDirectory.getVirtualFile().getPath() : null);

    FormBuilder formBuilder = FormBuilder.createFormBuilder().setVertical(isVertical).setAlignLabelOnRight(true);
    JPanel result = new JPanel(new BorderLayout());
    // myMainPanel is the panel that gatherTargets later scans for check boxes, so it must be the
    // FormBuilder's own panel; result only wraps it.
    myMainPanel = formBuilder.getPanel();

    fillControls(formBuilder);

    result.add(myMainPanel, BorderLayout.CENTER);
    return result;
  }

  protected void fillControls(FormBuilder formBuilder) {
    if (showGroupComponent()) {
      formBuilder.addLabeledComponent("Group", myGroupComboBox);
    }

    XcodeTargetsFiller.createTargetsSection(myProjectFile,
                                            myGroupComboBox,
                                            formBuilder,
                                            new Function<PBXTarget, ThreeStateCheckBox.State>() {
                                              @Override
                                              public ThreeStateCheckBox.State fun(PBXTarget pbxTarget) {
                                                // Selection wins over ambiguity, so a name in both
                                                // lists starts SELECTED.
                                                if (mySelectedTargets.contains(pbxTarget.getName())) {
                                                  return ThreeStateCheckBox.State.SELECTED;
                                                }
                                                if (myAmbiguousTargets.contains(pbxTarget.getName())) {
                                                  return ThreeStateCheckBox.State.DONT_CARE;
                                                }
                                                return ThreeStateCheckBox.State.NOT_SELECTED;
                                              }
                                            },
                                            selectTargetIfEmpty());
  }

  protected boolean showGroupComponent() {
    return true;
  }

  protected boolean selectTargetIfEmpty() {
    return true;
  }

  @Override
  protected void doOKAction() {
    // myMainPanel is null when the center panel was never built, and then nothing is saved.
    if (myMainPanel != null) {
      List<String> targets = new ArrayList<String>();
      for (PBXTarget target : getSelectedTargets()) targets.add(target.getName());
      // For example, targets "App" and "Tests" are stored as "App,,,Tests", which
      // getInitialTargets splits back into two names.
      PropertiesComponent.getInstance(getProject()).setValue(TARGET_SELECTION_KEY, StringUtil.join(targets, ",,,"));
    }
    super.doOKAction();
  }

  protected TreeComboBox getGroupComboBox() {
    return myGroupComboBox;
  }

  private ChooseGroupResult gatherData() {
    final List<PBXTarget> selectedTargets = getSelectedTargets();
    // This calls the no-argument overload, which reads DONT_CARE boxes from the panel rather than
    // the stored names.
    final List<PBXTarget> ambiguousTargets = getAmbiguousTargets();
    return new ChooseGroupResult(selectedTargets.toArray(new PBXTarget[selectedTargets.size()]),
                                 ambiguousTargets.toArray(new PBXTarget[ambiguousTargets.size()]),
                                 myGroupComboBox.getSelectedGroup());
  }

  public List<PBXTarget> getSelectedTargets() {
    return XcodeTargetsFiller.gatherTargets(myMainPanel, ThreeStateCheckBox.State.SELECTED);
  }

  public List<PBXTarget> getAmbiguousTargets() {
    return XcodeTargetsFiller.gatherTargets(myMainPanel, ThreeStateCheckBox.State.DONT_CARE);
  }

  @Nullable
  public ChooseGroupResult getData() {
    // Cancel or any other exit returns null, which callers treat as "do nothing".
    if (getExitCode() == DialogWrapper.OK_EXIT_CODE) {
      return gatherData();
    }
    return null;
  }

  /**
   * Fields are package-private and read directly by callers in this package.
   */
  public static class ChooseGroupResult {
    PBXTarget[] chosenTargets;
    PBXTarget[] ambiguousTargets;
    PBXGroup group;
    
    public ChooseGroupResult(PBXTarget[] chosenTargets, PBXTarget[] ambiguousTargets, PBXGroup group) {
      this.chosenTargets = chosenTargets;
      this.ambiguousTargets = ambiguousTargets;
      this.group = group;
    }
  }
}
