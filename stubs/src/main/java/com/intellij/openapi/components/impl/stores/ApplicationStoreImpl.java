// Stand-in for the IDE platform's class of this name: it keeps the application's @State components
// in the config folder's options/ under their @Storage file ($APP_CONFIG$/other.xml), as the
// platform does, each as <component name="..."> of <application>: a state that is an element gives
// the component's content, a bean its public fields as <option name="..." value="..."/> (booleans,
// numbers and strings). A component's state is loaded when its service is made and saved when the
// application exits.
package com.intellij.openapi.components.impl.stores;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.StoragePathMacros;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ApplicationStoreImpl {
  private static final List<PersistentStateComponent<?>> ourComponents = new ArrayList<PersistentStateComponent<?>>();

  /** Gives the component the state its storage file holds, if any, and keeps it to be saved. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static synchronized void load(PersistentStateComponent component) {
    State state = component.getClass().getAnnotation(State.class);
    // Only the first storage counts, and only under $APP_CONFIG$; other components are neither
    // loaded nor saved, unlike the platform.
    if (state == null || !state.storages()[0].file().startsWith(StoragePathMacros.APP_CONFIG + "/")) return;
    ourComponents.add(component);
    Element element = find(read(file(state)), state.name());
    if (element == null) return;
    Object current = component.getState();
    if (current instanceof Element || current == null) {
      component.loadState(element);
      return;
    }
    try {
      Object bean = current.getClass().getConstructor().newInstance();
      for (Object child : element.getChildren("option")) {
        Element option = (Element)child;
        Field field = bean.getClass().getField(option.getAttributeValue("name"));
        String value = option.getAttributeValue("value");
        // Only boolean and int fields are converted; any other field must be a String, unlike the
        // platform's serializer.
        field.set(bean, field.getType() == boolean.class ? (Object)Boolean.valueOf(value) : field.getType() == int.class ? (Object)Integer.valueOf(value) : value);
      }
      component.loadState(bean);
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + state.name() + " of " + file(state), e);
    }
  }

  /** Writes the state of each loaded component into its storage file. */
  public static synchronized void saveAll() {
    for (PersistentStateComponent<?> each : ourComponents) {
      State state = each.getClass().getAnnotation(State.class);
      Object current = each.getState();
      if (current == null) continue;
      Element element;
      if (current instanceof Element) element = ((Element)((Element)current).clone()).setName("component");
      else {
        element = new Element("component");
        for (Field field : current.getClass().getFields()) {
          if (Modifier.isStatic(field.getModifiers())) continue;
          try {
            element.addContent(new Element("option").setAttribute("name", field.getName()).setAttribute("value", String.valueOf(field.get(current))));
          }
          catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
      }
      element.setAttribute("name", state.name());
      write(file(state), element);
    }
  }

  /** Puts the component element into the file in place of the one of its name. */
  public static synchronized void write(File file, Element component) {
    Element root = read(file);
    Element old = find(root, component.getAttributeValue("name"));
    if (old != null) root.removeContent(old);
    root.addContent(component);
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      new XMLOutputter(Format.getPrettyFormat()).output(root, out);
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot write " + file, e);
    }
  }

  /** The file's <application> element, empty when there is no file. */
  public static Element read(File file) {
    try {
      return file.isFile() ? new SAXBuilder().build(file).getRootElement() : new Element("application");
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + file, e);
    }
  }

  /** The root's component of that name, or null. */
  public static Element find(Element root, String name) {
    for (Object child : root.getChildren("component")) {
      if (name.equals(((Element)child).getAttributeValue("name"))) return (Element)child;
    }
    return null;
  }

  private static File file(State state) {
    return new File(PathManager.getConfigPath(), "options" + state.storages()[0].file().substring(StoragePathMacros.APP_CONFIG.length()));
  }
}
