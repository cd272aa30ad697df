/*
 * Runs a two-step dialog for creating a file from an Xcode template. The first step reports the
 * chosen template and Apple platform into this wizard's fields. The second step reads that
 * template back and collects the values for the new file. On OK, those values are committed and
 * checked against existing files, and a clash keeps the dialog open. createFile relies on
 * myTemplate, myPlatform and myValues having been set this way: it fills the template inside a
 * write action and then opens the resulting file.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.ide.wizard.AbstractWizard;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.templates.XcodeFileTemplate;

import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewXcodeFileWizard extends AbstractWizard<NewXcodeStepAdapter> {

  private final Project myProject;
  private XcodeFileTemplate myTemplate;
  private ApplePlatform myPlatform;
  private Map<String,Object> myValues;

  public NewXcodeFileWizard(@Nullable final PBXGroup parentGroup,
                            @Nullable final VirtualFile initialFilePath,
                            final Project project) {
    super("Create file from Xcode template", project);

    myProject = project;
    // The first step's callback is the only place myTemplate and myPlatform are assigned, which is
    // how its selection reaches the later steps and createFile.
    addStep(new NewXcodeFileTypeStep(getDisposable()) {
      protected void setTemplateAndPlatform(@NotNull final Pair<XcodeFileTemplate, ApplePlatform> templateAndPlatform) {
        myTemplate = templateAndPlatform.first;
        myPlatform = templateAndPlatform.second;
      }
    });
    // getTemplate reads the field on each call rather than capturing it here, so the details step
    // sees the template chosen after construction.
    addStep(new NewXcodeFileDetailsStep(project, initialFilePath, parentGroup, getDisposable()) {
      protected XcodeFileTemplate getTemplate() {
        return myTemplate;
      }
    });

    // Called only after both steps are added, so the wizard is built with its full step list.
    init();
  }

  /** The wizard goes on only from a step that is complete (a template chosen). */
  @Override
  protected void doNextAction() {
    if (mySteps.get(getCurrentStep()).canFinish()) super.doNextAction();
  }

  @Override
  protected void doOKAction() {
    final int selectedIndex = getCurrentStep();
    final NewXcodeStepAdapter selectedStep = mySteps.get(selectedIndex);
    if (selectedStep.canFinish()) {
      final NewXcodeStepAdapter lastStep = mySteps.get(mySteps.size() - 1);
      // Values are committed only when the last step is the details step; otherwise myValues keeps
      // its earlier value, which is null before the first commit.
      if (lastStep instanceof NewXcodeFileDetailsStep) {
        final NewXcodeFileDetailsStep detailsStep = (NewXcodeFileDetailsStep)lastStep;
        myValues = detailsStep.commit();
      }
      // When the check fails, the dialog stays open and focus returns to the current step, so the
      // user can pick another name.
      if (!checkCreateFiles()) {
        Messages.showWarningDialog("File already exists. Please specify another file name.", "Cannot create file");
        final JComponent component = selectedStep.getPreferredFocusedComponent();
        if (component != null){
          component.requestFocus();
        }
        return;
      }
      super.doOKAction();
    }
  }

  private boolean checkCreateFiles() {
    return myTemplate.checkCreateFiles(myValues, myProject);
  }

  protected void updateStep() {
    super.updateStep();
    // Finish stays hidden. When Next is enabled it becomes the default button, so Enter advances
    // the wizard.
    getFinishButton().setVisible(false);
    final JButton nextButton = getNextButton();
    if (nextButton.isEnabled()) {
      getRootPane().setDefaultButton(nextButton);
    }
    // Focus is requested later on the Swing event queue, so it runs after the step change has been
    // processed.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        mySteps.get(getCurrentStep()).getPreferredFocusedComponent().requestFocus();
      }
    });
  }

  protected String getHelpID() {
    return "NewXcodeFile";
  }

  public void createFile() {
    // Creating files and looking up the PSI file happen inside a write action.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        // populate returns the created file's path, or null, in which case nothing is opened.
        final String file = myTemplate.populate(myValues, myProject, myPlatform);
        if (file != null) {
          final VirtualFile createdFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(file);
          if (createdFile != null) {
            // Refreshes the new file asynchronously and recursively, then navigate(true) opens it
            // with focus.
            createdFile.refresh(true, true);
            final PsiFile psiFile = PsiManager.getInstance(myProject).findFile(createdFile);
            if (psiFile != null) {
              psiFile.navigate(true);
            }
          }
        }
      }
    });
  }
}
