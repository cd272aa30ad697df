// Part of the stand-in launcher: "configuration-at PROJECT FILE OFFSET" asks the registered
// <configurationProducer>s for the run configuration of the element at the offset (a file, class or
// method), as the IDE's context menu "Run ..." does, and prints each made with the element it is for.
package com.intellij.idea;

import com.intellij.execution.PsiLocation;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;

import java.io.File;
import java.io.PrintStream;

public class ProducerCommand {
  static final String USAGE = " | configuration-at PROJECT FILE OFFSET";
  private final PrintStream myOut;

  public ProducerCommand(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    return args.length == 4 && args[0].equals("configuration-at");
  }

  public void run(String[] args) throws Exception {
    Project project = OpenProjectCommand.open(new File(args[1]));
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(new File(args[2]).getAbsoluteFile());
    PsiFile psiFile = file == null || project == null ? null : PsiManager.getInstance(project).findFile(file);
    PsiElement element = psiFile == null ? null : psiFile.findElementAt(Integer.parseInt(args[3]));
    if (element == null) {
      myOut.println("No element at " + args[2] + ":" + args[3]);
      return;
    }
    PsiLocation<PsiElement> location = new PsiLocation<PsiElement>(project, element);
    ConfigurationContext context = new ConfigurationContext(location);
    boolean made = false;
    // Every producer's configuration is printed, unlike the IDE's "Run" gesture, which keeps only
    // the preferred one among them.
    for (RuntimeConfigurationProducer each : RuntimeConfigurationProducer.RUNTIME_CONFIGURATION_PRODUCER.getExtensionList()) {
      RuntimeConfigurationProducer producer = each.createProducer(location, context);
      RunnerAndConfigurationSettings settings = producer.getConfiguration();
      if (settings == null) continue;
      PsiElement source = producer.getSourceElement();
      myOut.println(settings.getName() + "  (" + settings.getType().getDisplayName() + ")  for " +
                    (source instanceof PsiNamedElement ? ((PsiNamedElement)source).getName() : String.valueOf(source)));
      made = true;
    }
    if (!made) myOut.println("No run configuration for the element at " + args[2] + ":" + args[3]);
  }
}
