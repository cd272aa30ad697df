// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The extensions of a point are the descriptor's elements of that qualified name, each created
// once from its "implementation" or "implementationClass" attribute.
package com.intellij.openapi.extensions;

import com.intellij.idea.PluginDescriptor;

import org.w3c.dom.Element;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ExtensionPointName<T> {
  private final String myName;
  private List<T> myExtensions;

  public ExtensionPointName(String name) {
    myName = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<T>(name);
  }

  @SuppressWarnings("unchecked")
  public synchronized List<T> getExtensionList() {
    if (myExtensions == null) {
      myExtensions = new ArrayList<T>();
      for (Element element : PluginDescriptor.getInstance().getExtensions(myName)) {
        String className = element.getAttribute("implementation");
        if (className.isEmpty()) className = element.getAttribute("implementationClass");
        myExtensions.add((T)PluginDescriptor.instantiate(className));
      }
    }
    return myExtensions;
  }

  /** An array of the interface the descriptor declares for the point (<extensionPoint interface=...>). */
  @SuppressWarnings("unchecked")
  public T[] getExtensions() {
    List<T> list = getExtensionList();
    Element point = PluginDescriptor.getInstance().getExtensionPoint(myName);
    // An undeclared point gives an empty Object array here, where the platform rejects an
    // extension point it does not know.
    Class<?> type = Object.class;
    try {
      if (point != null) type = Class.forName(point.getAttribute("interface"));
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("No interface class for the extension point " + myName, e);
    }
    return list.toArray((T[])Array.newInstance(type, list.size()));
  }

  /** The extension of the point that is an instance of the class, or null. */
  public <V extends T> V findExtension(Class<V> instanceOf) {
    for (T extension : getExtensionList()) {
      if (instanceOf.isInstance(extension)) return instanceOf.cast(extension);
    }
    return null;
  }
}
