// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The inspection profile being edited: its tools with the settings the profile gives them; commit
// writes the settings of the tools taken from it into the profile's file
// (<inspection_tool class="ID" enabled=".." level=".."><option .../></inspection_tool>).
package com.intellij.codeInspection;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.psi.PsiElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class ModifiableModel {
  private final InspectionProfile myProfile;
  private final File myFile;
  private final Map<String, LocalInspectionToolWrapper> myTools = new LinkedHashMap<String, LocalInspectionToolWrapper>();

  public ModifiableModel(InspectionProfile profile, File file) {
    myProfile = profile;
    myFile = file;
  }

  /**
   * The element argument is ignored, as in the profile's lookup, whereas the platform picks the
   * tool's settings for the element's scope.
   */
  public Object getInspectionTool(String shortName, PsiElement element) {
    LocalInspectionToolWrapper wrapper = myProfile.getInspectionTool(shortName, element);
    if (wrapper != null) myTools.put(shortName, wrapper);
    return wrapper;
  }

  /**
   * Always false in this stub, whereas the platform answers whether the profile keeps its own
   * setting for the tool.
   */
  public boolean isProperSetting(HighlightDisplayKey key) {
    return false;
  }

  public void commit() throws IOException {
    if (myTools.isEmpty()) return;
    try {
      Document document;
      Element profile;
      if (myFile.isFile()) {
        document = new org.jdom.input.SAXBuilder().build(myFile);
        profile = document.getRootElement().getName().equals("profile") ? document.getRootElement() : document.getRootElement().getChild("profile");
      }
      else {
        profile = new Element("profile").setAttribute("version", "1.0");
        profile.addContent(new Element("option").setAttribute("name", "myName").setAttribute("value", "Project Default"));
        document = new Document(new Element("component").setAttribute("name", "InspectionProjectProfileManager").addContent(profile));
      }
      for (Map.Entry<String, LocalInspectionToolWrapper> entry : myTools.entrySet()) {
        HighlightDisplayKey key = HighlightDisplayKey.find(entry.getKey());
        Element tool = null;
        for (Object child : profile.getChildren("inspection_tool")) {
          if (entry.getKey().equals(((Element)child).getAttributeValue("class"))) tool = (Element)child;
        }
        if (tool == null) {
          tool = new Element("inspection_tool").setAttribute("class", entry.getKey());
          tool.setAttribute("enabled", String.valueOf(myProfile.isToolEnabled(key, null)));
          tool.setAttribute("level", myProfile.getErrorLevel(key, null).toString());
          profile.addContent(tool);
        }
        tool.removeChildren("option");
        entry.getValue().getTool().writeSettings(tool);
      }
      myFile.getParentFile().mkdirs();
      OutputStream out = new FileOutputStream(myFile);
      try {
        new org.jdom.output.XMLOutputter(org.jdom.output.Format.getPrettyFormat()).output(document, out);
      }
      finally {
        out.close();
      }
    }
    catch (org.jdom.JDOMException e) {
      throw new IOException("Can't read the inspection profile " + myFile, e);
    }
    catch (com.intellij.openapi.util.WriteExternalException e) {
      throw new IOException("Can't write the settings into " + myFile, e);
    }
  }
}
