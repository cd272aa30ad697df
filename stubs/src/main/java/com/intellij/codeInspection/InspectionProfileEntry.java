// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;

public abstract class InspectionProfileEntry {
  public abstract String getShortName();

  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  /** Reads the tool's public fields from its <option name="..." value="..."/> children (a list from the option's own children). */
  public void readSettings(org.jdom.Element node) throws com.intellij.openapi.util.InvalidDataException {
    for (Object child : node.getChildren("option")) {
      org.jdom.Element option = (org.jdom.Element)child;
      try {
        java.lang.reflect.Field field = getClass().getField(option.getAttributeValue("name"));
        String value = option.getAttributeValue("value");
        // Only String, boolean, int and JDOMExternalizable fields are read here; another type
        // keeps its value, where the platform also reads types such as long and double.
        if (field.getType() == String.class) field.set(this, value);
        else if (field.getType() == boolean.class) field.setBoolean(this, Boolean.parseBoolean(value));
        else if (field.getType() == int.class) field.setInt(this, Integer.parseInt(value));
        else if (com.intellij.openapi.util.JDOMExternalizable.class.isAssignableFrom(field.getType())) {
          com.intellij.openapi.util.JDOMExternalizable list = (com.intellij.openapi.util.JDOMExternalizable)field.getType().newInstance();
          list.readExternal(option);
          field.set(this, list);
        }
      }
      catch (Exception e) {
        com.intellij.openapi.util.InvalidDataException invalid = new com.intellij.openapi.util.InvalidDataException();
        invalid.initCause(e);
        throw invalid;
      }
    }
  }

  /** Writes the tool's public fields as <option name="..." value="..."/> children (a list as the option's own children). */
  public void writeSettings(org.jdom.Element node) throws com.intellij.openapi.util.WriteExternalException {
    for (java.lang.reflect.Field field : getClass().getFields()) {
      if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) continue;
      try {
        org.jdom.Element option = new org.jdom.Element("option").setAttribute("name", field.getName());
        if (field.get(this) instanceof com.intellij.openapi.util.JDOMExternalizable) ((com.intellij.openapi.util.JDOMExternalizable)field.get(this)).writeExternal(option);
        else option.setAttribute("value", String.valueOf(field.get(this)));
        node.addContent(option);
      }
      catch (IllegalAccessException e) {
        throw (com.intellij.openapi.util.WriteExternalException)new com.intellij.openapi.util.WriteExternalException().initCause(e);
      }
    }
  }
}
