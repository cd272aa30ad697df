/*
 * Quick fix that adds a property name to the custom property names of the unknown-property
 * inspection. The name given to the constructor appears in the fix's title. Applying the fix
 * changes the project inspection profile's modifiable model and commits it. If the commit throws
 * an I/O error, its message is shown in an error dialog.
 */
package com.intellij.psi.css.inspections;

import com.intellij.CommonBundle;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ModifiableModel;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Quick fix of an unknown property: adds the name to the inspection's custom properties.
 */
public class CssUnknownPropertyIntentionAction implements LocalQuickFix {
  private final String myPropertyName;

  public CssUnknownPropertyIntentionAction(@NotNull String propertyName) {
    myPropertyName = propertyName;
  }

  @NotNull
  public String getName() {
    return "Add '" + myPropertyName + "' to custom CSS properties";
  }

  @NotNull
  public String getFamilyName() {
    return "Add to custom CSS properties";
  }

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    ModifiableModel model = InspectionProjectProfileManager.getInstance(project).getInspectionProfile().getModifiableModel();
    // The tool is looked up by the inspection's short name for the problem's element. Its wrapper
    // is then cast to reach the inspection itself, so the cast expects a local wrapper holding a
    // CssUnknownPropertyInspection.
    LocalInspectionToolWrapper wrapper =
      (LocalInspectionToolWrapper)model.getInspectionTool(CssUnknownPropertyInspection.SHORT_NAME, descriptor.getPsiElement());
    ((CssUnknownPropertyInspection)wrapper.getTool()).addCustomPropertyName(myPropertyName);
    // kept in the project's profile, as the vendor-specific properties fix keeps its change
    try {
      model.commit();
    }
    catch (IOException e) {
      Messages.showErrorDialog(project, e.getMessage(), CommonBundle.getErrorTitle());
    }
  }
}
