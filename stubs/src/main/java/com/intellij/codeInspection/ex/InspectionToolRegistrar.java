// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The local inspections the plug-in descriptor registers, one instance each: every
// <localInspection implementationClass="..."/> and every class an <inspectionToolProvider
// implementation="..."/> lists, then the platform's own spell-checking inspection.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.InspectionToolProvider;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.idea.PluginDescriptor;
import com.intellij.spellchecker.inspections.SpellCheckingInspection;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class InspectionToolRegistrar {
  private static List<LocalInspectionTool> ourTools;

  public static synchronized List<LocalInspectionTool> getLocalInspections() {
    // Built once and shared, so every caller gets the same tool instances, unlike the platform,
    // which creates fresh tools.
    if (ourTools == null) {
      List<LocalInspectionTool> tools = new ArrayList<LocalInspectionTool>();
      PluginDescriptor descriptor = PluginDescriptor.getInstance();
      for (Element element : descriptor.getExtensions("com.intellij.localInspection")) {
        tools.add((LocalInspectionTool)PluginDescriptor.instantiate(element.getAttribute("implementationClass")));
      }
      for (Element element : descriptor.getExtensions("com.intellij.inspectionToolProvider")) {
        InspectionToolProvider provider = (InspectionToolProvider)PluginDescriptor.instantiate(element.getAttribute("implementation"));
        for (Class<?> toolClass : provider.getInspectionClasses()) {
          tools.add((LocalInspectionTool)PluginDescriptor.instantiate(toolClass.getName()));
        }
      }
      tools.add(new SpellCheckingInspection());
      ourTools = tools;
    }
    return ourTools;
  }

  public static LocalInspectionTool findTool(String shortName) {
    for (LocalInspectionTool tool : getLocalInspections()) {
      if (tool.getShortName().equals(shortName)) return tool;
    }
    return null;
  }
}
