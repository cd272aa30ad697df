// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies a bean's public fields.
 */
public class XmlSerializerUtil {
  public static <T> void copyBean(T from, T to) {
    for (Field each : from.getClass().getFields()) {
      if (Modifier.isStatic(each.getModifiers()) || Modifier.isFinal(each.getModifiers())) continue;
      try {
        each.set(to, each.get(from));
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
