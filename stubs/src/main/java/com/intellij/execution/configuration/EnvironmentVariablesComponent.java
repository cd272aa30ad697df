// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.configuration;

import org.jdom.Element;

import java.util.Map;

public class EnvironmentVariablesComponent {
  private static final String ENVS = "envs";
  private static final String ENV = "env";

  /**
   * Reads &lt;envs&gt;&lt;env name=".." value=".."/&gt;...&lt;/envs&gt; into the map.
   */
  public static void readExternal(Element element, Map<String, String> envs) {
    Element envsElement = element.getChild(ENVS);
    if (envsElement == null) return;
    for (Object each : envsElement.getChildren(ENV)) {
      Element env = (Element)each;
      String name = env.getAttributeValue("name");
      String value = env.getAttributeValue("value");
      if (name != null && value != null) envs.put(name, value);
    }
  }

  public static void writeExternal(Element element, Map<String, String> envs) {
    Element envsElement = new Element(ENVS);
    for (Map.Entry<String, String> each : envs.entrySet()) {
      envsElement.addContent(new Element(ENV).setAttribute("name", each.getKey()).setAttribute("value", each.getValue()));
    }
    element.addContent(envsElement);
  }
}
