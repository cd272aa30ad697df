// Part of the stand-in launcher: "settings [ID]" shows the settings page registered in the plug-in
// descriptor (<applicationConfigurable instance="..."/>) whose id (or display name) is ID, in a
// dialog as File | Settings does: real under a display, printed as text when headless. OK applies
// a modified page. Without ID it lists the registered pages.
package com.intellij.idea;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;

import org.w3c.dom.Element;

import java.io.PrintStream;

public class SettingsCommand {
  static final String USAGE = " | settings [ID]";
  private final PrintStream myOut;

  public SettingsCommand(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    return args.length >= 1 && args[0].equals("settings");
  }

  public void run(String[] args) throws ConfigurationException {
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.applicationConfigurable")) {
      Configurable configurable = (Configurable)PluginDescriptor.instantiate(each.getAttribute("instance"));
      String id = configurable instanceof SearchableConfigurable ? ((SearchableConfigurable)configurable).getId() : each.getAttribute("id");
      if (args.length < 2) {
        myOut.println(id + "  (" + configurable.getDisplayName() + ")");
      }
      else if (args[1].equals(id) || args[1].equals(configurable.getDisplayName())) {
        show(configurable);
        return;
      }
    }
    if (args.length >= 2) myOut.println("No settings page registered as " + args[1]);
  }

  private void show(Configurable configurable) throws ConfigurationException {
    DialogBuilder builder = new DialogBuilder((java.awt.Component)null);
    builder.setTitle("Settings | " + configurable.getDisplayName());
    configurable.reset();
    builder.setCenterPanel(configurable.createComponent());
    if (builder.showModal(true) == DialogWrapper.OK_EXIT_CODE && configurable.isModified()) configurable.apply();
    configurable.disposeUIResources();
  }
}
