// Part of the stand-in launcher: "settings [ID [DIR]]" shows the settings page registered in the
// plug-in descriptor whose id (or display name) is ID, with the pages under it, in a dialog as
// File | Settings does: real under a display, printed as text when headless. createComponent() then reset() fill
// the page, OK applies a modified page. An application page (<applicationConfigurable instance="..."/>)
// needs no DIR; a project page (<projectConfigurable instance="..." id="..."/>) is shown for the
// project in DIR. Without ID it lists the registered application pages. The pages of the registered
// debugger settings (<xdebugger.settings>) stand under Debugger, as "Debugger | NAME"; what they
// apply is kept by XDebuggerSettingsManager. Headless, KEY=VALUE arguments answer the page as
// HeadlessDialogs says, and OK is pressed.
package com.intellij.idea;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.HeadlessDialogs;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.impl.settings.XDebuggerSettingsManager;
import com.intellij.xdebugger.settings.XDebuggerSettings;

import org.w3c.dom.Element;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsCommand {
  static final String USAGE = " | settings [ID [DIR]] [KEY=VALUE...]";
  private final PrintStream myOut;

  public SettingsCommand(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    return args.length >= 1 && args[0].equals("settings");
  }

  public void run(String[] args) throws ConfigurationException {
    List<String> rest = new ArrayList<String>();
    for (String each : args) {
      if (each.matches("[A-Z][\\w -]*=.*")) HeadlessDialogs.setAnswer(each.substring(0, each.indexOf('=')), each.substring(each.indexOf('=') + 1));
      else rest.add(each);
    }
    if (rest.size() < args.length) Messages.setTestDialog(message -> Messages.OK);
    args = rest.toArray(new String[0]);
    for (XDebuggerSettings<?> each : XDebuggerSettingsManager.getSettings()) {
      Configurable configurable = each.createConfigurable();
      String id = ((SearchableConfigurable)configurable).getId();
      if (args.length < 2) {
        myOut.println(id + "  (Debugger | " + configurable.getDisplayName() + ")");
      }
      else if (args[1].equals(id)) {
        show(configurable, null);
        XDebuggerSettingsManager.saveState();
        return;
      }
    }
    if (args.length >= 3) {
      showProjectPage(args[1], args[2]);
      return;
    }
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.applicationConfigurable")) {
      Configurable configurable = (Configurable)PluginDescriptor.instantiate(each.getAttribute("instance"));
      String id = configurable instanceof SearchableConfigurable ? ((SearchableConfigurable)configurable).getId() : each.getAttribute("id");
      if (args.length < 2) {
        myOut.println(id + "  (" + configurable.getDisplayName() + ")");
      }
      else if (args[1].equals(id) || args[1].equals(configurable.getDisplayName())) {
        show(configurable, null);
        return;
      }
    }
    if (args.length >= 2) myOut.println("No settings page registered as " + args[1]);
  }

  private void showProjectPage(String id, String path) throws ConfigurationException {
    VirtualFile dir = LocalFileSystem.getInstance().findFileByIoFile(new File(path));
    if (dir == null) {
      myOut.println("No such folder: " + path);
      return;
    }
    Project project = OpenFileCommand.projectFor(dir);
    Configurable page = null;
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.projectConfigurable")) {
      if (id.equals(element.getAttribute("id"))) page = create(element.getAttribute("instance"), project);
    }
    if (page == null) {
      myOut.println("No settings page registered as " + id);
      return;
    }
    List<Configurable> pages = new ArrayList<Configurable>();
    pages.add(page);
    if (page instanceof Configurable.Composite) pages.addAll(Arrays.asList(((Configurable.Composite)page).getConfigurables()));
    for (Configurable each : pages) show(each, project);
  }

  private static void show(Configurable configurable, Project project) throws ConfigurationException {
    DialogBuilder builder = project == null ? new DialogBuilder((java.awt.Component)null) : new DialogBuilder(project);
    builder.setTitle("Settings | " + configurable.getDisplayName());
    builder.setCenterPanel(configurable.createComponent());
    configurable.reset();
    if (builder.showModal(true) == DialogWrapper.OK_EXIT_CODE && configurable.isModified()) configurable.apply();
    configurable.disposeUIResources();
  }

  private static Configurable create(String className, Project project) {
    try {
      return (Configurable)Class.forName(className).getConstructor(Project.class).newInstance(project);
    }
    catch (ReflectiveOperationException e) {
      return (Configurable)PluginDescriptor.instantiate(className);
    }
  }
}
