// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Finds the extension registered for a language in the plug-in descriptor, e.g.
// <lang.parserDefinition language="CSS" implementationClass="..."/>, and creates it once.
package com.intellij.lang;

import com.intellij.idea.PluginDescriptor;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageExtension<T> {
  private final String myEpName;
  private final Map<String, T> myCache = new HashMap<String, T>();
  private final Map<String, String> myDefaults = new HashMap<String, String>();
  private final Map<String, List<T>> myAllCache = new HashMap<String, List<T>>();

  public LanguageExtension(String epName) {
    myEpName = epName;
  }

  /**
   * Unlike the platform, a dialect gets no extension of its base language here, in either method.
   */
  @SuppressWarnings("unchecked")
  public synchronized T forLanguage(Language language) {
    if (language == null) return null;
    String id = language.getID();
    if (!myCache.containsKey(id)) {
      T found = null;
      for (Element element : PluginDescriptor.getInstance().getExtensions(myEpName)) {
        if (id.equals(element.getAttribute("language"))) {
          found = (T)PluginDescriptor.instantiate(element.getAttribute("implementationClass"));
          break;
        }
      }
      if (found == null && myDefaults.containsKey(id)) found = (T)PluginDescriptor.instantiate(myDefaults.get(id));
      myCache.put(id, found);
    }
    return myCache.get(id);
  }

  /** Every extension registered for the language, in the descriptor's order (the first is {@link #forLanguage}'s). */
  @SuppressWarnings("unchecked")
  public synchronized List<T> allForLanguage(Language language) {
    if (language == null) return new ArrayList<T>();
    String id = language.getID();
    if (!myAllCache.containsKey(id)) {
      List<T> result = new ArrayList<T>();
      T first = forLanguage(language);
      if (first != null) result.add(first);
      boolean skipped = false;
      for (Element element : PluginDescriptor.getInstance().getExtensions(myEpName)) {
        if (!id.equals(element.getAttribute("language"))) continue;
        if (skipped) result.add((T)PluginDescriptor.instantiate(element.getAttribute("implementationClass")));
        skipped = true;
      }
      myAllCache.put(id, result);
    }
    return myAllCache.get(id);
  }

  /** The platform's own extension for one of its languages, used when the descriptor registers none. */
  protected void registerDefault(String languageId, String implementationClass) {
    myDefaults.put(languageId, implementationClass);
  }

  public synchronized void addExplicitExtension(Language language, T extension) {
    myCache.put(language.getID(), extension);
  }
}
