/*
 * Application-wide service holding the wizard's remembered option values as a map from identifiers
 * to Boolean or String values, stored in new_xcode_project.xml under the application config
 * directory. load and save copy the map both ways, so later edits to a caller's map do not reach
 * the stored one. getState and loadState convert the map to and from a "map" element with
 * "boolean" and "string" children carrying key and value attributes.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.containers.HashMap;

import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

@State(
  name = "XcodeNewProjectMetadata",
  storages = {
    @Storage(file = "$APP_CONFIG$/new_xcode_project.xml")
  }
)
public class NewXcodeProjectSettings implements PersistentStateComponent<Element> {

  // Only replaced as a whole by _save or refilled by loadState.
  private Map<String, Object> myData = new HashMap<String, Object>();

  public static Map<String, Object> load() {
    return ServiceManager.getService(NewXcodeProjectSettings.class)._load();
  }

  public static void save(@NotNull Map<String, Object> data) {
    ServiceManager.getService(NewXcodeProjectSettings.class)._save(data);
  }

  private Map<String, Object> _load() {
    return new HashMap<String, Object>(myData);
  }

  private void _save(final Map<String, Object> data) {
    myData = new HashMap<String, Object>(data);
  }

  // Any value that is not Boolean is written as a string through toString, so it comes back as a
  // String.
  @Override
  public Element getState() {
    final Element element = new Element("map");

    for (String key : myData.keySet()) {
      final Object value = myData.get(key);
      if (value instanceof Boolean) {
        final Element booleanElement = new Element("boolean");
        booleanElement.setAttribute("key", key);
        booleanElement.setAttribute("value", value.toString());
        element.addContent(booleanElement);
      }
      else {
        final Element stringElement = new Element("string");
        stringElement.setAttribute("key", key);
        stringElement.setAttribute("value", value.toString());
        element.addContent(stringElement);
      }
    }

    return element;
  }

  // Clears first, then reads booleans and then strings, so a key present in both ends up as a
  // String. A missing boolean value attribute reads as false.
  @Override
  public void loadState(Element state) {
    myData.clear();

    List booleans = state.getChildren("boolean");
    for (Object o : booleans) {
      if (o instanceof Element) {
        final Element element = (Element)o;
        myData.put(element.getAttributeValue("key"), Boolean.valueOf(element.getAttributeValue("value")));
      }
    }

    List strings = state.getChildren("string");
    for (Object o : strings) {
      if (o instanceof Element) {
        final Element element = (Element)o;
        myData.put(element.getAttributeValue("key"), element.getAttributeValue("value"));
      }
    }
  }
}
