/*
 * Adds SDK frameworks, developer frameworks and libraries, or files the user browses for, to an
 * Xcode project file. doPerform collects candidate files from the active build configuration into
 * one list and shows them in a chooser. It then branches on the chooser's exit code, adding each
 * chosen file through the project file's manipulator inside a write action and then registering it
 * with the symbol tables cache. update disables the action when there is no active configuration,
 * which doPerform also requires.
 */
package com.jetbrains.cidr.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.actions.quickfixes.OCRegisterHeaderPathFix;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildConfigurationManager;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.objc.symbols.FileSymbolTablesCache;
import com.jetbrains.objc.ui.OCFrameworkChooserObject;
import com.jetbrains.objc.ui.OCFrameworksChooser;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCAddFrameworksAction extends OCBaseAddAction {
  public OCAddFrameworksAction() {
    super("Frameworks and Libraries...", "Add Frameworks and Libraries to Xcode project");
  }

  @Override
  protected void doPerform(@NotNull final Project project, @NotNull final PBXProjectFile projectFile, final DataContext context) {
    final BuildConfiguration activeConfiguration =
      BuildConfigurationManager.getInstance(project).getActiveConfiguration();
    // Both the candidate list and the target name come from the active configuration, so nothing
    // can be offered without one.
    if (activeConfiguration == null) return;

    final List<OCFrameworkChooserObject> frameworks = new ArrayList<OCFrameworkChooserObject>();
    // Collects every visited file and returns true, so each of the three processing calls below
    // visits all of its files.
    final Processor<VirtualFile> processor = new Processor<VirtualFile>() {
      @Override
      public boolean process(VirtualFile virtualFile) {
        frameworks.add(new OCFrameworkChooserObject(virtualFile));
        return true;
      }
    };
    // The chooser receives entries in this order: SDK frameworks, then developer frameworks, then
    // SDK libraries.
    activeConfiguration.getSdk().processFrameworkFiles(processor);
    AppleSdk.processDeveloperFrameworkFiles(activeConfiguration, processor);
    activeConfiguration.getSdk().processLibraryFiles(processor);

    final OCFrameworksChooser chooser =
      new OCFrameworksChooser(frameworks.toArray(new OCFrameworkChooserObject[frameworks.size()]), project);
    chooser.setTitle("Select Frameworks and Libraries");

    chooser.show();
    // exit code 3: the user browsed for files outside the SDK
    if (chooser.getExitCode() == 3) {
      // Each browsed file is added by file and name, and its location is also registered under
      // FRAMEWORK_SEARCH_PATHS.
      for (final VirtualFile file : chooser.getBrowsedFiles()) {
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
          public void run() {
            final String target;
            // The file is tied to the active target only when the project file being changed is
            // the one the active configuration belongs to; otherwise null is passed as the target.
            final BuildConfiguration configuration = projectFile.equals(activeConfiguration.getProjectFile())? activeConfiguration : null;
            if (configuration != null) {
              target = configuration.getTarget().getName();
            } else {
              target = null;
            }
            projectFile.getManipulator().addFrameworkOrLibrary(file, file.getName(), target);
            OCRegisterHeaderPathFix.registerSearchPath(project, "FRAMEWORK_SEARCH_PATHS", file);
          }
        });

        // The cache update runs after the write action, outside it.
        FileSymbolTablesCache.getInstance(project).addFramework(file);
      }
    }
    else if (chooser.getExitCode() == 0) {
      final List<OCFrameworkChooserObject> selectedElements = chooser.getSelectedElements();
      // A null selection ends the action with nothing added.
      if (selectedElements == null) return;

      for (final OCFrameworkChooserObject element : selectedElements) {
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
          public void run() {
            final String target;
            final BuildConfiguration configuration = projectFile.equals(activeConfiguration.getProjectFile())? activeConfiguration : null;
            if (configuration != null) {
              target = configuration.getTarget().getName();
            } else {
              target = null;
            }
            projectFile.getManipulator().addFrameworkOrLibrary(element.getFile().getName(), target);
          }
        });
        FileSymbolTablesCache.getInstance(project).addFramework(element.getFile());
      }
    }
  }

  @Override
  protected void update(final AnActionEvent e, @NotNull final PBXProjectFile projectFile) {
    if (BuildConfigurationManager.getInstance(projectFile.getProject()).getActiveConfiguration() == null) {
      // Only ever disables; when a configuration exists the presentation is left as it was.
      e.getPresentation().setEnabled(false);
    }
  }
}
