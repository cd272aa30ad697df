// Part of the stand-in launcher: the plug-in descriptor META-INF/plugin.xml as read at start.
// Extensions are listed by their qualified name, e.g. "com.intellij.fileTypeFactory" for a
// <fileTypeFactory> element inside <extensions defaultExtensionNs="com.intellij">.
package com.intellij.idea;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PluginDescriptor {
  private static PluginDescriptor ourInstance;
  private final Document myDocument;

  private PluginDescriptor(Document document) {
    myDocument = document;
  }

  public static synchronized PluginDescriptor getInstance() {
    if (ourInstance == null) {
      InputStream in = PluginDescriptor.class.getClassLoader().getResourceAsStream("META-INF/plugin.xml");
      if (in == null) throw new IllegalStateException("No plug-in descriptor META-INF/plugin.xml on the class path");
      try {
        try {
          ourInstance = new PluginDescriptor(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
        }
        finally {
          in.close();
        }
      }
      catch (Exception e) {
        throw new IllegalStateException("Can't read the plug-in descriptor", e);
      }
    }
    return ourInstance;
  }

  /** The elements of a components section, e.g. "application-components". */
  public List<Element> getComponents(String section) {
    List<Element> result = new ArrayList<Element>();
    NodeList sections = myDocument.getElementsByTagName(section);
    for (int i = 0; i < sections.getLength(); i++) {
      NodeList list = ((Element)sections.item(i)).getElementsByTagName("component");
      for (int j = 0; j < list.getLength(); j++) result.add((Element)list.item(j));
    }
    return result;
  }

  public List<Element> getExtensions(String qualifiedName) {
    List<Element> result = new ArrayList<Element>();
    NodeList sections = myDocument.getElementsByTagName("extensions");
    for (int i = 0; i < sections.getLength(); i++) {
      Element section = (Element)sections.item(i);
      String ns = section.getAttribute("defaultExtensionNs");
      for (Node child = section.getFirstChild(); child != null; child = child.getNextSibling()) {
        // Only the defaultExtensionNs attribute gives the namespace in this stub, unlike the
        // platform, which also takes the older xmlns attribute on <extensions>, so extensions
        // declared that way are not found here.
        if (child instanceof Element && qualifiedName.equals((ns.isEmpty() ? "" : ns + ".") + child.getNodeName())) {
          result.add((Element)child);
        }
      }
    }
    return result;
  }

  /** The declaration <extensionPoint qualifiedName="..." interface="..."/> of an extension point, or null. */
  public Element getExtensionPoint(String qualifiedName) {
    NodeList list = myDocument.getElementsByTagName("extensionPoint");
    for (int i = 0; i < list.getLength(); i++) {
      Element element = (Element)list.item(i);
      if (qualifiedName.equals(element.getAttribute("qualifiedName"))) return element;
    }
    return null;
  }

  /** The registered action <action id="..." class="..."/> of the id, or null. */
  public Element getAction(String id) {
    NodeList list = myDocument.getElementsByTagName("action");
    for (int i = 0; i < list.getLength(); i++) {
      Element element = (Element)list.item(i);
      if (id.equals(element.getAttribute("id"))) return element;
    }
    return platformAction(id);
  }

  public static String text(Element parent, String tag) {
    NodeList list = parent.getElementsByTagName(tag);
    return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
  }

  public static Object instantiate(String className) {
    try {
      java.lang.reflect.Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (Exception e) {
      throw new IllegalStateException("Can't create " + className, e);
    }
  }

  /** An action of the platform itself (idea/PlatformActions.xml), which plug-ins fill with their handlers. */
  private static Element platformAction(String id) {
    try (InputStream in = PluginDescriptor.class.getClassLoader().getResourceAsStream("idea/PlatformActions.xml")) {
      NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("action");
      for (int i = 0; i < list.getLength(); i++) {
        if (id.equals(((Element)list.item(i)).getAttribute("id"))) return (Element)list.item(i);
      }
      return null;
    }
    catch (Exception e) {
      throw new IllegalStateException("Can't read the platform's actions", e);
    }
  }
}
