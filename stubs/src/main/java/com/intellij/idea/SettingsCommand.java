// Part of the stand-in launcher: "settings ID DIR" opens the project in DIR and shows the settings
// page the plug-in descriptor registers with the id (<projectConfigurable instance="..." id="..."/>),
// with the pages under it, as File | Settings does: reset() fills the page, OK applies what the
// user changed. Headless, the pages are printed as text.
package com.intellij.idea;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import org.w3c.dom.Element;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsCommand {
  static final String USAGE = " | settings ID DIR";
  private final PrintStream myOut;

  public SettingsCommand(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    return args.length >= 3 && args[0].equals("settings");
  }

  public void run(String[] args) throws ConfigurationException {
    VirtualFile dir = LocalFileSystem.getInstance().findFileByIoFile(new File(args[2]));
    if (dir == null) {
      myOut.println("No such folder: " + args[2]);
      return;
    }
    Project project = OpenFileCommand.projectFor(dir);
    Configurable page = null;
    for (Element element : PluginDescriptor.getInstance().getExtensions("com.intellij.projectConfigurable")) {
      if (args[1].equals(element.getAttribute("id"))) page = create(element.getAttribute("instance"), project);
    }
    if (page == null) {
      myOut.println("No settings page registered as " + args[1]);
      return;
    }
    List<Configurable> pages = new ArrayList<Configurable>();
    pages.add(page);
    if (page instanceof Configurable.Composite) pages.addAll(Arrays.asList(((Configurable.Composite)page).getConfigurables()));
    for (Configurable each : pages) {
      DialogBuilder builder = new DialogBuilder(project);
      builder.setTitle("Settings: " + each.getDisplayName());
      builder.setCenterPanel(each.createComponent());
      each.reset();
      if (builder.showModal(true) == DialogWrapper.OK_EXIT_CODE && each.isModified()) each.apply();
      each.disposeUIResources();
    }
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
