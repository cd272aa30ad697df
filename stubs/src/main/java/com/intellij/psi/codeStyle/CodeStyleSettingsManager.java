// Stand-in for the IDE platform's class of this name: only the members this project calls.
// One code style for the run; a project's own, kept as the platform keeps it in its folder's
// .idea/codeStyleSettings.xml (<component name="ProjectCodeStyleSettingsManager">, the settings
// under the option PER_PROJECT_SETTINGS), is read into it when the project first asks for it.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

public class CodeStyleSettingsManager {
  /**
   * One instance serves every project, while the platform keeps separate settings for each
   * project.
   */
  private static final CodeStyleSettings ourSettings = new CodeStyleSettings();
  private static final Set<String> ourRead = new HashSet<String>();

  public static CodeStyleSettings getSettings(Project project) {
    File file = file(project);
    if (file != null && file.isFile() && ourRead.add(file.getPath())) {
      try {
        for (Object option : new SAXBuilder().build(file).getRootElement().getChild("component").getChildren("option")) {
          Element value = ((Element)option).getChild("value");
          if ("PER_PROJECT_SETTINGS".equals(((Element)option).getAttributeValue("name")) && value != null) ourSettings.readExternal(value);
        }
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot read " + file, e);
      }
    }
    return ourSettings;
  }

  /** Keeps the code style in the project's .idea. */
  public static void saveSettings(Project project) {
    File file = file(project);
    Element value = new Element("value");
    getSettings(project).writeExternal(value);
    Element component = new Element("component").setAttribute("name", "ProjectCodeStyleSettingsManager");
    component.addContent(new Element("option").setAttribute("name", "PER_PROJECT_SETTINGS").addContent(value));
    component.addContent(new Element("option").setAttribute("name", "USE_PER_PROJECT_SETTINGS").setAttribute("value", "true"));
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      new XMLOutputter(Format.getPrettyFormat()).output(new Element("project").setAttribute("version", "4").addContent(component), out);
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot write " + file, e);
    }
  }

  private static File file(Project project) {
    return project == null || project.getBaseDir() == null ? null : new File(project.getBaseDir().getPath(), ".idea/codeStyleSettings.xml");
  }
}
