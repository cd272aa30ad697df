// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The annotators the descriptor registers for a language: every <annotator language="..."/>.
package com.intellij.lang;

import com.intellij.idea.PluginDescriptor;
import com.intellij.lang.annotation.Annotator;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class LanguageAnnotators {
  public static final LanguageAnnotators INSTANCE = new LanguageAnnotators();

  /**
   * Makes new annotators on every call here; the platform keeps one of each.
   */
  public List<Annotator> allForLanguage(Language language) {
    List<Annotator> result = new ArrayList<Annotator>();
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.annotator")) {
      if (language != null && language.getID().equals(element.getAttribute("language"))) {
        result.add((Annotator)PluginDescriptor.instantiate(element.getAttribute("implementationClass")));
      }
    }
    return result;
  }
}
