// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class XmlSerializerUtil {
  /** Copies every field of the bean's class (and its superclasses) from one bean to the other. */
  public static <T> void copyBean(T from, T to) {
    for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        // Copies every non-static field, private ones too, while the platform copies only the
        // serialized properties.
        if (Modifier.isStatic(field.getModifiers())) continue;
        try {
          field.setAccessible(true);
          field.set(to, field.get(from));
        }
        catch (Exception e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }
}
