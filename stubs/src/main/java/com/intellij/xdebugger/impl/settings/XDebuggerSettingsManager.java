// Stand-in for the IDE platform's class of this name: it keeps the registered debugger settings in
// the config folder's options/debugger.xml, as the platform does, each debugger's state under its
// id as <option name="..." value="..."/> of its public fields and bean properties (booleans,
// numbers, strings and enum constants), when their page applies them and when the application exits.
package com.intellij.xdebugger.impl.settings;

import com.intellij.openapi.application.PathManager;
import com.intellij.xdebugger.settings.XDebuggerSettings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class XDebuggerSettingsManager {
  private static final java.util.Set<XDebuggerSettings<?>> ourLoaded = new java.util.HashSet<XDebuggerSettings<?>>();

  /** The registered debugger settings, each with its stored state. */
  public static synchronized java.util.List<XDebuggerSettings<?>> getSettings() {
    java.util.List<XDebuggerSettings<?>> result = new java.util.ArrayList<XDebuggerSettings<?>>();
    for (XDebuggerSettings<?> each : XDebuggerSettings.EXTENSION_POINT.getExtensionList()) {
      if (ourLoaded.add(each)) loadState(each);
      result.add(each);
    }
    return result;
  }
  private static File file() {
    return new File(PathManager.getConfigPath(), "options/debugger.xml");
  }

  /** Gives the settings the state stored for their id, if any. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void loadState(XDebuggerSettings settings) {
    if (!file().isFile()) return;
    try {
      NodeList debuggers = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file()).getElementsByTagName("debugger");
      for (int i = 0; i < debuggers.getLength(); i++) {
        Element debugger = (Element)debuggers.item(i);
        if (!debugger.getAttribute("id").equals(settings.getId())) continue;
        Object state = settings.getState().getClass().getConstructor().newInstance();
        NodeList options = debugger.getElementsByTagName("option");
        for (int j = 0; j < options.getLength(); j++) {
          Element option = (Element)options.item(j);
          set(state, option.getAttribute("name"), option.getAttribute("value"));
        }
        settings.loadState(state);
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + file(), e);
    }
  }

  /** Stores the state of each registered debugger's settings, once read (at exit too, as the platform saves its settings). */
  public static synchronized void saveState() {
    if (ourLoaded.isEmpty()) return;
    try {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element component = document.createElement("component");
      component.setAttribute("name", "XDebuggerSettings");
      Element debuggers = document.createElement("debuggers");
      Element application = document.createElement("application");
      document.appendChild(application).appendChild(component).appendChild(debuggers);
      for (XDebuggerSettings<?> each : XDebuggerSettings.EXTENSION_POINT.getExtensionList()) {
        Element debugger = document.createElement("debugger");
        debugger.setAttribute("id", each.getId());
        Element configuration = document.createElement("configuration");
        debuggers.appendChild(debugger).appendChild(configuration);
        Object state = each.getState();
        for (Field field : state.getClass().getFields()) {
          if (!Modifier.isStatic(field.getModifiers())) option(configuration, field.getName(), field.get(state));
        }
        for (Method getter : state.getClass().getMethods()) {
          String name = getter.getName();
          // Only get-prefixed getters with a one-argument setter of the same name count, so a
          // boolean property read through an is-getter is not written, whereas the platform's
          // serializer also reads is-getters.
          if (name.startsWith("get") && getter.getParameterCount() == 0 && setter(state.getClass(), name.substring(3)) != null) {
            option(configuration, name.substring(3, 4).toLowerCase() + name.substring(4), getter.invoke(state));
          }
        }
      }
      file().getParentFile().mkdirs();
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(document), new StreamResult(file()));
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot write " + file(), e);
    }
  }

  private static void option(Element parent, String name, Object value) {
    Element option = parent.getOwnerDocument().createElement("option");
    option.setAttribute("name", name);
    option.setAttribute("value", value instanceof Enum ? ((Enum<?>)value).name() : String.valueOf(value));
    parent.appendChild(option);
  }

  private static Method setter(Class<?> type, String property) {
    for (Method each : type.getMethods()) {
      if (each.getName().equals("set" + property) && each.getParameterCount() == 1) return each;
    }
    return null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void set(Object state, String name, String value) throws Exception {
    Method setter = setter(state.getClass(), name.substring(0, 1).toUpperCase() + name.substring(1));
    Class<?> type;
    try {
      Field field = state.getClass().getField(name);
      type = field.getType();
      field.set(state, convert(type, value));
    }
    catch (NoSuchFieldException e) {
      if (setter != null) setter.invoke(state, convert(setter.getParameterTypes()[0], value));
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object convert(Class<?> type, String value) {
    if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(value);
    if (type == int.class || type == Integer.class) return Integer.valueOf(value);
    if (type.isEnum()) return Enum.valueOf((Class<Enum>)type, value);
    return value;
  }
}
