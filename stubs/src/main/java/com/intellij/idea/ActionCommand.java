// Part of the stand-in launcher: "action ID PROJECT" opens the project as "open PROJECT" does and
// performs the action registered under the id in the plug-in descriptor (<action id class/>), as
// the IDE does when the user invokes it: update() first, then, if that leaves it enabled,
// actionPerformed(), both with a data context holding the project and the opened file.
package com.intellij.idea;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import org.w3c.dom.Element;

import java.io.File;
import java.io.PrintStream;

public class ActionCommand {
  static final String USAGE = " | action ID PROJECT";
  private final PrintStream myOut;

  public ActionCommand(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    return args.length >= 3 && args[0].equals("action");
  }

  public void run(String[] args) {
    Element element = PluginDescriptor.getInstance().getAction(args[1]);
    if (element == null) {
      myOut.println("No action registered as " + args[1]);
      return;
    }
    File file = new File(args[2]);
    if (!file.exists()) {
      myOut.println("No such file: " + file);
      return;
    }
    final Project project = OpenProjectCommand.open(file);
    if (project == null) {
      myOut.println("Cannot open " + file);
      return;
    }
    final VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
    AnAction action = (AnAction)PluginDescriptor.instantiate(element.getAttribute("class"));
    AnActionEvent event = new AnActionEvent(new DataContext() {
      public Object getData(String dataId) {
        if (PlatformDataKeys.PROJECT.is(dataId)) return project;
        if (PlatformDataKeys.VIRTUAL_FILE.is(dataId)) return virtualFile;
        return null;
      }
    });
    action.update(event);
    if (!event.getPresentation().isEnabled() || !event.getPresentation().isVisible()) {
      myOut.println("Action " + args[1] + " (" + element.getAttribute("text") + ") is not available here");
      return;
    }
    myOut.println("Project: " + project.getName());
    myOut.println("Action: " + element.getAttribute("text"));
    action.actionPerformed(event);
  }
}
