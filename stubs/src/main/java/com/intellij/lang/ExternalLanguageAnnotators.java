// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The external annotators the descriptor registers for a language: every <externalAnnotator language="..."/>.
package com.intellij.lang;

import com.intellij.idea.PluginDescriptor;
import com.intellij.lang.annotation.ExternalAnnotator;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

public class ExternalLanguageAnnotators {
  public static final ExternalLanguageAnnotators INSTANCE = new ExternalLanguageAnnotators();

  public List<ExternalAnnotator> allForLanguage(Language language) {
    List<ExternalAnnotator> result = new ArrayList<ExternalAnnotator>();
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.externalAnnotator")) {
      if (language != null && language.getID().equals(element.getAttribute("language"))) {
        // New instances each call; the platform creates each extension once.
        result.add((ExternalAnnotator)PluginDescriptor.instantiate(element.getAttribute("implementationClass")));
      }
    }
    return result;
  }
}
