package com.jetbrains.cidr.wizard;

import com.intellij.ide.impl.ProjectUtil;
import com.intellij.ide.wizard.AbstractWizard;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.Pair;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.templates.XcodeProjectTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplateUtil;
import com.jetbrains.cidr.xcode.templates.XcodeTemplatesManager;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Two-step wizard for a new Xcode project: the first step picks a project template and platform,
 * the second the values the template is filled with (name, location, options). The project is
 * created from the template and opened.
 */
public class NewXcodeProjectWizard extends AbstractWizard<NewXcodeStepAdapter> {
  private XcodeProjectTemplate myTemplate;
  private ApplePlatform myPlatform;
  private Map<String, Object> myValues;

  public NewXcodeProjectWizard() {
    super("New Xcode Project", null);
    // On commit this step writes the chosen template and platform into the wizard's fields. The
    // details step reads them back, so it must come second.
    addStep(new NewXcodeTypeStep<XcodeProjectTemplate>(getDisposable(), IconLoader.getIcon("/artwork/newprojectwizard.png")) {
      @Override
      protected Map<String, List<XcodeProjectTemplate>> getTemplates() {
        return XcodeTemplatesManager.getProjectTemplates();
      }

      @Override
      protected void setTemplateAndPlatform(@NotNull Pair<XcodeProjectTemplate, ApplePlatform> templateAndPlatform) {
        myTemplate = templateAndPlatform.first;
        myPlatform = templateAndPlatform.second;
      }
    });
    // getTemplate is called when needed, so it sees what the first step stored, not the null
    // present at construction.
    addStep(new NewXcodeProjectDetailsStep(getDisposable()) {
      @Override
      protected XcodeProjectTemplate getTemplate() {
        return myTemplate;
      }
    });
    init();
  }

  /** The wizard goes on only from a step that is complete (a template chosen). */
  @Override
  protected void doNextAction() {
    if (mySteps.get(getCurrentStep()).canFinish()) super.doNextAction();
  }

  @Override
  protected void doOKAction() {
    // Finishing from an incomplete step does nothing, and the dialog stays open.
    NewXcodeStepAdapter selectedStep = mySteps.get(getCurrentStep());
    if (!selectedStep.canFinish()) return;
    // Values are taken only when the last step is the details step; otherwise myValues keeps its
    // earlier value, possibly null.
    NewXcodeStepAdapter lastStep = mySteps.get(mySteps.size() - 1);
    if (lastStep instanceof NewXcodeProjectDetailsStep) {
      myValues = ((NewXcodeProjectDetailsStep)lastStep).commit();
    }
    super.doOKAction();
  }

  /**
   * Creates the project from the chosen template with the values of the details step and opens it.
   */
  public void createProject() {
    final String[] path = new String[1];
    try {
      // populate runs inside a write action. TemplateIOException is unchecked, so it passes
      // through run to the catch below.
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        public void run() {
          path[0] = myTemplate.populate(myValues, null, myPlatform);
        }
      });
    }
    catch (XcodeTemplateUtil.TemplateIOException e) {
      Messages.showErrorDialog(e.getMessage(), "Cannot Create Project");
      return;
    }
    // A null path leaves nothing to open, and the wizard ends without a message.
    if (path[0] != null) ProjectUtil.openOrImport(path[0], null, false);
  }
}
