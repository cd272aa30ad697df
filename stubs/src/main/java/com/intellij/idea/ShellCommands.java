// Part of the stand-in launcher, the product shell around a project: "statistics [PROJECT]" prints
// what the registered usage collectors (<statistics.usagesCollector>) gather, as the usage
// statistics send it: each group with its usages and counts (the project's collectors for the
// opened project); "vcs PROJECT [FILE ...]" prints the project's default VCS root mapping as the
// registered root policy (the DefaultVcsRootPolicy project service) gives it: its description and
// the root of each file (by default the project folder and its items).
package com.intellij.idea;

import com.intellij.internal.statistic.AbstractApplicationUsagesCollector;
import com.intellij.internal.statistic.CollectUsagesException;
import com.intellij.internal.statistic.UsagesCollector;
import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.impl.DefaultVcsRootPolicy;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import org.w3c.dom.Element;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShellCommands {
  static final String USAGE = " | statistics [PROJECT] | vcs PROJECT [FILE ...]";
  private final PrintStream myOut;

  public ShellCommands(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    return args.length >= 1 && args[0].equals("statistics") || args.length >= 2 && args[0].equals("vcs");
  }

  public void run(String[] args) throws CollectUsagesException {
    Project project = null;
    if (args.length >= 2) {
      project = OpenProjectCommand.open(new File(args[1]));
      if (project == null) {
        myOut.println("Cannot open " + args[1]);
        return;
      }
      myOut.println("Project: " + project.getName());
    }
    if (args[0].equals("statistics")) statistics(project);
    else vcs(project, Arrays.asList(args).subList(2, args.length));
  }

  private void statistics(Project project) throws CollectUsagesException {
    myOut.println("Usage statistics:");
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.statistics.usagesCollector")) {
      UsagesCollector collector = (UsagesCollector)PluginDescriptor.instantiate(each.getAttribute("implementation"));
      // A project's collector has nothing to count without a project.
      if (project == null && collector instanceof AbstractApplicationUsagesCollector) continue;
      myOut.println("  " + collector.getGroupId().getId() + ":");
      for (UsageDescriptor usage : collector.getUsages(project)) myOut.println("    " + usage.getKey() + " = " + usage.getValue());
    }
  }

  private void vcs(Project project, List<String> paths) {
    DefaultVcsRootPolicy policy = DefaultVcsRootPolicy.getInstance(project);
    myOut.println("Default VCS root mapping (<Project>): " + policy.getProjectConfigurationMessage(project));
    List<VirtualFile> files = new ArrayList<VirtualFile>();
    for (String path : paths) files.add(LocalFileSystem.getInstance().findFileByIoFile(new File(path).getAbsoluteFile()));
    if (paths.isEmpty()) {
      files.add(project.getBaseDir());
      files.addAll(Arrays.asList(project.getBaseDir().getChildren()));
    }
    for (VirtualFile file : files) {
      if (file == null) continue;
      boolean mapped = policy.matchesDefaultMapping(file, policy.getMatchContext(file));
      myOut.println("  " + file.getPath() + " -> " + (mapped ? policy.getVcsRootFor(file).getPath() : "not under a project root"));
    }
  }
}
