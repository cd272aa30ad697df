// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The inspections' settings: each tool's state, level and options as the profile file gives them
// (<inspection_tool class="ID" enabled="true" level="ERROR"><option name=".." value=".."/></inspection_tool>),
// else as the plug-in descriptor registers the tool (enabledByDefault, level).
package com.intellij.codeInspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.ex.InspectionToolRegistrar;
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.idea.PluginDescriptor;
import com.intellij.psi.PsiElement;

import java.util.HashMap;
import java.util.Map;

public class InspectionProfile {
  private final Map<String, org.jdom.Element> myToolSettings = new HashMap<String, org.jdom.Element>();
  private final Map<String, LocalInspectionToolWrapper> myTools = new HashMap<String, LocalInspectionToolWrapper>();

  /** A profile read from its file's root element; null for the defaults. */
  public InspectionProfile(org.jdom.Element profile) {
    if (profile == null) return;
    for (Object child : profile.getChildren("inspection_tool")) {
      myToolSettings.put(((org.jdom.Element)child).getAttributeValue("class"), (org.jdom.Element)child);
    }
  }

  /**
   * The element argument is ignored: one set of settings serves every place in the file, whereas
   * the platform chooses the settings of the scope the element falls in.
   */
  public synchronized LocalInspectionToolWrapper getInspectionTool(String shortName, PsiElement element) {
    if (!myTools.containsKey(shortName)) {
      LocalInspectionTool registered = InspectionToolRegistrar.findTool(shortName);
      LocalInspectionToolWrapper wrapper = null;
      if (registered != null) {
        LocalInspectionTool tool = (LocalInspectionTool)PluginDescriptor.instantiate(registered.getClass().getName());
        if (myToolSettings.containsKey(shortName)) {
          try {
            tool.readSettings(myToolSettings.get(shortName));
          }
          catch (com.intellij.openapi.util.InvalidDataException e) {
            throw new IllegalStateException("Bad settings of the inspection " + shortName, e);
          }
        }
        wrapper = new LocalInspectionToolWrapper(tool);
      }
      myTools.put(shortName, wrapper);
    }
    return myTools.get(shortName);
  }

  public boolean isToolEnabled(HighlightDisplayKey key, PsiElement element) {
    org.jdom.Element settings = myToolSettings.get(key.toString());
    if (settings != null) return Boolean.parseBoolean(settings.getAttributeValue("enabled"));
    org.w3c.dom.Element registered = registration(key.toString());
    if (registered != null && registered.hasAttribute("enabledByDefault")) return Boolean.parseBoolean(registered.getAttribute("enabledByDefault"));
    LocalInspectionTool tool = InspectionToolRegistrar.findTool(key.toString());
    return tool != null && tool.isEnabledByDefault();
  }

  /**
   * Only ERROR, WARNING and WEAK_WARNING are matched by name, so any other level name falls back
   * to the tool's default level, whereas the platform also finds its other severities; the element
   * is ignored here as well.
   */
  public HighlightDisplayLevel getErrorLevel(HighlightDisplayKey key, PsiElement element) {
    org.jdom.Element settings = myToolSettings.get(key.toString());
    String level = settings != null ? settings.getAttributeValue("level") : null;
    org.w3c.dom.Element registered = registration(key.toString());
    if (level == null && registered != null && registered.hasAttribute("level")) level = registered.getAttribute("level");
    if (level != null) {
      for (HighlightDisplayLevel each : new HighlightDisplayLevel[]{HighlightDisplayLevel.ERROR, HighlightDisplayLevel.WARNING, HighlightDisplayLevel.WEAK_WARNING}) {
        if (each.toString().equals(level)) return each;
      }
    }
    LocalInspectionTool tool = InspectionToolRegistrar.findTool(key.toString());
    return tool != null ? tool.getDefaultLevel() : HighlightDisplayLevel.WARNING;
  }

  private static org.w3c.dom.Element registration(String shortName) {
    for (org.w3c.dom.Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.localInspection")) {
      if (shortName.equals(element.getAttribute("shortName"))) return element;
    }
    return null;
  }
}
