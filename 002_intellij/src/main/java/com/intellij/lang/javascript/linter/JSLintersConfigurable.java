/*
 * Settings page that edits the JSLint inspection's options. reset takes the tool from the
 * project's inspection profile and snapshots its settings as XML. isModified compares a fresh
 * serialization with that snapshot. apply writes the options into the profile file on disk, then
 * snapshots again. createComponent calls reset first, so the tool exists before its options panel
 * is built.
 */
package com.intellij.lang.javascript.linter;

import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.jslint.JSLintValidationInspection;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import javax.swing.JComponent;

/**
 * The linters page of the JavaScript settings: JSLint's options as the project's inspection
 * profile has them, stored back into the profile file (.idea/inspectionProfiles/Project_Default.xml).
 */
public class JSLintersConfigurable implements Configurable {
  private final Project myProject;
  private JSLintValidationInspection myTool;
  /**
   * The tool's settings as of the last reset or successful apply, the baseline that isModified
   * compares against.
   */
  private Element mySaved;

  public JSLintersConfigurable(Project project) {
    myProject = project;
  }

  public String getDisplayName() {
    return "Code Quality Tools";
  }

  public String getHelpTopic() {
    return "settings.javascript.linters";
  }

  public JComponent createComponent() {
    reset();
    return myTool.createOptionsPanel();
  }

  public boolean isModified() {
    Element current = new Element("inspection_tool");
    myTool.writeSettings(current);
    // The two elements are compared by their XML text, so any difference in the written options
    // counts as a modification.
    return !new XMLOutputter().outputString(current).equals(new XMLOutputter().outputString(mySaved));
  }

  public void apply() throws ConfigurationException {
    // The short name, JSLintValidation, is matched against the class attribute of the profile's
    // inspection_tool entries.
    String id = JSInspection.calcShortNameFromClass(JSLintValidationInspection.class);
    File file = new File(myProject.getBaseDir().getPath(), ".idea/inspectionProfiles/Project_Default.xml");
    try {
      // With no file yet, a new document rooted at a component element named
      // InspectionProjectProfileManager is started, and the profile element is added to it below.
      Document document = file.isFile() ? new SAXBuilder().build(file) : new Document(new Element("component").setAttribute("name", "InspectionProjectProfileManager"));
      Element root = document.getRootElement();
      // The root may itself be the profile, or it may hold the profile as a child.
      Element profile = root.getName().equals("profile") ? root : root.getChild("profile");
      if (profile == null) root.addContent(profile = new Element("profile").setAttribute("version", "1.0"));
      Element tool = null;
      // When several entries carry the id, the last one found is the one written to.
      for (Object child : profile.getChildren("inspection_tool")) {
        if (id.equals(((Element)child).getAttributeValue("class"))) tool = (Element)child;
      }
      if (tool == null) {
        profile.addContent(tool = new Element("inspection_tool").setAttribute("class", id).setAttribute("enabled", "true")
          .setAttribute("level", myTool.getDefaultLevel().toString()).setAttribute("enabled_by_default", "true"));
      }
      // Old option children are removed before writeSettings, so options do not pile up over
      // repeated applies.
      tool.removeChildren("option");
      myTool.writeSettings(tool);
      file.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(file)) {
        new XMLOutputter(Format.getPrettyFormat()).output(document, out);
      }
    }
    catch (Exception e) {
      // Any failure while reading, building or writing the file becomes one ConfigurationException
      // that names the file.
      throw new ConfigurationException("Can't store the JSLint options in " + file + ": " + e.getMessage());
    }
    // A new snapshot is taken, so isModified is false right after a successful apply.
    reset();
  }

  public void reset() {
    // the panel edits the tool it was made with: a reset after it keeps that tool
    if (myTool == null) {
      String id = JSInspection.calcShortNameFromClass(JSLintValidationInspection.class);
      // The tool is looked up in the project profile by its short name, and the wrapper's tool is
      // cast to the JSLint inspection.
      LocalInspectionToolWrapper wrapper = InspectionProjectProfileManager.getInstance(myProject).getInspectionProfile().getInspectionTool(id, null);
      myTool = (JSLintValidationInspection)wrapper.getTool();
    }
    mySaved = new Element("inspection_tool");
    myTool.writeSettings(mySaved);
  }

  public void disposeUIResources() {
    // With the tool cleared, the next reset fetches it from the profile again.
    myTool = null;
  }
}
