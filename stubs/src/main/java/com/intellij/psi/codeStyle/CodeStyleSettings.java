// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The code style: indent options, and the custom settings of each language, created on first use;
// read and written as the platform keeps them in a project's .idea (see CodeStyleSettingsManager).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.fileTypes.FileType;

import org.jdom.Element;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class CodeStyleSettings {
  private final Map<Class<?>, CustomCodeStyleSettings> myCustomSettings = new HashMap<Class<?>, CustomCodeStyleSettings>();
  private final IndentOptions myIndentOptions = new IndentOptions();

  public static class IndentOptions extends CommonCodeStyleSettings.IndentOptions {
  }

  public IndentOptions getIndentOptions(FileType fileType) {
    // a language whose registered provider has an indent options editor has indent options of its own
    if (fileType instanceof com.intellij.openapi.fileTypes.LanguageFileType) {
      LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(((com.intellij.openapi.fileTypes.LanguageFileType)fileType).getLanguage());
      if (provider != null && provider.getIndentOptionsEditor() != null) {
        // A copy, so changes miss the language's settings; the platform returns the options
        // themselves.
        IndentOptions options = new IndentOptions();
        com.intellij.util.xmlb.XmlSerializerUtil.copyBean(getCommonSettings(provider.getLanguage()).getIndentOptions(), options);
        return options;
      }
    }
    return myIndentOptions;
  }

  public synchronized <T extends CustomCodeStyleSettings> T getCustomSettings(Class<T> aClass) {
    CustomCodeStyleSettings settings = myCustomSettings.get(aClass);
    if (settings == null) {
      try {
        settings = aClass.getConstructor(CodeStyleSettings.class).newInstance(this);
      }
      catch (Exception e) {
        throw new IllegalStateException("Can't create " + aClass, e);
      }
      myCustomSettings.put(aClass, settings);
      Element stored = myStoredCustom.remove(settings.getTagName());
      if (stored != null) readOptions(stored, settings);
    }
    return aClass.cast(settings);
  }

  private final Map<com.intellij.lang.Language, CommonCodeStyleSettings> myCommonSettings = new HashMap<com.intellij.lang.Language, CommonCodeStyleSettings>();

  /** The language's common settings: the defaults its registered provider gives, else the platform's. */
  public synchronized CommonCodeStyleSettings getCommonSettings(com.intellij.lang.Language language) {
    CommonCodeStyleSettings settings = myCommonSettings.get(language);
    if (settings == null) {
      LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(language);
      settings = provider == null ? null : provider.getDefaultCommonSettings();
      if (settings == null) settings = new CommonCodeStyleSettings(language);
      myCommonSettings.put(language, settings);
      Element stored = myStoredCommon.remove(language.getID());
      if (stored != null) readCommon(stored, settings);
    }
    return settings;
  }

  // The kept settings of the custom classes and languages not made yet, by tag name and language id.
  private final Map<String, Element> myStoredCustom = new HashMap<String, Element>();
  private final Map<String, Element> myStoredCommon = new HashMap<String, Element>();

  /**
   * Reads the settings as the platform keeps them: each custom settings class under its tag name,
   * each language's common settings as <codeStyleSettings language="ID"> with its <indentOptions>,
   * each as <option name="FIELD" value="..."/>.
   */
  public synchronized void readExternal(Element element) {
    for (Object each : element.getChildren()) {
      Element child = (Element)each;
      if (child.getName().equals("codeStyleSettings")) myStoredCommon.put(child.getAttributeValue("language"), child);
      else myStoredCustom.put(child.getName(), child);
    }
    for (CustomCodeStyleSettings each : myCustomSettings.values()) {
      Element stored = myStoredCustom.remove(each.getTagName());
      if (stored != null) readOptions(stored, each);
    }
    for (CommonCodeStyleSettings each : myCommonSettings.values()) {
      Element stored = myStoredCommon.remove(each.getLanguage().getID());
      if (stored != null) readCommon(stored, each);
    }
  }

  /** Writes the options that differ from their defaults, as readExternal reads them. */
  public synchronized void writeExternal(Element element) {
    for (CustomCodeStyleSettings each : myCustomSettings.values()) {
      Element custom = new Element(each.getTagName());
      try {
        writeOptions(custom, each, each.getClass().getConstructor(CodeStyleSettings.class).newInstance(new CodeStyleSettings()));
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
      if (!custom.getChildren().isEmpty()) element.addContent(custom);
    }
    for (CommonCodeStyleSettings each : myCommonSettings.values()) {
      CommonCodeStyleSettings defaults = new CodeStyleSettings().getCommonSettings(each.getLanguage());
      Element common = new Element("codeStyleSettings").setAttribute("language", each.getLanguage().getID());
      writeOptions(common, each, defaults);
      Element indent = new Element("indentOptions");
      writeOptions(indent, each.getIndentOptions(), defaults.getIndentOptions());
      if (!indent.getChildren().isEmpty()) common.addContent(indent);
      if (!common.getChildren().isEmpty()) element.addContent(common);
    }
    for (Element each : myStoredCustom.values()) element.addContent((Element)each.clone());
    for (Element each : myStoredCommon.values()) element.addContent((Element)each.clone());
  }

  private static void readCommon(Element element, CommonCodeStyleSettings settings) {
    readOptions(element, settings);
    Element indent = element.getChild("indentOptions");
    if (indent != null) readOptions(indent, settings.getIndentOptions());
  }

  private static void readOptions(Element element, Object settings) {
    for (Object each : element.getChildren("option")) {
      Element option = (Element)each;
      try {
        Field field = settings.getClass().getField(option.getAttributeValue("name"));
        String value = option.getAttributeValue("value");
        field.set(settings, field.getType() == boolean.class ? (Object)Boolean.valueOf(value) : field.getType() == int.class ? (Object)Integer.valueOf(value) : value);
      }
      catch (ReflectiveOperationException e) {
        // an option this build has no field for is left out
      }
    }
  }

  private static void writeOptions(Element element, Object settings, Object defaults) {
    for (Field field : settings.getClass().getFields()) {
      if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
      try {
        Object value = field.get(settings);
        if (value != null && !value.equals(field.get(defaults)) && (value instanceof Boolean || value instanceof Integer || value instanceof String)) {
          element.addContent(new Element("option").setAttribute("name", field.getName()).setAttribute("value", String.valueOf(value)));
        }
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
