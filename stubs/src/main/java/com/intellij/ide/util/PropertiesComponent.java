// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.util;

import java.util.HashMap;
import java.util.Map;

public class PropertiesComponent {
  private static PropertiesComponent ourInstance;
  private final Map<String, String> myValues = new HashMap<String, String>();

  /** The application's properties: the PropertiesComponent of the config folder's options/options.xml, written back on each change. */
  public static synchronized PropertiesComponent getInstance() {
    // Read from the file once and kept; the platform's service is loaded and saved by its state
    // storage.
    if (ourInstance == null) ourInstance = load(new java.io.File(com.intellij.openapi.application.PathManager.getConfigPath(), "options/options.xml"));
    return ourInstance;
  }

  public void setValue(String name, String value) {
    myValues.put(name, value);
    // Rewrites the file on every change; the platform saves state when the application or project
    // is saved.
    save();
  }

  private java.io.File myFile;

  /**
   * The project's properties: the PropertiesComponent of .idea/workspace.xml in its folder, read
   * on each call and written back on each change.
   */
  public static PropertiesComponent getInstance(com.intellij.openapi.project.Project project) {
    // A new object read from the file on each call; the platform gives one service per project.
    return load(new java.io.File(project.getBaseDir().getPath(), ".idea/workspace.xml"));
  }

  private static PropertiesComponent load(java.io.File file) {
    PropertiesComponent component = new PropertiesComponent();
    component.myFile = file;
    org.jdom.Element properties = component.properties();
    for (Object child : properties.getChildren("property")) {
      component.myValues.put(((org.jdom.Element)child).getAttributeValue("name"), ((org.jdom.Element)child).getAttributeValue("value"));
    }
    return component;
  }

  public String getValue(String name) {
    return myValues.get(name);
  }

  public void unsetValue(String name) {
    myValues.remove(name);
    save();
  }

  private org.jdom.Element myRoot;

  private org.jdom.Element properties() {
    try {
      myRoot = myFile.isFile() ? new org.jdom.input.SAXBuilder().build(myFile).getRootElement()
               : myFile.getName().equals("options.xml") ? new org.jdom.Element("application") : new org.jdom.Element("project").setAttribute("version", "4");
    }
    catch (Exception e) {
      throw new IllegalStateException("Can't read " + myFile, e);
    }
    for (Object child : myRoot.getChildren("component")) {
      if ("PropertiesComponent".equals(((org.jdom.Element)child).getAttributeValue("name"))) return (org.jdom.Element)child;
    }
    org.jdom.Element component = new org.jdom.Element("component").setAttribute("name", "PropertiesComponent");
    myRoot.addContent(component);
    return component;
  }

  /** Writes the values into the file. */
  private void save() {
    org.jdom.Element properties = properties();
    properties.removeChildren("property");
    for (Map.Entry<String, String> value : myValues.entrySet()) {
      properties.addContent(new org.jdom.Element("property").setAttribute("name", value.getKey()).setAttribute("value", value.getValue()));
    }
    myFile.getParentFile().mkdirs();
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(myFile)) {
      new org.jdom.output.XMLOutputter(org.jdom.output.Format.getPrettyFormat()).output(myRoot, out);
    }
    catch (java.io.IOException e) {
      throw new IllegalStateException("Can't write " + myFile, e);
    }
  }

  public String getValue(String name, String defaultValue) {
    String value = myValues.get(name);
    return value == null ? defaultValue : value;
  }

}
